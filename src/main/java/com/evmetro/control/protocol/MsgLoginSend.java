/*
 * Fixes len at 46, the 62-byte total minus the 16-byte header.
 */
package com.evmetro.control.protocol;

/** 登录消息（类型 1） */
public class MsgLoginSend extends MsgBase {
	public byte login_type;
	public long from_cust_id;
	public String login_auth = "";

	public MsgLoginSend() {
		msg_type = 1;
		len = Constants.MSG_LOGIN_LEN - 16;
	}
}
