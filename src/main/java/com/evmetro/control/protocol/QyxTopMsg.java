/*
 * Field names equal the TOP_MSG columns, and msg_time defaults to the creation time in seconds.
 */
package com.evmetro.control.protocol;

/**
 * 会话列表的一行：单聊时 from_cust_id 为对方 id，群聊时为 chat_id；msg_time 为秒。
 */
public class QyxTopMsg {
	public int chat_type;
	public int msgcount;
	public int is_editor;
	public long from_cust_id;
	public long msg_time = System.currentTimeMillis() / 1000;
	public String from_name;
	public String content;
	public String category;
	public String msg_no;
}
