/*
 * Leaves a group chat: the constructor puts type, method and chat id into a parameter map, hands
 * it to the base class and calls RequestHttpInvokeItem(true) itself.
 */
package com.dalmerex.zongliao.invokeitems.talk;

import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

public class QuitGroupTalk extends BaseHttpInvokeItem {

	// 退出群聊
	public QuitGroupTalk(String chatId) {

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("type", "logoutChat");
		mRequestParams.put("method", "eliteall.chat");
		mRequestParams.put("chat_id", chatId);
		SetRequestParams(mRequestParams);
		this.RequestHttpInvokeItem(true);
	}

}
