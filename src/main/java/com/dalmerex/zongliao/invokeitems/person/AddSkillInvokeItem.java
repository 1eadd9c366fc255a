/*
 * Adds a skill entry for the current user by sending the skill name and date as request parameters
 * to the addSkill method. DeserializeResult keeps only the code, timestamp and msg envelope, and
 * getOutPut returns it.
 */
package com.dalmerex.zongliao.invokeitems.person;

import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSkillInvokeItem extends BaseHttpInvokeItem {

	public class AddSkillInvokeItemResult {
		public ResultMessage message;
		public long timeStamp;
		public int code;
	}
	
	/**
	 * Despite their names, education_name is sent as skill_name and education_start as get_time.
	 */
	public AddSkillInvokeItem(String education_name,
			String education_start) {
		String pattern = "type=addSkill&method=eliteall.customer";

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("skill_name", education_name);
		mRequestParams.put("get_time", education_start);
		SetRequestParams(mRequestParams);
		String url = ZLConfiguration.getApiRootUrl() + pattern;
		SetUrl(url);
	}

	public AddSkillInvokeItemResult getOutPut() {
		// The cast only succeeds if the held result object is the one built by DeserializeResult.
		return (AddSkillInvokeItemResult) this.GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		// If parsing fails, code and timeStamp stay 0 and message stays null.
		AddSkillInvokeItemResult object = new AddSkillInvokeItemResult();

		try {
			JSONObject json = new JSONObject(responseBody);

			object.code = json.optInt("code");
			object.timeStamp = json.optLong("timestamp");

			JSONObject msg = json.optJSONObject("msg");
			ResultMessage item = new ResultMessage();
			item.str = msg.optString("str");
			// A missing msg causes NullPointerException, which escapes the JSONException handler.
			item.dialog = msg.optString("dialog");
			object.message = item;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

}
