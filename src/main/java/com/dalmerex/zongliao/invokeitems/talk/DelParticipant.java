/*
 * Removes one member from a group chat: the constructor fills type, method, chat id and the
 * removed member's id, hands the map to the base class and calls RequestHttpInvokeItem(true)
 * itself.
 */
package com.dalmerex.zongliao.invokeitems.talk;

import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

public class DelParticipant extends BaseHttpInvokeItem {

	// 删除群聊成员
	public DelParticipant(String chatId,String delId) {
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("type", "deleteChatCust");
		mRequestParams.put("method", "eliteall.chat");
		mRequestParams.put("chat_id", chatId);
		mRequestParams.put("delete_cust_id", delId);
		SetRequestParams(mRequestParams);
		this.RequestHttpInvokeItem(true);
	}

}
