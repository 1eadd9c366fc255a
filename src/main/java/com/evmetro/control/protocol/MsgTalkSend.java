/*
 * The fixed part is 95 bytes, so once packed len is 79 plus the content's byte count; for example,
 * 10 content bytes give 89.
 */
package com.evmetro.control.protocol;

/** 发送对话消息（类型 3），len 由打包时按内容长度算出 */
public class MsgTalkSend extends MsgBase {
	public byte chat_type;
	public byte login_type;
	public String login_auth = "";
	public int msg_expire_time;
	public long msg_time;
	public long chat_id;
	public long from_cust_id;
	public long to_cust_id;
	public int content_len;
	public String content = "";

	public MsgTalkSend() {
		msg_type = 3;
	}
}
