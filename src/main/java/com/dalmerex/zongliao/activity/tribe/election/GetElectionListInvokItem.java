/*
 * Requests one page of a tribe's elections and parses the reply into a status code, timestamp,
 * message and list of ElectionEntity. Page, tribe id and a fixed page size of 12 go through
 * SetRequestParams, while the URL carries only the type and method. DeserializeResult reads "data"
 * as an array and maps each object field by field. A JSONException is logged and the partly filled
 * result is returned.
 */
package com.dalmerex.zongliao.activity.tribe.election;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetElectionListInvokItem extends HttpInvokeItem {

	public GetElectionListInvokItemResult getOutput() {
		return (GetElectionListInvokItemResult) GetResultObject();
	}
	
	public GetElectionListInvokItem(String page, String tribe_id) {
		String methodName = "type=getTribeElectionList";
		StringBuilder pattern = new StringBuilder("");
		pattern.append(methodName).append("&method=eliteall.tribe");
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("page", page);
		mRequestParams.put("tribe_id", tribe_id);
		// Fixed at 12 rows; the list screen only changes page, so each page covers twelve more
		// elections.
		mRequestParams.put("page_size", "12");
		SetRequestParams(mRequestParams);
		String url = ZLConfiguration.getApiRootUrl() + pattern.toString();
		SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		GetElectionListInvokItemResult result = new GetElectionListInvokItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject msgJson = json.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			message.str = msgJson.optString("str");
			message.dialog = msgJson.optString("dialog");
			result.message = message;
			// If "data" is absent or not an array, the list stays empty, which the list screen
			// treats as an empty page.
			JSONArray data = json.optJSONArray("data");
			if (data != null) {
				int size = data.length();
				for (int i = 0; i < size; i++) {
					JSONObject subObject = data.optJSONObject(i);
					result.arrayList.add(desElectionEntity(subObject));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * This mapper fills cust_name, which the list rows show, but not tribe_id.
	 */
	private ElectionEntity desElectionEntity(JSONObject json) {
		ElectionEntity entity = new ElectionEntity();
		entity.chat_id = json.optString("chat_id");
		entity.cust_name = json.optString("cust_name");
		entity.cust_id = json.optString("cust_id");
		entity.election_id = json.optString("election_id");
		entity.election_name = json.optString("election_name");
		entity.election_rules = json.optString("election_rules");
		entity.election_end = json.optString("election_end");
		entity.add_time = json.optString("add_time");
		entity.last_changed_date = json.optString("last_changed_date");
		entity.radio_or_multiple = json.optInt("radio_or_multiple");
		entity.ispublic = json.optInt("ispublic");
		return entity;
	}
	
	/**
	 * arrayList starts empty and non-null, so callers can test its size without a null check of
	 * the list itself.
	 */
	public class GetElectionListInvokItemResult{
		public int code;
		public long timeStamp;
		public ResultMessage message;
		public ArrayList<ElectionEntity> arrayList = new ArrayList<ElectionEntity>();
	}

}
