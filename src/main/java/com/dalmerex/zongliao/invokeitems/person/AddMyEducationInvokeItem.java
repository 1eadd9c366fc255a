/*
 * Adds an education record for the current user by sending name, start and end as request
 * parameters to the addEducation method. DeserializeResult keeps only the code, timestamp and msg
 * envelope, and getOutPut returns it.
 */
package com.dalmerex.zongliao.invokeitems.person;

import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMyEducationInvokeItem extends BaseHttpInvokeItem {

	public class AddMyEducationInvokeItemResult {
		public ResultMessage message;
		public long timeStamp;
		public int code;
	}
	
	/**
	 * Each argument is sent under the key of the same name; null values are passed to
	 * SetRequestParams unchanged.
	 */
	public AddMyEducationInvokeItem(String education_name,
			String education_start, String education_end) {
		String pattern = "type=addEducation&method=eliteall.customer";

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("education_name", education_name);
		mRequestParams.put("education_start", education_start);
		mRequestParams.put("education_end", education_end);
		SetRequestParams(mRequestParams);
		String url = ZLConfiguration.getApiRootUrl() + pattern;
		SetUrl(url);
	}

	public AddMyEducationInvokeItemResult getOutPut() {
		// The cast only succeeds if the held result object is the one built by DeserializeResult.
		return (AddMyEducationInvokeItemResult) this.GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		// On JSONException the stack trace is printed and this object is returned with code 0,
		// timeStamp 0 and message null.
		AddMyEducationInvokeItemResult object = new AddMyEducationInvokeItemResult();

		try {
			JSONObject json = new JSONObject(responseBody);

			object.code = json.optInt("code");
			object.timeStamp = json.optLong("timestamp");

			JSONObject msg = json.optJSONObject("msg");
			ResultMessage item = new ResultMessage();
			// msg must exist in the reply; otherwise NullPointerException escapes the
			// JSONException handler.
			item.str = msg.optString("str");
			item.dialog = msg.optString("dialog");
			object.message = item;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

}
