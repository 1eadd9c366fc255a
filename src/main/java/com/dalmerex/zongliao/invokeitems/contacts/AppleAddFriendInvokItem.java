/*
 * Sends a friend request to the customer given by to_cust_id and parses the server's status reply.
 * The constructor builds a single-parameter request against the addFriend endpoint.
 * DeserializeResult keeps only code, timestamp and message, because the reply carries no data that
 * this item reads.
 */
package com.dalmerex.zongliao.invokeitems.contacts;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppleAddFriendInvokItem extends HttpInvokeItem {

	public AppleAddFriendInvokItemResult getOutput() {
		return (AppleAddFriendInvokItemResult) this.GetResultObject();
	}

	public AppleAddFriendInvokItem(String to_cust_id) {
		String pattern = "type=addFriend&method=eliteall.friend";

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("to_cust_id", to_cust_id);
		this.SetRequestParams(mRequestParams);

		String url = (ZLConfiguration.getApiRootUrl() + pattern);

		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String resultString) throws Exception {
		AppleAddFriendInvokItemResult result = new AppleAddFriendInvokItemResult();
		try {
			// A JSONException from bad text is printed and swallowed, so the caller gets a result
			// with code 0.
			JSONObject json = new JSONObject(resultString);
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject json_msg = json.optJSONObject("msg");
			ResultMessage msg = new ResultMessage();
			// This needs a "msg" object in the reply; if it is absent, json_msg is null and the
			// exception raised is not a JSONException.
			msg.str = json_msg.optString("str");
			msg.dialog = json_msg.optString("dialog");
			result.message = msg;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class AppleAddFriendInvokItemResult {
		public int code;
		public ResultMessage message;
		public long timeStamp;
	}

}
