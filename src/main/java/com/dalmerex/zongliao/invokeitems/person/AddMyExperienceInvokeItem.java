/*
 * Adds a work-experience record for the current user. Company name, start, end and top_job are
 * sent as request parameters to the addExperience method. DeserializeResult keeps only the code,
 * timestamp and msg envelope, and getOutPut returns it.
 */
package com.dalmerex.zongliao.invokeitems.person;

import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMyExperienceInvokeItem extends BaseHttpInvokeItem {

	public class AddMyExperienceInvokeItemResult {
		public ResultMessage message;
		public long timeStamp;
		public int code;
	}

	/**
	 * The four arguments map one-to-one onto request keys of the same names, and no value is
	 * checked or encoded here.
	 */
	public AddMyExperienceInvokeItem(String company_name,
			String experience_start, String experience_end, String top_job) {
		String pattern = "type=addExperience&method=eliteall.customer";

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("company_name", company_name);
		mRequestParams.put("experience_start", experience_start);
		mRequestParams.put("experience_end", experience_end);
		mRequestParams.put("top_job", top_job);
		SetRequestParams(mRequestParams);
		String url = ZLConfiguration.getApiRootUrl() + pattern;
		SetUrl(url);

	}

	public AddMyExperienceInvokeItemResult getOutPut() {
		// The cast only succeeds if the held result object is the one built by DeserializeResult.
		return (AddMyExperienceInvokeItemResult) this.GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		// When the body is not valid JSON, the printed JSONException leaves code and timeStamp at
		// 0 and message null.
		AddMyExperienceInvokeItemResult object = new AddMyExperienceInvokeItemResult();

		try {
			JSONObject json = new JSONObject(responseBody);

			object.code = json.optInt("code");
			object.timeStamp = json.optLong("timestamp");

			JSONObject msg = json.optJSONObject("msg");
			ResultMessage item = new ResultMessage();
			item.str = msg.optString("str");
			// A reply lacking msg throws NullPointerException, which is not a JSONException and so
			// is not caught.
			item.dialog = msg.optString("dialog");
			object.message = item;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

}
