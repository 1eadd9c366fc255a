/*
 * Requests one page of tribes near a position from getNearbyTribeList and parses each data entry
 * into a TribalEntity with distance and chat id. Unlike its siblings, the constructor puts only
 * type and method in the URL and passes latitude, longitude, page and page_size through
 * SetRequestParams. DeserializeResult reads the envelope and calls desTribalEntity per element,
 * and getOutput casts the stored result.
 */
package com.dalmerex.zongliao.activity.tribe;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNearbyTribeListInvokItem extends HttpInvokeItem {
	public GetNearbyTribeListInvokItemResult getOutput() {
		return (GetNearbyTribeListInvokItemResult) GetResultObject();
	}

	public GetNearbyTribeListInvokItem(String latitude,String longitude,String page) {
		// The remaining parameters, including the fixed page_size of "12", go through
		// SetRequestParams as a map rather than being appended to this string.
		String apiParms = "type=getNearbyTribeList&method=eliteall.tribe";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("latitude", latitude);
		mRequestParams.put("longitude", longitude);
		mRequestParams.put("page", page);
		mRequestParams.put("page_size", "12");
		SetRequestParams(mRequestParams);
		String url = ZLConfiguration.getApiRootUrl() + apiParms;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String json) throws Exception {
		GetNearbyTribeListInvokItemResult result=new GetNearbyTribeListInvokItemResult();
		try {
			JSONObject obj = new JSONObject(json);
			result.code = obj.optInt("code");
			result.timeStamp = obj.optLong("timestamp");
			JSONObject msgObject = obj.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			// The msg object must be present; a missing one gives a NullPointerException that is
			// not caught below.
			message.str = msgObject.optString("str");
			message.dialog = msgObject.optString("dialog");
			result.message = message;
			JSONArray array = obj.optJSONArray("data");
			if (array != null) {
				for (int i = 0, size = array.length(); i < size; i++) {
					// A non-object element reaches desTribalEntity as null and throws.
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
		JSONObject chat_index_obj = null;
		try{
			chat_index_obj = json.optJSONObject("chat_index");
		}catch(Exception e){}
		// tribe_info is not null-checked, so every entry must contain it; without it the next line
		// throws a NullPointerException that the JSONException handler does not catch.
		JSONObject tribeChatInfo = json.optJSONObject("tribe_info");
		entity.setContent(tribeChatInfo.optString("introduce"));
		entity.setPic(json.optString("logo_url"));
		// distance comes from tribe_info and becomes "" when missing.
		entity.setDistance(tribeChatInfo.optString("distance"));
		// chat_id is taken only from chat_index; when that object is absent, chat_id is not set
		// here at all.
		if(chat_index_obj!=null)entity.setChat_id(chat_index_obj.optString("chat_id"));
		entity.setId(tribeChatInfo.optInt("tribe_id"));
		entity.setTitle(tribeChatInfo.optString("tribe_name"));
		return entity;
	}

	public class GetNearbyTribeListInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		public ArrayList<TribalEntity> arrayList = new ArrayList<TribalEntity>();

		public GetNearbyTribeListInvokItemResult() {
		}
	}
}
