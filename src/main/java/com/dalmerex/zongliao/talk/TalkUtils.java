/*
 * Picks the one-line message summary for the conversation list. System messages and category "1"
 * show their content. Other messages show the type name from
 * ZongLiaoApplication.GetMsgContentTypeName, or the content when that name is empty.
 */
package com.dalmerex.zongliao.talk;

import com.evmetro.control.protocol.QyxMsg;
import com.dalmerex.zongliao.ZongLiaoApplication;

/**
 * 聊天相关的文字处理。
 */
public class TalkUtils {

	/**
	 * 会话列表里显示的最后一条消息摘要：文字和系统消息显示内容本身，图片、语音、文件等显示类型名，如“[图片]”。
	 */
	public String getTalkIndexMsgTip(QyxMsg msg) {
		String content = msg.content == null ? "" : msg.content;
		if (msg.is_sys == 1 || "1".equals(msg.category)) {
			return content;
		}
		String type_name = "";
		try {
			type_name = ZongLiaoApplication.GetMsgContentTypeName(msg.category);
		} catch (NumberFormatException e) {
			// 没有类型（或非数字类型）的消息按文字显示
		}
		return type_name.equals("") ? content : type_name;
	}
}
