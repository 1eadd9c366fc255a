/*
 * Serializable record of one album picture: its id, activity, customer and URL.
 */
package com.dalmerex.zongliao.entities;

import java.io.Serializable;

public class AlbumEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	public int id;
	public String activity_id; 
	public String cust_id; 
	public String url;

}
