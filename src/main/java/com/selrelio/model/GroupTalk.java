/*
 * A Serializable plain record of public fields with no behavior; only type, is_admin, join_status,
 * is_sound and is_shock start non-zero, and every other field starts at 0 or null.
 */
package com.selrelio.model;

/**
 * 一个群（GROUP_TALK 表的一行）。type、is_admin、join_status 为 -1 表示未知，写库时不覆盖原值；
 * 新群默认开启声音和振动提醒。
 */
public class GroupTalk implements java.io.Serializable {
	public long group_id;
	public long last_update_id;
	public String name;
	public String created_date;
	public String json;
	public int type = -1;
	public int is_top;
	public int is_admin = -1;
	public int max_count;
	public int has_count;
	public int org_type_id;
	public int org_id;
	public int is_sound = 1;
	public int is_shock = 1;
	public int join_status = -1;
	public int new_friends_count;
}
