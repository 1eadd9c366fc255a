/*
 * Describes one add-notice request. The constructor picks the server method and parameters from
 * the type, and DeserializeResult turns the JSON reply into a result holding the code, timestamp,
 * message and new notice id.
 */
package com.dalmerex.zongliao.activity.notices;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNoticeInvokItem extends HttpInvokeItem {
	public AddMovementNoticeInvokItemResult getOutput() {
		return (AddMovementNoticeInvokItemResult) GetResultObject();
	}

	public AddNoticeInvokItem(int type, String parent_id, String notice_title, String notice_info, String notice_time) {
		
		String pattern = "";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		// Type 1 sends activity_id and type 2 sends tribe_id. Any other type leaves the pattern
		// empty and sends no parameters. The notice body goes under the key content.
		if (type == 1){
			pattern = "type=addActivityNotice&method=eliteall.activity";
			mRequestParams.put("activity_id", parent_id);
			mRequestParams.put("notice_title", notice_title);
			mRequestParams.put("content", notice_info);
			mRequestParams.put("notice_time", notice_time);
		} else if (type == 2){
			pattern = "type=addTribeNotice&method=eliteall.tribe";
			mRequestParams.put("tribe_id", parent_id);
			mRequestParams.put("notice_title", notice_title);
			mRequestParams.put("content", notice_info);
			mRequestParams.put("notice_time", notice_time);
		}
		SetRequestParams(mRequestParams);
		String url = ZLConfiguration.getApiRootUrl() + pattern;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String _ResultString) throws Exception {
		AddMovementNoticeInvokItemResult result = new AddMovementNoticeInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(_ResultString);
			// optInt and optLong return 0 when a key is missing, so an absent code never matches
			// the 2000 the caller checks for.
			result.code = jsonObject.optInt("code");
			result.timeStamp = jsonObject.optLong("timestamp");
			JSONObject msgObject = jsonObject.optJSONObject("msg");
			ResultMessage resultMessage = new ResultMessage();
			resultMessage.str = msgObject.optString("str");
			resultMessage.dialog = msgObject.optString("dialog");
			result.message = resultMessage;
			// notice_id stays null when the reply has no data key. A JSONException is printed, and
			// the partly filled result is still returned.
			if (jsonObject.has("data")){
				result.notice_id = jsonObject.optString("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class AddMovementNoticeInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		public String notice_id;
	}
}
