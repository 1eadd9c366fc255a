/*
 * The constructor fixes msg_type at 7 and leaves len at zero.
 */
package com.evmetro.control.protocol;

/** 被踢出（类型 7），结构同登录返回 */
public class MsgKicked extends MsgBase {
	public byte login_type;
	public long from_cust_id;
	public int status_code;

	public MsgKicked() {
		msg_type = 7;
	}
}
