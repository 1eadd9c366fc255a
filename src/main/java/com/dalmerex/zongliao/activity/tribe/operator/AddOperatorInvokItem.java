/*
 * Builds the API request that adds managers to a tribe and turns its JSON reply into a result
 * holding the status code, timestamp and message. The caller constructs it with the tribe and
 * customer ids, queues it as an HTTP task and reads getOutput once the reply has gone through
 * DeserializeResult.
 */
package com.dalmerex.zongliao.activity.tribe.operator;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOperatorInvokItem extends HttpInvokeItem {
	
	public AddOperatorInvokItemResult getOutput() {
		return (AddOperatorInvokItemResult) this.GetResultObject();
	}

	public AddOperatorInvokItem(String tribe_id, String cust_ids) {
		// tribe_id and cust_ids are joined into the query string exactly as passed, with no
		// encoding.
		String something = "type=addTribeManager&method=eliteall.tribe"
				+ "&tribe_id=" + tribe_id + "&cust_ids=" + cust_ids;
		String request_url = ZLConfiguration.getApiRootUrl() + something;
		this.SetUrl(request_url);
	}
	
	public class AddOperatorInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
	}

	@Override
	protected Object DeserializeResult(String jsonString) throws Exception {
		AddOperatorInvokItemResult result = new AddOperatorInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			
			// optInt and optLong return 0 for a missing key, so an absent code reads as 0 instead
			// of throwing.
			result.code = jsonObject.optInt("code");
			result.timeStamp = jsonObject.optLong("timestamp");
			JSONObject msg = jsonObject.optJSONObject("msg");
			ResultMessage m = new ResultMessage();
			m.str = msg.optString("str");
			m.dialog = msg.optString("dialog");
			result.message = m;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A JSONException is printed and swallowed, so the caller still gets a result whose unset
		// fields keep their defaults.
		return result;

	}

}
