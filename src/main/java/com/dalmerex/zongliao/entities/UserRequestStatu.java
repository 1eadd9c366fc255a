/*
 * Status strings; CREATED is all lower case while the others start with a capital.
 */
package com.dalmerex.zongliao.entities;

public class UserRequestStatu {
	public static final String CREATED = "created";
	public static final String ACCEPTED = "Accepted";
	public static final String REJECTED = "Rejected";
	public static final String IGNORED = "Ignored";
}
