/*
 * Requests one page of the getJoinTribeList listing and parses the JSON reply into TribalEntity
 * items. The constructor fixes the URL. DeserializeResult reads the code, timestamp and msg
 * envelope and passes each data element to desTribalEntity. getOutput casts what GetResultObject
 * returns back to the typed result. Malformed JSON is caught and logged, which leaves a result
 * with code 0, a null message and an empty list.
 */
package com.dalmerex.zongliao.activity.tribe;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetJoinTribeListInvokItem extends HttpInvokeItem {
	public GetJoinTribeListInvokItemResult getOutput() {
		return (GetJoinTribeListInvokItemResult) GetResultObject();
	}

	public GetJoinTribeListInvokItem(int page) {
		// The page number is appended as given, after a fixed page_size of 100, so page 3 ends the
		// query with "page_size=100&page=3".
		String apiParms = "type=getJoinTribeList&method=eliteall.tribe&page_size=100&page="
				+ page;
		String url = ZLConfiguration.getApiRootUrl() + apiParms;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String json) throws Exception {
		GetJoinTribeListInvokItemResult result = new GetJoinTribeListInvokItemResult();
		try {
			JSONObject obj = new JSONObject(json);
			result.code = obj.optInt("code");
			result.timeStamp = obj.optLong("timestamp");
			JSONObject msgObject = obj.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			// The msg object is required: without it msgObject is null, and the
			// NullPointerException that follows is not a JSONException, so it leaves this method
			// uncaught.
			message.str = msgObject.optString("str");
			message.dialog = msgObject.optString("dialog");
			result.message = message;
			JSONArray array = obj.optJSONArray("data");
			if (array != null) {
				for (int i = 0, size = array.length(); i < size; i++) {
					// Each data element must be a JSON object; otherwise optJSONObject returns
					// null and desTribalEntity throws on its first read.
					result.arrayList.add(desTribalEntity(array.optJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private TribalEntity desTribalEntity(JSONObject json) {
		TribalEntity entity = new TribalEntity();
		entity.setPic(json.optString("logo_url"));
		JSONObject completeData = null;
		JSONObject tribeChatInfo = null;
		try {
			completeData = json.optJSONObject("chat_index");
			tribeChatInfo = json.optJSONObject("tribe_info");
		} catch (Exception e) {
		}
		// tribe_info and chat_index are both optional here; a missing one leaves its fields at the
		// TribalEntity defaults.
		if (tribeChatInfo != null) {
			entity.setTitle(tribeChatInfo.optString("tribe_name"));
			entity.setId(tribeChatInfo.optInt("tribe_id"));
			entity.setContent(tribeChatInfo.optString("introduce"));
		}
		if (completeData != null) {
			// The has() checks keep the counts untouched when a key is absent, rather than setting
			// them to the empty string that optString would return.
			if (completeData.has("max_cust_count")) {
				entity.setMax_cust_count(completeData
						.optString("max_cust_count"));
			}
			if (completeData.has("cust_total_count")) {
				entity.setCust_total_count(completeData
						.optString("cust_total_count"));
			}
			entity.setChat_id(completeData.optString("chat_id"));
		}
		return entity;
	}

	public class GetJoinTribeListInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		/**
		 * The list starts empty and is only appended to, so a reply without a data array yields an
		 * empty list, never null.
		 */
		public ArrayList<TribalEntity> arrayList = new ArrayList<TribalEntity>();

		public GetJoinTribeListInvokItemResult() {
		}
	}
}
