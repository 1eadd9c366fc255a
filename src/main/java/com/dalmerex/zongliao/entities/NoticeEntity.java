/*
 * Serializable notice tied to an activity by an int id, with text fields for title, content and
 * authName.
 */
package com.dalmerex.zongliao.entities;

import java.io.Serializable;

public class NoticeEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int activity_id ;
	public String notice_id;
	public String date;
	public String content;
	public String content_info;
	public String title;
	public String authName;
}
