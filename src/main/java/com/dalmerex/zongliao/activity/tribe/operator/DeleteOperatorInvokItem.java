/*
 * Builds the API request that removes one manager from a tribe and parses the reply into a status
 * code, timestamp and message. It works like the add request, but it names a single customer
 * through to_cust_id. The activity reads getOutput after the request finishes to decide whether to
 * reload the list.
 */
package com.dalmerex.zongliao.activity.tribe.operator;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteOperatorInvokItem extends HttpInvokeItem {
	
	public DeleteOperatorInvokItemResult getOutput() {
		return (DeleteOperatorInvokItemResult) this.GetResultObject();
	}

	public DeleteOperatorInvokItem(String tribe_id, String to_cust_id) {
		// Both ids are joined into the query string as passed, so to_cust_id must be a single id.
		String something = "type=removeTribeManager&method=eliteall.tribe"
				+ "&tribe_id=" + tribe_id + "&to_cust_id=" + to_cust_id;
		String request_url = ZLConfiguration.getApiRootUrl() + something;
		this.SetUrl(request_url);
	}
	
	public class DeleteOperatorInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
	}

	@Override
	protected Object DeserializeResult(String jsonString) throws Exception {
		DeleteOperatorInvokItemResult result = new DeleteOperatorInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			
			// Missing keys become 0 here, which the activity does not take as the success code
			// 2000.
			result.code = jsonObject.optInt("code");
			result.timeStamp = jsonObject.optLong("timestamp");
			JSONObject msg = jsonObject.optJSONObject("msg");
			ResultMessage m = new ResultMessage();
			m.str = msg.optString("str");
			m.dialog = msg.optString("dialog");
			result.message = m;
			
		} catch (JSONException e) {
			// Parse errors are only printed, and the partly filled result is still returned.
			e.printStackTrace();
		}

		return result;

	}

}
