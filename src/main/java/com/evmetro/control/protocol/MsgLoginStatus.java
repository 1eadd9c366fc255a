/*
 * Only msg_type is preset here; len stays zero until it is filled in.
 */
package com.evmetro.control.protocol;

/** 登录返回（类型 2） */
public class MsgLoginStatus extends MsgBase {
	public byte login_type;
	public long from_cust_id;
	public int status_code;

	public MsgLoginStatus() {
		msg_type = 2;
	}
}
