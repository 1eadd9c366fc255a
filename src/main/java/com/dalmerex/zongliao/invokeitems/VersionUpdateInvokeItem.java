/*
 * Asks the API for the app version record and turns the JSON reply into a VersionupdateResult. The
 * constructor sends type, method and register_from as request parameters against the bare root
 * URL. DeserializeResult fills code, message and timestamp, and reads version and the force flag
 * only when a "data" object is present. Callers read the parsed reply through getOutput.
 */
package com.dalmerex.zongliao.invokeitems;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdateInvokeItem extends HttpInvokeItem {

	/**
	 * Casts the base class's result object to VersionupdateResult, so a result of any other type
	 * fails with ClassCastException.
	 */
	public VersionupdateResult getOutput(){
		return (VersionupdateResult)this.GetResultObject();
	}
	
	/**
	 * The type and method selectors go in the parameter map rather than in the URL, so the URL
	 * stays the plain API root.
	 */
	public VersionUpdateInvokeItem() {
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("type", "getAppVersion");
		mRequestParams.put("method", "eliteall.help");
		mRequestParams.put("register_from", "1");
		this.SetRequestParams(mRequestParams);
		this.SetUrl(ZLConfiguration.getApiRootUrl());
		
	}

	@Override
	protected Object DeserializeResult(String resultString) {
		VersionupdateResult result = new VersionupdateResult();
		try {
			// Malformed text throws JSONException here, and the method then returns a result with
			// code 0, a null message and timestamp 0.
			JSONObject  json = new JSONObject(resultString);
			result.code = json.optInt("code");
			JSONObject  json_msg = json.optJSONObject("msg");
			ResultMessage msg = new ResultMessage();
			// The reply must carry a "msg" object, because optJSONObject yields null when it is
			// missing and the catch below handles only JSONException.
			msg.str = json_msg.optString("str");
			msg.dialog = json_msg.optString("dialog");
			result.message = msg;
			result.timeStamp = json.optLong("timestamp");
			JSONObject json_datas = json.optJSONObject("data");
            // Without "data", version stays null and is_force_update keeps its -1 default.
            if(json_datas != null){
            	result.version= json_datas.optString("version");
            	result.is_force_update = json_datas.optInt("is_force_update");
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	public class VersionupdateResult{
		public int code;
		public ResultMessage message;
		public long timeStamp;
		public String version;
		/**
		 * The -1 default lets a caller tell "no data sent" apart from a server value of 0.
		 */
		public int is_force_update=-1;
	}
}
