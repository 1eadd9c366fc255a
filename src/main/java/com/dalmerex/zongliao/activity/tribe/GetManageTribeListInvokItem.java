/*
 * Requests one page of the getManageTribeList listing, 12 entries per page, and parses the reply
 * into TribalEntity items. The constructor builds the URL, DeserializeResult parses the envelope
 * and hands each data element to desTribalEntity, and getOutput casts the stored result object.
 * Unlike the joined-list parser, desTribalEntity here requires a tribe_info object in every entry.
 */
package com.dalmerex.zongliao.activity.tribe;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetManageTribeListInvokItem extends HttpInvokeItem {
	public GetManageTribeListInvokItemResult getOutput() {
		return (GetManageTribeListInvokItemResult) GetResultObject();
	}

	public GetManageTribeListInvokItem(String page) {
		// The page string is concatenated without any encoding, so a page of "2" ends the query
		// with "page_size=12&page=2".
		String apiParms = "type=getManageTribeList&method=eliteall.tribe&page_size=12&page="
				+ page;
		String url = ZLConfiguration.getApiRootUrl() + apiParms;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String json) throws Exception {
		GetManageTribeListInvokItemResult result=new GetManageTribeListInvokItemResult();
		try {
			JSONObject obj = new JSONObject(json);
			result.code = obj.optInt("code");
			result.timeStamp = obj.optLong("timestamp");
			JSONObject msgObject = obj.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			// msg must be present; a missing one gives a NullPointerException that the
			// JSONException handler does not catch.
			message.str = msgObject.optString("str");
			message.dialog = msgObject.optString("dialog");
			result.message = message;
			JSONArray array = obj.optJSONArray("data");
			if (array != null) {
				for (int i = 0, size = array.length(); i < size; i++) {
					// A data element that is not a JSON object becomes null and makes
					// desTribalEntity throw.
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
		JSONObject completeData = null;
		JSONObject tribeChatInfo = null;
		try{
			completeData = json.optJSONObject("chat_index");
		}catch(Exception e){}
		// tribe_info has no null check, so an entry without it throws a NullPointerException on
		// the next line, and DeserializeResult does not catch that exception.
		tribeChatInfo = json.optJSONObject("tribe_info");
		entity.setTitle(tribeChatInfo.optString("tribe_name"));
		entity.setContent(tribeChatInfo.optString("introduce"));
		entity.setPic(json.optString("logo_url"));
		entity.setDistance(tribeChatInfo.optString("distance"));
		// chat_id is first taken from tribe_info. When chat_index exists, the later call
		// overwrites it, even with "" if chat_index has no chat_id key.
		entity.setChat_id(tribeChatInfo.optString("chat_id"));
		entity.setId(tribeChatInfo.optInt("tribe_id"));
		if (completeData != null) {
			// The has() guards keep the counts unset when the keys are missing, instead of writing
			// the empty string that optString returns.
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

	public class GetManageTribeListInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		public ArrayList<TribalEntity> arrayList = new ArrayList<TribalEntity>();

		public GetManageTribeListInvokItemResult() {
		}
	}
}
