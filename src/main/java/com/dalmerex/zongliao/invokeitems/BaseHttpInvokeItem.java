/*
 * Base for API request items. Subclasses fill in their request parameters and then call
 * RequestHttpInvokeItem, which picks the HTTP method and points the request at the API root URL.
 * The response body is parsed into the shared result shape of code, timestamp and message strings,
 * and getOutput returns it cast to HttpInvokeResult.
 */
package com.dalmerex.zongliao.invokeitems;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpInvokeItem extends HttpInvokeItem {

	public HttpInvokeResult getOutput() {
		return (HttpInvokeResult)GetResultObject();
	} 
	
	/**
	 * The method is switched to POST only when asked; with false, no method is set here and the
	 * parent class's default stays in place.
	 */
	protected void RequestHttpInvokeItem(boolean isPost){
		if(isPost){
			SetMethod("POST");
		}
		String url = ZLConfiguration.getApiRootUrl();
		SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String responseBody) {
		HttpInvokeResult result = new HttpInvokeResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A body that is not valid JSON, or one without a msg object, yields null rather than a
		// partly filled result, so getOutput can return null.
		if (json == null) {
			result = null;
		} else {
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject msgJson = json.optJSONObject("msg");
			if (msgJson == null) {
				result = null;
			} else {
				result.str=msgJson.optString("str");
				result.dialog=msgJson.optString("dialog");
			}
		}
		return result;
	}

}
