/*
 * Describes one add-title request. The constructor sets the form parameters and the URL, and
 * DeserializeResult turns the response body into an AddTitleInvokItemResult that callers read back
 * through getOutput once the request has finished.
 */
package com.dalmerex.zongliao.activity.tribe.title;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTitleInvokItem extends HttpInvokeItem {
	public class AddTitleInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
	}

	public AddTitleInvokItemResult getOutput()
	{
		return (AddTitleInvokItemResult) GetResultObject();
	}
	public AddTitleInvokItem(String cust_ids,String rank_title,String tribe_id)
	{
		// Query string that selects the addTribeRank action; it is appended directly to the API
		// root URL.
		String pattern = "type=addTribeRank&method=eliteall.tribe";
		HashMap<String,String> mRequestParams = new HashMap<String,String>();
		mRequestParams.put("rank_title",rank_title);
		mRequestParams.put("tribe_id",tribe_id);
		mRequestParams.put("cust_ids",cust_ids);
		SetRequestParams(mRequestParams);
		String url = ZLConfiguration.getApiRootUrl() + pattern ;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		AddTitleInvokItemResult result = new AddTitleInvokItemResult();

		// If the body is not valid JSON, the exception is only printed and the result keeps its
		// defaults: code 0, timeStamp 0, message null.
		try {
			JSONObject json = new JSONObject(responseBody);
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject msgJson = json.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			message.str = msgJson.optString("str");
			message.dialog = msgJson.optString("dialog");
			result.message = message;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
