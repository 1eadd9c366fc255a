/*
 * Removes the customer given by to_cust_id from the friend list and parses the status reply. The
 * constructor puts the id into the parameter map and appends the deleteFriend query pattern to the
 * API root. DeserializeResult keeps only code, timestamp and message.
 */
package com.dalmerex.zongliao.invokeitems.contacts;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFriendsInvokItem extends HttpInvokeItem {

	public DeleteFriendsInvokItemResult getOutput() {
		return (DeleteFriendsInvokItemResult) this.GetResultObject();
	}

	public DeleteFriendsInvokItem(String to_cust_id) {
		String pattern = "type=deleteFriend&method=eliteall.friend";

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("to_cust_id", to_cust_id);
		this.SetRequestParams(mRequestParams);

		String url = (ZLConfiguration.getApiRootUrl() + pattern);

		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String resultString) throws Exception {
		DeleteFriendsInvokItemResult result = new DeleteFriendsInvokItemResult();
		try {
			// Malformed input is caught below and gives a result whose code is 0 and whose message
			// is null.
			JSONObject json = new JSONObject(resultString);
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject json_msg = json.optJSONObject("msg");
			ResultMessage msg = new ResultMessage();
			// The reply must include "msg", because only JSONException is caught, and a missing
			// object surfaces as a NullPointerException.
			msg.str = json_msg.optString("str");
			msg.dialog = json_msg.optString("dialog");
			result.message = msg;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class DeleteFriendsInvokItemResult {
		public int code;
		public ResultMessage message;
		public long timeStamp;
	}

}
