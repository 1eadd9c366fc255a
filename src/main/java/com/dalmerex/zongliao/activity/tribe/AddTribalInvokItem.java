/*
 * Builds the HTTP request that creates a tribe and parses its reply. The constructor puts every
 * field into a parameter map sent through SetRequestParams, with only the method selector in the
 * URL. DeserializeResult turns the response into a code, a timestamp and a message, which
 * getOutput returns once the request has run.
 */
package com.dalmerex.zongliao.activity.tribe;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTribalInvokItem extends HttpInvokeItem {
	
	/**
	 * Returns null or a stale value until the request has completed and DeserializeResult has run.
	 */
	public AddTribalInvokItemResult getOutput() {
		return (AddTribalInvokItemResult) GetResultObject();
	}
	
	public AddTribalInvokItem(String tribe_name,String Introduce, String logo_id,String receive_cust_id,
							  String  latitude
							 ,String  longitude,String tribe_type_id ,String tribe_type,
							  String vision,String chapter,String guide
	) {
		
		// Only the routing keys go into the query string; the user-entered fields travel in the
		// parameter map, so they are not concatenated into the URL.
		String pattern = "type=addTribe&method=eliteall.tribe";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("tribe_name", tribe_name);
		mRequestParams.put("introduce", Introduce);
		mRequestParams.put("logo_id", logo_id);
		mRequestParams.put("receive_cust_id", receive_cust_id);
		mRequestParams.put("tribe_type_id", tribe_type_id);
		mRequestParams.put("tribe_type", tribe_type);
		mRequestParams.put("vision", vision);
		mRequestParams.put("chapter", chapter);
		mRequestParams.put("guide", guide);
		
		mRequestParams.put("longitude", longitude);
		mRequestParams.put("latitude", latitude);
		
		SetRequestParams(mRequestParams);
		final String url = ZLConfiguration.getApiRootUrl() + pattern;
		SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		AddTribalInvokItemResult mAddTribalInvokItemResult = new AddTribalInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			mAddTribalInvokItemResult.code = jsonObject.optInt("code");
			mAddTribalInvokItemResult.timeStamp = jsonObject
			        .optLong("timestamp");
			JSONObject msg = jsonObject.optJSONObject("msg");
			ResultMessage mResultMessage = new ResultMessage();
			mResultMessage.str = msg.optString("str");
			mResultMessage.dialog = msg.optString("dialog");
			mAddTribalInvokItemResult.message = mResultMessage;
			jsonObject.optJSONObject("data");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return mAddTribalInvokItemResult;
	}
	
	/**
	 * An inner (non-static) class, so each result keeps a reference to its request item.
	 */
	public class AddTribalInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
	}
	
}
