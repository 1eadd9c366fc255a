/*
 * A plain mutable holder; nothing here keeps the flags or the index consistent with msg.
 */
package com.dalmerex.zongliao.view.entity;

import com.evmetro.control.protocol.QyxMsg;

/**
 * 聊天列表中的一行：消息本身，加上语音的播放/下载状态和它在列表中的位置。
 */
public class EliteMsgView {
	public QyxMsg msg;
	public boolean is_playing;
	public boolean is_loading;
	public int index;
}
