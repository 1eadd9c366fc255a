/*
 * Requests one page of the getTribeCustomerList member list for one tribe, 12 entries per page,
 * and parses each data entry into a FriendEntity. The constructor puts tribe_id and page into the
 * URL. DeserializeResult reads the envelope and builds the list through desTribalEntity. getOutput
 * casts the stored result back to GetMemberTribeListInvokItemResult.
 */
package com.dalmerex.zongliao.activity.tribe;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMemberTribeListInvokItem extends HttpInvokeItem {
	public GetMemberTribeListInvokItemResult getOutput() {
		return (GetMemberTribeListInvokItemResult) GetResultObject();
	}

	public GetMemberTribeListInvokItem(String page,String tribe_id) {
		// Both values are inserted as given with no encoding; tribe_id "7" and page "2" produce
		// "...page_size=12&tribe_id=7&page=2".
		String apiParms = "type=getTribeCustomerList&method=eliteall.tribe&page_size=12&tribe_id="
				+ tribe_id + "&page=" + page;
		String url = ZLConfiguration.getApiRootUrl() + apiParms;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String json) throws Exception {
		GetMemberTribeListInvokItemResult result = new GetMemberTribeListInvokItemResult();
		try {
			JSONObject obj = new JSONObject(json);
			result.code = obj.optInt("code");
			result.timeStamp = obj.optLong("timestamp");
			JSONObject msgObject = obj.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			// msg is required here; without it the NullPointerException escapes the JSONException
			// handler.
			message.str = msgObject.optString("str");
			message.dialog = msgObject.optString("dialog");
			result.message = message;
			JSONArray array = obj.optJSONArray("data");
			if (array != null) {
				for (int i = 0, size = array.length(); i < size; i++) {
					// Every element must be a JSON object, or desTribalEntity receives null and
					// throws.
					result.arrayList.add(desTribalEntity(array
							.optJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds a FriendEntity, not a TribalEntity. The customer object supplies custName and custId,
	 * and rank.rank_title is stored in schoolName. If either object is missing, its fields keep
	 * their defaults.
	 */
	private FriendEntity desTribalEntity(JSONObject json) {
		FriendEntity entity = new FriendEntity();
		JSONObject tribeChatInfo = null;
		JSONObject custRankJsonObject=null;
		try{
			tribeChatInfo = json.optJSONObject("customer");
			custRankJsonObject=json.optJSONObject("rank");
		}catch(Exception e){}
		if (tribeChatInfo != null) {
			entity.custName=tribeChatInfo.optString("cust_name");
			entity.custId=tribeChatInfo.optString("cust_id");
		}
		if (custRankJsonObject != null) {
			entity.schoolName=custRankJsonObject.optString("rank_title");
		}

		return entity;
	}

	public class GetMemberTribeListInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		public ArrayList<FriendEntity> arrayList = new ArrayList<FriendEntity>();

		public GetMemberTribeListInvokItemResult() {
		}
	}
}
