/*
 * Fetches the education records of the user named by show_cust_id and parses each element of the
 * data array into an Education. The id goes straight into the URL query. DeserializeResult reads
 * the code, timestamp and msg envelope first and then the list, and getOutPut returns the result.
 */
package com.dalmerex.zongliao.invokeitems.person;

import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.Education;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyEducationInvokeItem extends BaseHttpInvokeItem {

	public class GetMyEducationInvokeItemResult {
		public ResultMessage message;
		public long timeStamp;
		public int code;
		/**
		 * Despite its name, this list holds Education entries; it stays empty when data is absent
		 * or is not an array.
		 */
		public ArrayList<Education> experiences = new ArrayList<Education>();
	}
	
	public GetMyEducationInvokeItem(String show_cust_id) {
		// show_cust_id is appended without encoding; a null value becomes the text "null".
		String pattern = "type=getEducation&method=eliteall.customer&show_cust_id="
				+ show_cust_id;

		String url = ZLConfiguration.getApiRootUrl() + pattern;
		SetUrl(url);
	}

	public GetMyEducationInvokeItemResult getOutPut() {
		// The cast only succeeds if the held result object is the one built by DeserializeResult.
		return (GetMyEducationInvokeItemResult) this.GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		// On malformed JSON the trace is printed and this object is returned with code 0,
		// timeStamp 0, message null and an empty list.
		GetMyEducationInvokeItemResult object = new GetMyEducationInvokeItemResult();

		try {
			JSONObject json = new JSONObject(responseBody);

			object.code = json.optInt("code");
			object.timeStamp = json.optLong("timestamp");

			JSONObject msg = json.optJSONObject("msg");
			ResultMessage item = new ResultMessage();
			// msg is required; without it a NullPointerException escapes, since only JSONException
			// is caught.
			item.str = msg.optString("str");
			item.dialog = msg.optString("dialog");
			object.message = item;

			JSONArray arr = json.optJSONArray("data");
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					// Entries keep the server's order. A null element from optJSONObject makes
					// deserializeEducation throw NullPointerException.
					object.experiences.add(deserializeEducation(arr.optJSONObject(i)));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	private Education deserializeEducation(JSONObject json) {
		Education mEducation = new Education();
		
		// Each field is copied from the key of the same name; missing keys become empty strings,
		// not null.
		mEducation.cust_id = json.optString("cust_id");
		mEducation.education_name = json.optString("education_name");
		mEducation.education_start = json.optString("education_start");
		mEducation.education_end = json.optString("education_end");
		
		return mEducation;
	}

}
