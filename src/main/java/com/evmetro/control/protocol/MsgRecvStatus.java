/*
 * Fixes len at 21, the 37-byte total minus the 16-byte header.
 */
package com.evmetro.control.protocol;

/** 收到消息的回执（类型 8） */
public class MsgRecvStatus extends MsgBase {
	public long from_cust_id;
	public long msg_id;

	public MsgRecvStatus() {
		msg_type = 8;
		len = Constants.MSG_RECV_STATUS_LEN - 16;
	}
}
