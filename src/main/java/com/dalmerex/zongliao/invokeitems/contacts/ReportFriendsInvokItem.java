/*
 * Reports a customer as spam, with a free-text content field and a numeric spam_type_id, and
 * parses the status reply. This is the only request here that sets its HTTP method explicitly, as
 * POST. DeserializeResult keeps only code, timestamp and message.
 */
package com.dalmerex.zongliao.invokeitems.contacts;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportFriendsInvokItem extends HttpInvokeItem {

	public ReportFriendsInvokItemResult getOutput() {
		return (ReportFriendsInvokItemResult) this.GetResultObject();
	}

	@SuppressWarnings("boxing")
	public ReportFriendsInvokItem(String content, String to_cust_id,
			int spam_type_id) {
		String pattern = "type=reportSpam&method=eliteall.friend";

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("to_cust_id", to_cust_id);
		mRequestParams.put("content", content);
		// The int is turned into a string with "" +, so type 3 is sent as "3".
		mRequestParams.put("spam_type_id", "" + spam_type_id);
		this.SetRequestParams(mRequestParams);
		// POST is set explicitly for this request, where the other requests here leave the method
		// to the base class.
		this.SetMethod("POST");
		String url = (ZLConfiguration.getApiRootUrl() + pattern);

		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String resultString) throws Exception {
		ReportFriendsInvokItemResult result = new ReportFriendsInvokItemResult();
		try {
			JSONObject json = new JSONObject(resultString);
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject json_msg = json.optJSONObject("msg");
			ResultMessage msg = new ResultMessage();
			// This expects a "msg" object in the reply; only JSONException is caught, so a missing
			// one is not handled.
			msg.str = json_msg.optString("str");
			msg.dialog = json_msg.optString("dialog");
			result.message = msg;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class ReportFriendsInvokItemResult {
		public int code;
		public ResultMessage message;
		public long timeStamp;
	}
}
