/*
 * POSTs customer ids to be added to an existing chat. It reuses the base class's request setup and
 * parsing, so the inherited getOutput returns the result.
 */
package com.dalmerex.zongliao.invokeitems;

import java.util.HashMap;

public class GroupAddPersonInvokeItem extends BaseHttpInvokeItem {

	public GroupAddPersonInvokeItem(String ids, String group_id) {
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("type", "addChatCusts");
		mRequestParams.put("method", "eliteall.chat");
		mRequestParams.put("receive_cust_id", ids);
		mRequestParams.put("chat_id", group_id);
		SetRequestParams(mRequestParams);
		RequestHttpInvokeItem(true);
	}
}
