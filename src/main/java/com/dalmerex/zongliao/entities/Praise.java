package com.dalmerex.zongliao.entities;

/**
 * All fields are strings, ids included, unlike Reply's source_cust_id.
 */
public class Praise {
	public String cust_id;// :赞用户custId",
	public String cust_name;//: "赞用户名称",
	public String display_id;//: "赞用户displayId",
	public String avatar;//: "赞用户头像"
}
