/*
 * Requests one page of the tribe list and turns each element of the reply's "data" array into a
 * TribalEntity. The constructor appends the page to the query and prefixes the API root.
 * DeserializeResult reads code, timestamp and msg, then calls desTribalEntity once for each array
 * element, in order. getOutput casts the stored result back to the result type.
 */
package com.dalmerex.zongliao.activity.tribe;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 部落列表
 */
public class GetTribeListInvokItem extends HttpInvokeItem {

	public GetMyJoinedTribeListInvokItemResult getOutput() {
		return (GetMyJoinedTribeListInvokItemResult) this.GetResultObject();
	}

	public class GetMyJoinedTribeListInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		/**
		 * Keeps the reply's order, and is empty when data is absent.
		 */
		public ArrayList<TribalEntity> arrayList = new ArrayList<TribalEntity>();
	}

	public GetTribeListInvokItem(String page) {
		String url = "type=getTribeList&method=eliteall.tribe&page="
				+page;
		url = ZLConfiguration.getApiRootUrl() + url;
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String param) throws Exception {
		GetMyJoinedTribeListInvokItemResult result = new GetMyJoinedTribeListInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(param);
			result.code = jsonObject.optInt("code");
			result.timeStamp = jsonObject.optLong("timestamp");
			JSONObject jsonMsg = jsonObject.optJSONObject("msg");

			ResultMessage msg = new ResultMessage();
			msg.str = jsonMsg.optString("str");
			msg.dialog = jsonMsg.optString("dialog");
			result.message = msg;
			// optJSONArray returns null when data is missing or is not an array, so such replies
			// give an empty list rather than an error.
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			if (null != jsonArray) {
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					result.arrayList.add(desTribalEntity(jsonArray
							.optJSONObject(i)));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Copies the name, introduction, logo and id from each element, and copies the distance and
	 * chat fields only when their keys are present. tribe_info is dereferenced without a check, so
	 * it is expected in every element; chat_index may be absent.
	 */
	private TribalEntity desTribalEntity(JSONObject object) {
		TribalEntity entity = new TribalEntity();
		JSONObject chat_index = null;
		JSONObject tribe_info =null;
		try {
			chat_index = object.optJSONObject("chat_index");
			tribe_info = object.optJSONObject("tribe_info");
		} catch (Exception e) {

		}

		entity.setTitle(tribe_info.optString("tribe_name"));
		entity.setContent(tribe_info.optString("introduce"));
		// The logo URL sits on the element itself, beside tribe_info, not inside it.
		entity.setPic(object.optString("logo_url"));

		if (tribe_info.has("distance")) {
			entity.setDistance(tribe_info.optString("distance"));
		}
		entity.setId(tribe_info.optInt("tribe_id"));
		if (null != chat_index) {
			// The has checks keep the setters from receiving "" for absent keys, so these fields
			// keep whatever value a new TribalEntity starts with.
			if (chat_index.has("max_cust_count")) {
				entity.setMax_cust_count(chat_index.optString("max_cust_count"));
			}

			if (chat_index.has("cust_total_count")) {
				entity.setCust_total_count(chat_index
						.optString("cust_total_count"));
			}
			
			if (chat_index.has("chat_id")) {
				entity.setChat_id(chat_index.optString("chat_id"));
			}
		}

		return entity;
	}
}
