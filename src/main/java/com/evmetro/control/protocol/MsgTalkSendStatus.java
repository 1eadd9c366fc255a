/*
 * Carries the server's msg_id and msg_time for a sent message, and the header's msg_no links it
 * back.
 */
package com.evmetro.control.protocol;

/** 对话发送状态（类型 4），消息头的 msg_no 与所发消息相同 */
public class MsgTalkSendStatus extends MsgBase {
	public byte chat_type;
	public byte login_type;
	public long chat_id;
	public long from_cust_id;
	public long to_cust_id;
	public int status_code;
	public long msg_time;
	public long msg_id;

	public MsgTalkSendStatus() {
		msg_type = 4;
	}
}
