/*
 * Every method gets the QyxMsg being sent, so a listener can find that message's list row.
 */
package com.dalmerex.zongliao.callback;

import com.evmetro.control.protocol.QyxMsg;

/**
 * 发送消息的进度：预览（已加入列表）、成功、失败。
 */
public interface OnSendingCompleted {
	void onSucceeful(QyxMsg message);

	void onPreview(QyxMsg message);

	void onFailed(QyxMsg message);
}
