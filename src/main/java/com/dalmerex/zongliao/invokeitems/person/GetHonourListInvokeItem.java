/*
 * Fetches the honour list of the user named by show_cust_id and turns each element of the data
 * array into a HonourEntity. The id is placed directly in the URL query, not in request
 * parameters. DeserializeResult reads the code, timestamp and msg envelope first and then the
 * list, and getOutPut returns the result.
 */
package com.dalmerex.zongliao.invokeitems.person;

import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.HonourEntity;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHonourListInvokeItem extends BaseHttpInvokeItem {

	public class GetHonourListInvokeItemResult {
		public ResultMessage message;
		public long timeStamp;
		public int code;
		/**
		 * Despite its name, this list holds honours; it stays empty when data is missing or is not
		 * an array.
		 */
		public ArrayList<HonourEntity> experiences = new ArrayList<HonourEntity>();
	}
	
	public GetHonourListInvokeItem(String show_cust_id) {
		// The id is concatenated unencoded, and a null id becomes the literal text "null" in the
		// URL.
		String pattern = "type=getHonour&method=eliteall.customer&show_cust_id="
				+ show_cust_id;

		String url = ZLConfiguration.getApiRootUrl() + pattern;
		SetUrl(url);
	}

	public GetHonourListInvokeItemResult getOutPut() {
		// The cast only succeeds if the held result object is the one built by DeserializeResult.
		return (GetHonourListInvokeItemResult) this.GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetHonourListInvokeItemResult object = new GetHonourListInvokeItemResult();

		try {
			JSONObject json = new JSONObject(responseBody);

			object.code = json.optInt("code");
			object.timeStamp = json.optLong("timestamp");

			JSONObject msg = json.optJSONObject("msg");
			ResultMessage item = new ResultMessage();
			// A reply without msg throws NullPointerException, which escapes the JSONException
			// handler.
			item.str = msg.optString("str");
			item.dialog = msg.optString("dialog");
			object.message = item;

			JSONArray arr = json.optJSONArray("data");
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					// A non-object element yields null, and deserializeHonourEntity then throws
					// NullPointerException.
					object.experiences.add(deserializeHonourEntity(arr.optJSONObject(i)));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	private HonourEntity deserializeHonourEntity(JSONObject json) {
		HonourEntity honourEntity = new HonourEntity();
		
		// id takes the owner's cust_id, not a per-honour id, so every entry in one reply may share
		// the same value. Missing keys become empty strings.
		honourEntity.id = json.optString("cust_id");
		honourEntity.name = json.optString("honour_name");
		honourEntity.date = json.optString("get_time");
		
		return honourEntity;
	}

}
