/*
 * Adds an honour entry for the current user. The constructor puts the name and date into request
 * parameters and targets the addHonour method. DeserializeResult reads only the code, timestamp
 * and msg envelope, and getOutPut returns that result.
 */
package com.dalmerex.zongliao.invokeitems.person;

import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddHonourInvokeItem extends BaseHttpInvokeItem {

	public class AddHonourInvokeItemResult {
		public ResultMessage message;
		public long timeStamp;
		public int code;
	}
	
	/**
	 * Despite their names, education_name is sent as honour_name and education_start as get_time.
	 */
	public AddHonourInvokeItem(String education_name,
			String education_start) {
		String pattern = "type=addHonour&method=eliteall.customer";

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("honour_name", education_name);
		mRequestParams.put("get_time", education_start);
		
		SetRequestParams(mRequestParams);
		String url = ZLConfiguration.getApiRootUrl() + pattern;
		SetUrl(url);
	}

	public AddHonourInvokeItemResult getOutPut() {
		// The cast only succeeds if the held result object is the one built by DeserializeResult.
		return (AddHonourInvokeItemResult) this.GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		// An unparseable body leaves code and timeStamp at 0 and message null.
		AddHonourInvokeItemResult object = new AddHonourInvokeItemResult();

		try {
			JSONObject json = new JSONObject(responseBody);

			object.code = json.optInt("code");
			object.timeStamp = json.optLong("timestamp");

			JSONObject msg = json.optJSONObject("msg");
			ResultMessage item = new ResultMessage();
			// A reply without msg throws NullPointerException, which the JSONException handler
			// does not catch.
			item.str = msg.optString("str");
			item.dialog = msg.optString("dialog");
			object.message = item;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

}
