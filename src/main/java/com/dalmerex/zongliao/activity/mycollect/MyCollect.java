/*
 * One collected item, Serializable so the list screen can hand it whole to the detail screen.
 * collect_time is seconds as text, and both screens parse it.
 */
package com.dalmerex.zongliao.activity.mycollect;

import java.io.Serializable;

public class MyCollect implements Serializable {

	private static final long serialVersionUID = 1L;
	public int favorite_id;
	public int module_id = 0;// 1 活动 2 内容收藏
	public int target_id = 0;// 活动id
	public String title = "";
	public String from_cust_id = "";
	public String from_cust_name = "";
	public int type_id = 0;
	public String collect_time = "";
	public String content;
	public String pic_url = "";
	public String url = "";// 图文地址 

}
