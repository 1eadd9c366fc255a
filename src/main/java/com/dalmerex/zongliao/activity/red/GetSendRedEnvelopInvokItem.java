/*
 * Asks the API to create a red envelope in a chat and returns the new envelope's id. The
 * constructor assembles the createRedEnvelop query from the caller's values. DeserializeResult
 * reads the code, timestamp and message, and getOutput hands back the parsed object cast to the
 * nested result type.
 */
package com.dalmerex.zongliao.activity.red;

import android.net.Uri;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSendRedEnvelopInvokItem extends HttpInvokeItem {
	public GetSendRedEnvelopInvokItemResult getOutput() {
		return (GetSendRedEnvelopInvokItemResult) GetResultObject();
	}

	public class GetSendRedEnvelopInvokItemResult {
		public int code;
		public long timeStamp;
		/**
		 * The server's id for the new envelope, read from the top-level data field.
		 */
		public String red_envelop_id;
		public ResultMessage message;
	}

	/**
	 * All arguments are strings appended to the query as given, except the description, which is
	 * URL-encoded, so callers format money and count before passing them.
	 */
	public GetSendRedEnvelopInvokItem(String chat_id, String red_envelop_type,
			String count, String money, String pay_type, String decription) {
		// The query key is spelled decription to match the parameter sent here; only that value
		// goes through Uri.encode, so spaces or ampersands in it cannot split the query.
		String s1 = "type=createRedEnvelop&method=eliteall.customer&chat_id="
				+ chat_id
				+ "&red_envelop_type="
				+ red_envelop_type
				+ "&count="
				+ count + "&pay_type=" + pay_type + "&decription="
				+ Uri.encode(decription) + "&money=" + money;

		String url = ZLConfiguration.getApiRootUrl() + s1;

		this.SetUrl(url);

	}

	@Override
	protected Object DeserializeResult(String result) throws Exception {
		GetSendRedEnvelopInvokItemResult output = new GetSendRedEnvelopInvokItemResult();
		try {
			JSONObject json = new JSONObject(result);
			output.code = json.optInt("code");
			output.timeStamp = json.optLong("timestamp");
			JSONObject msg = json.optJSONObject("msg");
			ResultMessage resultmsg = new ResultMessage();
			resultmsg.str = msg.optString("str");
			resultmsg.dialog = msg.optString("dialog");
			output.message = resultmsg;
			// optString gives an empty string when data is missing, and the text form of the value
			// when data is a number.
			output.red_envelop_id = json.optString("data");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return output;
	}
}
