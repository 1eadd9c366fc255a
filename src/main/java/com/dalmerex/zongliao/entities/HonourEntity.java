/*
 * Serializable honour entry holding an id, name and date, all as strings.
 */
package com.dalmerex.zongliao.entities;

import java.io.Serializable;

public class HonourEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String date;

}
