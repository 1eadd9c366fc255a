/*
 * Sends one company-profile field and its new value to the server and turns the JSON reply into a
 * result holding a code, a timestamp and a message. The constructor sets the request parameters
 * and the URL. The HTTP base class then hands the response text to DeserializeResult, and
 * getOutput casts whatever GetResultObject returns back to that result type.
 */
package com.dalmerex.zongliao.activity.company;

import com.aswife.json.JSONObject;
import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

public class UpdateCompanyInfoInvokItem extends HttpInvokeItem {

	public UpdateCompanyInfoInvokItemResult getOutput(){
		return (UpdateCompanyInfoInvokItemResult)GetResultObject();
	}
	
	public UpdateCompanyInfoInvokItem(String field,String value){
		final String method = "eliteall.customer";
		final String type = "setCustCompanyByField";
		HashMap<String, String> mRequestparams = new HashMap<String, String>();
		mRequestparams.put("field", field);
		mRequestparams.put("value", value);
		SetRequestParams(mRequestparams);
		// The root URL is joined directly onto the query string, so it must already end where a
		// parameter can begin.
		String url = ZLConfiguration.getApiRootUrl() + "type=" + type + "&method=" + method;
		SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String response) throws Exception{
		UpdateCompanyInfoInvokItemResult result = new UpdateCompanyInfoInvokItemResult();
		JSONObject json = new JSONObject(response);
		result.code = json.optInt("code");
		result.timeStamp = json.optLong("timestamp");
		JSONObject msgJson = json.optJSONObject("msg");
		ResultMessage message= new ResultMessage();
		message.str=msgJson.optString("str");
		message.dialog=msgJson.optString("dialog");
		result.message=message;
		return result;
	}
	
	public class UpdateCompanyInfoInvokItemResult{
		public int code;
		public long timeStamp;
		public ResultMessage message;
	}
}
