/*
 * Builds the request URL for the deleteJoin action of the eliteall.tribe method from a tribe id
 * and a customer id, and parses the reply into a result with status code, timestamp and message. A
 * caller reads that result through getOutput.
 */
package com.dalmerex.zongliao.activity.tribe.customer;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteJoinTribalInvokItem extends HttpInvokeItem {

	public DeleteJoinTribalInvokItemResult getOutput() {
		// The cast assumes the stored result object is the type that DeserializeResult builds.
		return (DeleteJoinTribalInvokItemResult) GetResultObject();
	}

	public DeleteJoinTribalInvokItem(String tribe_id, String to_cust_id) {
		StringBuilder params = new StringBuilder();
		params.append("type=deleteJoin")
				.append("&method=eliteall.tribe")
				.append("&tribe_id=" + tribe_id)
				.append("&to_cust_id=" + to_cust_id);

		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(ZLConfiguration.getApiRootUrl()).append(
				params.toString());
		SetUrl(strBuilder.toString());
	}

	@Override
	protected Object DeserializeResult(String str) throws Exception {

		DeleteJoinTribalInvokItemResult result = new DeleteJoinTribalInvokItemResult();
		try {
			JSONObject json = new JSONObject(str);

			// optInt gives 0 for a missing code key, and a JSONException leaves the remaining
			// fields at their defaults in the returned result.
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");

			JSONObject msgJson = json.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			message.str = msgJson.optString("str");
			message.dialog = msgJson.optString("dialog");
			result.message = message;

			JSONObject mJson = json.optJSONObject("data");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public class DeleteJoinTribalInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
	}

}
