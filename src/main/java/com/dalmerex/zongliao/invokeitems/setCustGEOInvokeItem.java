/*
 * Sends the user's latitude and longitude to the server and parses the status reply. Like the
 * version check, it places type and method in the parameter map and posts to the bare API root
 * instead of appending a query pattern. DeserializeResult keeps code, message and timestamp.
 */
package com.dalmerex.zongliao.invokeitems;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class setCustGEOInvokeItem  extends HttpInvokeItem {

	public setCustGEOInvokeItemResult getOutput() {
		return (setCustGEOInvokeItemResult) this.GetResultObject();
	}
	
	public setCustGEOInvokeItem(String latitude, String longitude) {
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("type", "setCustGEO");
		mRequestParams.put("method", "eliteall.customer");
		// The coordinates are passed through as the caller's strings, with no parsing or range
		// check.
		mRequestParams.put("latitude", latitude);
		mRequestParams.put("longitude", longitude);
		this.SetRequestParams(mRequestParams);
		this.SetUrl(ZLConfiguration.getApiRootUrl());
	}
	
	@Override
	protected Object DeserializeResult(String resultString) {
		setCustGEOInvokeItemResult result = new setCustGEOInvokeItemResult();
		try {
			// Malformed JSON gives a result with code 0, a null message and timestamp 0.
			JSONObject  json = new JSONObject(resultString);
			result.code = json.optInt("code");
			JSONObject  json_msg = json.optJSONObject("msg");
			ResultMessage msg = new ResultMessage();
			// The "msg" object must be present, because a missing one leaves json_msg null and the
			// exception that follows is not a JSONException.
			msg.str = json_msg.optString("str");
			msg.dialog = json_msg.optString("dialog");
			result.message = msg;
			result.timeStamp = json.optLong("timestamp");
        } catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	public class setCustGEOInvokeItemResult{
		public int code;
		public ResultMessage message;
		public long timeStamp;
	}

}
