/*
 * Builds the request a user sends to apply to join a tribe and parses the server's reply. The
 * constructor puts only the tribe id into the query string. DeserializeResult maps the JSON reply
 * to a code, timestamp and message that callers read through getOutput.
 */
package com.dalmerex.zongliao.activity.tribe;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyJoinTribalInvokItem extends HttpInvokeItem {
	
	public ApplyJoinTribalInvokItemResult getOutput() {
		return (ApplyJoinTribalInvokItemResult) GetResultObject();
	}
	
	public ApplyJoinTribalInvokItem(String tribe_id) {
		
		// The tribe id is appended unencoded; a null id yields "tribe_id=null".
		String pattern = "type=applyJoin&method=eliteall.tribe&tribe_id=" +tribe_id;

		final String url = ZLConfiguration.getApiRootUrl() + pattern;
		SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		ApplyJoinTribalInvokItemResult mApplyJoinTribalInvokItemResult = new ApplyJoinTribalInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			mApplyJoinTribalInvokItemResult.code = jsonObject.optInt("code");
			mApplyJoinTribalInvokItemResult.timeStamp = jsonObject
			        .optLong("timestamp");
			JSONObject msg = jsonObject.optJSONObject("msg");
			ResultMessage mResultMessage = new ResultMessage();
			mResultMessage.str = msg.optString("str");
			mResultMessage.dialog = msg.optString("dialog");
			mApplyJoinTribalInvokItemResult.message = mResultMessage;
			jsonObject.optJSONObject("data");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return mApplyJoinTribalInvokItemResult;
	}
	
	public class ApplyJoinTribalInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
	}
	
}
