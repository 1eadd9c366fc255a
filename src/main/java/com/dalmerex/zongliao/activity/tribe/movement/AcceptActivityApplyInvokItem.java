/*
 * Builds the request that accepts one activity application, addressed by activity id, and parses
 * the server's reply envelope into a small result object. The constructor appends the id to the
 * API root URL. After the request runs, DeserializeResult turns the reply text into a result, and
 * getOutput hands that result back to callers such as TribalMovementApplyAdapter.
 */
package com.dalmerex.zongliao.activity.tribe.movement;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptActivityApplyInvokItem extends HttpInvokeItem {
	public AcceptActivityApplyInvokItemResult getOutput() {
		return (AcceptActivityApplyInvokItemResult) GetResultObject();
	}

	// type=acceptActivityApply&method=eliteall.tribe&activity_id=活动编号
	public AcceptActivityApplyInvokItem(String activity_id) {
		String apiPart = "type=acceptActivityApply&method=eliteall.tribe&activity_id="
				+ activity_id;

		String real_url = ZLConfiguration.getApiRootUrl() + apiPart;
		SetUrl(real_url);
	}

	@Override
	protected Object DeserializeResult(String content) throws Exception {
		AcceptActivityApplyInvokItemResult result = new AcceptActivityApplyInvokItemResult();
		try {
			JSONObject obj = new JSONObject(content);
			result.code = obj.optInt("code");
			result.timeStamp = obj.optLong("timestamp");

			JSONObject msg = obj.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			message.str = msg.optString("str");
			message.dialog = msg.optString("dialog");
			result.message = message;

			JSONObject arr = obj.optJSONObject("data");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class AcceptActivityApplyInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
	}
}
