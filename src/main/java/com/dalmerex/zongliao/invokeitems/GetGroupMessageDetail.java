/*
 * Requests the detail of one group chat and flattens the reply into a result object. Unlike the
 * BaseHttpInvokeItem subclasses, it extends HttpInvokeItem directly and sets the URL itself. Its
 * result is not an HttpInvokeResult: the status text sits in a separate ResultMessage. The chat id
 * and the caller's origin tag are remembered at construction and copied into each result, so a
 * handler knows both without holding the request. Member, removed-member and campaign lists are
 * pulled out of data, and what is left of data is kept as a JSON string.
 */
package com.dalmerex.zongliao.invokeitems;

import android.text.TextUtils;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.serializations.GroupDetailSerializer;
import com.selrelio.model.GroupTalkParticipant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupMessageDetail extends HttpInvokeItem {

	/**
	 * The "0" default is always overwritten by the constructor, even when group_id is null.
	 */
	private String chat_id = "0";
	/**
	 * Stays "" when from is null or empty, because TextUtils.isEmpty covers both, so this field is
	 * never null.
	 */
	private String _from = "";

	public GetGroupMessageDetail(String group_id, String from) {
		this.chat_id = group_id;
		if (!TextUtils.isEmpty(from)) {
			this._from = from;
		}
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("type", "getChatDetail");
		mRequestParams.put("method", "eliteall.chat");
		mRequestParams.put("chat_id", group_id);
		SetRequestParams(mRequestParams);
		// SetMethod is never called, so the request keeps the parent class's default method.
		String url = ZLConfiguration.getApiRootUrl();
		SetUrl(url);
	}

	public GetGroupMessageDetailResult getOutput() {
		return (GetGroupMessageDetailResult) GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetGroupMessageDetailResult result = new GetGroupMessageDetailResult();
		// A JSONException is caught and the result is still returned, so this method never returns
		// null. When the body itself fails to parse, chat_id and _from are still null and code is
		// 0.
		try {
			JSONObject json = new JSONObject(responseBody);
			result.chat_id = chat_id;
			result._from = _from;
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject msgJson = json.optJSONObject("msg");
			// Once parsing succeeds, message is always set; its strings are left unset when msg is
			// missing.
			ResultMessage message = new ResultMessage();
			if (msgJson != null) {
				message.str = msgJson.optString("str");
				message.dialog = msgJson.optString("dialog");
			}
			result.message = message;
			JSONObject dataJson = json.optJSONObject("data");
			if (dataJson != null) {
				// The has() guards keep the field defaults when a key is absent. Without the
				// guard, optInt would write 0 over creator_cust_class's -1.
				if (dataJson.has("last_update_id")) {
					result.last_update_id = dataJson.optLong("last_update_id");
				}
				if (dataJson.has("creator_cust_class")) {
					result.creator_cust_class = dataJson
							.optInt("creator_cust_class");
				}
				result.introduce = dataJson.optString("introduce");
				result.creator_cust_name = dataJson
						.optString("creator_cust_name");
				result.creator_cust_school_name = dataJson
						.optString("creator_cust_school_name");
				result.creator_cust_id = dataJson.optInt("creator_cust_id");
				result.name = dataJson.optString("name");
				result.name_is_empty = dataJson.optInt("name_is_empty");
				result.cust_total_count = dataJson.optInt("cust_total_count");
				result.is_admin = dataJson.optInt("is_admin");
				// The JSON keys organization_type_id, organization_id and max_cust_count land in
				// the shorter field names org_type_id, org_id and max_count.
				result.org_type_id = dataJson.optInt("organization_type_id");
				result.org_id = dataJson.optInt("organization_id");
				result.join_status = dataJson.optInt("join_status");
				result.max_count = dataJson.optInt("max_cust_count");
				result.display_type_id = dataJson.optInt("display_type_id");
				if (dataJson.has("cust_list")) {
					JSONArray joArray = dataJson.optJSONArray("cust_list");
					if (joArray != null) {
						result.participants = GroupDetailSerializer
								.deserializeUsers(joArray);
						// Removing the parsed list keeps it out of the json string stored at the
						// end. cust_list is removed only when it is an array; otherwise it stays
						// in json.
						dataJson.remove("cust_list");
					}
				}
				if (dataJson.has("cust_delete_list")) {
					JSONArray joArrayDelete = dataJson
							.optJSONArray("cust_delete_list");
					if (joArrayDelete != null) {
						result.deleteCustIdArr = GroupDetailSerializer
								.deserializeAllChatCustDelete(joArrayDelete);
					}
					// Removed whenever the key exists, even if the value is not an array.
					dataJson.remove("cust_delete_list");
				}
				// history_campaign is never removed, so it appears both in this list and in json.
				// Each element goes through optString, so a number such as 7 becomes "7".
				if (dataJson.has("history_campaign")) {
					JSONArray campaignArray = dataJson
							.optJSONArray("history_campaign");
					if (campaignArray != null) {
						result.history_campaign = new ArrayList<String>();
						for (int i = 0; i < campaignArray.length(); i++) {
							result.history_campaign.add(campaignArray
									.optString(i));
						}
					}
				}
				// json holds data as it stands after the removals above; it stays null when data
				// is missing.
				result.json = dataJson.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class GetGroupMessageDetailResult {
		public String chat_id;
		public String _from;
		public String introduce;
		public int code;
		public long timeStamp;
		public String creator_cust_name;
		public String creator_cust_school_name;
		public int creator_cust_id;
		public String name;
		public int name_is_empty;
		public int cust_total_count;
		public int is_admin;
		public int org_type_id;
		public int org_id;
		public int join_status;
		public int max_count;// 最大群组人数
		public int display_type_id;// 是否显示成员（default 0）
		public int creator_cust_class = -1;
		/**
		 * Null unless cust_list is present as an array.
		 */
		public ArrayList<GroupTalkParticipant> participants;
		/**
		 * Starts as an empty list, so it is non-null even without cust_delete_list. When that key
		 * is an array, the serializer's list replaces it.
		 */
		public ArrayList<Long> deleteCustIdArr = new ArrayList<Long>();
		public long last_update_id = 0;
		public ResultMessage message;
		public String json;
		/**
		 * Null unless history_campaign is present as an array.
		 */
		public List<String> history_campaign;
	}
}
