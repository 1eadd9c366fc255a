/*
 * Fixes len at 46, the 62-byte total minus the 16-byte header.
 */
package com.evmetro.control.protocol;

/** 心跳消息（类型 6），发送与应答共用 */
public class MsgHeartBeat extends MsgBase {
	public byte login_type;
	public long from_cust_id;
	public String login_auth = "";

	public MsgHeartBeat() {
		msg_type = 6;
		len = Constants.MSG_HEART_BEAT_LEN - 16;
	}
}
