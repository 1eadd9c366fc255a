/*
 * Serializable education entry for one customer: name, plus start and end kept as strings.
 */
package com.dalmerex.zongliao.entities;

import java.io.Serializable;

public class Education implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String cust_id;
	public String education_name;
	public String education_start;
	public String education_end;

}
