/*
 * Sends a parameterless request for the list of unread messages and parses the reply into a code
 * and a list of QyxMsg built by MesssageSerializer. Because a JSONException is caught and printed,
 * the caller always gets a result and must treat messages as possibly null.
 */
package com.dalmerex.zongliao.invokeitems.getunreadmsg;

import com.aswife.net.HttpInvokeItem;
import com.evmetro.control.protocol.QyxMsg;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.serializations.MesssageSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the messages kept for this user while no push connection took them. The caller acks
 * them (OfflineMsgInvokeItem) and asks again until the list comes back empty.
 */
public class GetJsonUnreadMsg extends HttpInvokeItem {

	public GetUnReadMsgResult getOutput() {
		return (GetUnReadMsgResult) GetResultObject();
	}

	public GetJsonUnreadMsg() {
		// No request parameters are set; the user is identified only by whatever the base request
		// adds.
		String url = ZLConfiguration.getApiRootUrl() + "type=getUnreadMsgList&method=eliteall.chat";
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		GetUnReadMsgResult result = new GetUnReadMsgResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			// optInt makes a missing code 0 instead of throwing.
			result.code = json.optInt("code");
			JSONArray data = json.optJSONArray("data");
			if (data != null) {
				result.messages = MesssageSerializer.deserializeMsgs(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class GetUnReadMsgResult {
		public int code;
		/** null when the reply has no "data" array */
		public ArrayList<QyxMsg> messages;
	}
}
