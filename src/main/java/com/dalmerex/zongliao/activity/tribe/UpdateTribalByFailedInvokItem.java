/*
 * Builds a request that saves one field of a tribe: the constructor puts the tribe id, field name
 * and new value into the request parameters and sets the URL from the configured API root plus a
 * fixed path. DeserializeResult turns the JSON reply into a result holding the code, timestamp and
 * message, and getOutput casts the stored result back to that type.
 */
package com.dalmerex.zongliao.activity.tribe;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改部落
 * 
 */
public class UpdateTribalByFailedInvokItem extends HttpInvokeItem {

	public UpdateTribalByFailedInvokItemResult getOutput() {
		return (UpdateTribalByFailedInvokItemResult) GetResultObject();
	}

	public UpdateTribalByFailedInvokItem(String tib_id, String field,
			String value) {
		String API_PATH = "type=saveTribeInfoByField&method=eliteall.tribe";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("tribe_id", tib_id);
		mRequestParams.put("field", field);
		mRequestParams.put("value", value);
		super.SetRequestParams(mRequestParams);
		String lUrl = ZLConfiguration.getApiRootUrl() + API_PATH;
		super.SetUrl(lUrl);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		UpdateTribalByFailedInvokItemResult result = new UpdateTribalByFailedInvokItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject mObject = json.optJSONObject("msg");
			ResultMessage mMessage = new ResultMessage();
			mMessage.str = mObject.optString("str");
			mMessage.dialog = mObject.optString("dialog");
			result.message = mMessage;
			json.optJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public class UpdateTribalByFailedInvokItemResult {
		public int code;
		public ResultMessage message;
		public long timeStamp;
	}

}
