/*
 * Serializable activity record mixing int ids, one boolean and many string fields, including times
 * and money kept as text.
 */
package com.dalmerex.zongliao.entities;

import java.io.Serializable;

public class Movement implements Serializable{
	private static final long serialVersionUID = 1L;
	public String add_time ;
	/**
	 * No initializer, so it defaults to false.
	 */
	public boolean isThrough;
	public int activity_id ;
	public String cust_id ;
	public String title ;
	public String content ;
	public String activity_address ;
	public String activity_start ;
	public String activity_end ;
	public String pic_url_s ;
	public String pic_url_b ;
	public String pic_url_o ;
	public int is_check ;
	public String check_time ;
	public String last_change_time ;
	public String distance ;
	public String join_cust_id ;
	public String join_time ;
	public String registration_end ;
	public String join_number ;//人数上限
	public String all_join ;//是否全部参加
	public String activity_money ;
	public String visible_type_id ;
	
	/**
	 * beLongTribeName and chat_id start as empty strings, unlike the other string fields, which
	 * start null.
	 */
	public String beLongTribeName = "";
	
	public String chat_id = "";//群组IMID
	
}
