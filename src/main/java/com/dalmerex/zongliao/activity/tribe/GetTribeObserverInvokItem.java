/*
 * Fetches the audience list of one tribe and maps each returned member to a GroupTalkParticipant
 * holding an id and a name. Unlike the other tribe requests, the tribe id travels in a parameter
 * map set with SetRequestParams, while the URL carries only type and method. DeserializeResult
 * reads code, timestamp and msg, then converts each element of the "data" array with
 * desGroupTalkParticipant. getOutput casts the stored result back to the result type.
 */
package com.dalmerex.zongliao.activity.tribe;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.selrelio.model.GroupTalkParticipant;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 部落观察员
 */
public class GetTribeObserverInvokItem extends HttpInvokeItem {

	public GetTribeObserverInvokItemResult getOutput() {
		return (GetTribeObserverInvokItemResult) this.GetResultObject();
	}

	public class GetTribeObserverInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		public ArrayList<GroupTalkParticipant> arrayList = new ArrayList<GroupTalkParticipant>();
	}

	public GetTribeObserverInvokItem(String tribe_id) {

		String url = "type=getTribeAudienceList&method=eliteall.tribe";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		// Page 1 and a page size of 100 are fixed, so one call covers only the first page of that
		// size.
		mRequestParams.put("page", "1");
		mRequestParams.put("tribe_id", tribe_id);
		mRequestParams.put("page_size", "100");
		this.SetRequestParams(mRequestParams);
		url = ZLConfiguration.getApiRootUrl() + url;
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String param) throws Exception {
		GetTribeObserverInvokItemResult result = new GetTribeObserverInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(param);
			result.code = jsonObject.optInt("code");
			result.timeStamp = jsonObject.optLong("timestamp");
			JSONObject jsonMsg = jsonObject.optJSONObject("msg");

			ResultMessage msg = new ResultMessage();
			msg.str = jsonMsg.optString("str");
			msg.dialog = jsonMsg.optString("dialog");
			result.message = msg;
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			if (null != jsonArray) {
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					// Elements are converted and added in reply order.
					result.arrayList.add(desGroupTalkParticipant(jsonArray
							.optJSONObject(i)));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private GroupTalkParticipant desGroupTalkParticipant(JSONObject object) {
		GroupTalkParticipant entity = new GroupTalkParticipant();
		// cust_id becomes 0 when it is missing or not numeric, and name becomes "" when cust_name
		// is missing.
		entity.cust_id = object.optLong("cust_id");
		entity.name = object.optString("cust_name");
		return entity;
	}
}
