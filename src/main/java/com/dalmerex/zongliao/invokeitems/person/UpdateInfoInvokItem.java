/*
 * Saves a single profile field on the server by posting a field name and its new value. The
 * constructor puts both into the request parameters and selects POST before setting the URL.
 * DeserializeResult reads only code, timestamp and msg, using the com.aswife.json JSONObject
 * rather than org.json.
 */
package com.dalmerex.zongliao.invokeitems.person;

import com.aswife.json.JSONObject;
import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

/**
 * 
 * 更新个人信息
 */
public class UpdateInfoInvokItem extends HttpInvokeItem {
	public UpdateInfoInvokItemResult getOutput() {
		return (UpdateInfoInvokItemResult) GetResultObject();
	}

	public UpdateInfoInvokItem(String field,String value) {

		String part = "type=saveCustInfoByField&method=eliteall.customer";
		
		// Field and value travel as request parameters, not in the query string, so one item
		// carries exactly one field.
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("field", field);
		mRequestParams.put("value", value);
		
		this.SetRequestParams(mRequestParams);
		this.SetMethod("POST");
		
		String url = ZLConfiguration.getApiRootUrl() + part;

		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String arg0) throws Exception {
		UpdateInfoInvokItemResult result = new UpdateInfoInvokItemResult();
		JSONObject JsonResult = new JSONObject(arg0);
		result.code = JsonResult.optInt("code");
		result.timeStamp = JsonResult.optLong("timestamp");

		JSONObject msgJsonObject = JsonResult.optJSONObject("msg");

		ResultMessage resultMessage = new ResultMessage();
		resultMessage.str = msgJsonObject.optString("str");
		resultMessage.dialog = msgJsonObject.optString("dialog");

		result.message = resultMessage;
		return result;
	}

	/**
	 * Carries only status; message stays null until DeserializeResult assigns it.
	 */
	public class UpdateInfoInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;

		public UpdateInfoInvokItemResult() {

		}
	}

}
