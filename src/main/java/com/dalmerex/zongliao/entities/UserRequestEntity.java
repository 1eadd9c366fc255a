/*
 * Request record with type and status strings, a notice id and sender fields; _id and from_cust_id
 * start at 0.
 */
package com.dalmerex.zongliao.entities;

public class UserRequestEntity {
	public int _id = 0;
	public String request_type;
	public String request_status;
	public String content;
	public String image_path;
	public String request_time;
	public long notice_id;
	
	public long from_cust_id = 0;
	public String from_cust_name;
	public String from_school_name;
}
