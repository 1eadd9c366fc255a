/*
 * Supplies the header and trailer defaults that every message subclass inherits. Each subclass
 * sets msg_type and, when its size is fixed, len.
 */
package com.evmetro.control.protocol;

/**
 * 推送协议消息头：start(1) len(4) version(1) msg_no(8) msg_type(2)，消息体之后是 check_code(4) 和 end(1)。
 * len 为 16 字节消息头之后的字节数（消息体 + 校验码 + 结束标志）。
 */
public class MsgBase {
	public byte start = Constants.MSG_START_SIGN;
	public int len;
	public byte version = Constants.MSG_VERSION;
	public long msg_no;
	public short msg_type;
	public int check_code;
	public byte end = Constants.MSG_END_SIGN;
}
