/*
 * Gives the frame markers and message sizes; each message class subtracts the 16-byte header from
 * its total to get len.
 */
package com.evmetro.control.protocol;

/**
 * 推送协议的常量：标志位和各类消息的总字节长度（含 16 字节消息头、校验码和结束标志）。
 */
public class Constants {
	public static final byte MSG_START_SIGN = 0x02;
	public static final byte MSG_END_SIGN = 0x03;
	public static final byte MSG_VERSION = 1;

	/** 登录验证信息 login_auth 的固定字节数 */
	public static final int LOGIN_AUTH_LEN = 32;

	/** 登录：头16 + login_type 1 + from_cust_id 8 + login_auth + check 4 + end 1 */
	public static final int MSG_LOGIN_LEN = 16 + 1 + 8 + LOGIN_AUTH_LEN + 4 + 1;
	/** 心跳：与登录相同的结构 */
	public static final int MSG_HEART_BEAT_LEN = MSG_LOGIN_LEN;
	/** 收到消息的回执：头16 + from_cust_id 8 + msg_id 8 + check 4 + end 1 */
	public static final int MSG_RECV_STATUS_LEN = 16 + 8 + 8 + 4 + 1;
	/**
	 * 发送对话（不含内容）：头16 + chat_type 1 + login_type 1 + login_auth + msg_expire_time 4 + msg_time 8
	 * + chat_id 8 + from_cust_id 8 + to_cust_id 8 + content_len 4 + check 4 + end 1
	 */
	public static final int MSG_TALK_SEND_LEN = 16 + 1 + 1 + LOGIN_AUTH_LEN + 4 + 8 + 8 + 8 + 8 + 4 + 4 + 1;
}
