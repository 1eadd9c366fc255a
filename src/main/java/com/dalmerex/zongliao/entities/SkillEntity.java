/*
 * Serializable skill entry holding an id, name and date, all strings.
 */
package com.dalmerex.zongliao.entities;

import java.io.Serializable;

public class SkillEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String date;
	
}
