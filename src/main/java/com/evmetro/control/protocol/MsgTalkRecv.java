/*
 * Unlike a sent message, it carries the server's msg_id and no login_auth.
 */
package com.evmetro.control.protocol;

/** 收到的对话消息（类型 5） */
public class MsgTalkRecv extends MsgBase {
	public byte chat_type;
	public long msg_time;
	public long chat_id;
	public long from_cust_id;
	public long to_cust_id;
	public long msg_id;
	public int content_len;
	public String content;

	public MsgTalkRecv() {
		msg_type = 5;
	}
}
