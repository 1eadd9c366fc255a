/*
 * Builds the request URL for the acceptJoin action of the eliteall.tribe method from a tribe id
 * and a customer id, and turns the JSON reply into a result holding the status code, timestamp and
 * message. TribalApplyCustomerAdapter queues it on the HTTP task queue and reads getOutput in its
 * success callback.
 */
package com.dalmerex.zongliao.activity.tribe.customer;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptJoinTribalInvokItem extends HttpInvokeItem {

	public AcceptJoinTribalInvokItemResult getOutput() {
		// The cast assumes the stored result object is the type that DeserializeResult builds.
		return (AcceptJoinTribalInvokItemResult) GetResultObject();
	}

	public AcceptJoinTribalInvokItem(String tribe_id, String to_cust_id) {
		StringBuilder params = new StringBuilder();
		params.append("type=acceptJoin")
				.append("&method=eliteall.tribe")
				.append("&tribe_id=" + tribe_id)
				.append("&to_cust_id=" + to_cust_id);

		StringBuilder strBuilder = new StringBuilder();
		// The query string is appended directly to the root URL, and no separator is added here.
		strBuilder.append(ZLConfiguration.getApiRootUrl()).append(
				params.toString());
		SetUrl(strBuilder.toString());
	}

	@Override
	protected Object DeserializeResult(String str) throws Exception {

		AcceptJoinTribalInvokItemResult result = new AcceptJoinTribalInvokItemResult();
		try {
			JSONObject json = new JSONObject(str);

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

	public class AcceptJoinTribalInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
	}

}
