/*
 * Describes the request that fetches the notice list of one activity or tribe and parses the reply
 * into NoticeEntity objects in reply order. NoticeListActivity creates it and reads getOutput once
 * the queue reports success.
 */
package com.dalmerex.zongliao.activity.notices;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.NoticeEntity;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNoticesListInvokItem extends HttpInvokeItem {
	public GetMovementsNoticesListInvokItemResult getOutput() {
		return (GetMovementsNoticesListInvokItemResult) GetResultObject();
	}

	public GetNoticesListInvokItem(int type, String parent_id) {
		String pattern = "";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		// Type 1 queries by activity_id and type 2 by tribe_id. Both ask for a single page of 100,
		// and this class never requests a later page.
		if (type == 1){
			pattern = "type=getActivityNoticeList&method=eliteall.activity";
			mRequestParams.put("activity_id", parent_id);
		} else if (type == 2){
			pattern = "type=getTribeNoticeList&method=eliteall.tribe";
			mRequestParams.put("tribe_id", parent_id);
		}
		mRequestParams.put("page_size", "100");
		SetRequestParams(mRequestParams);
		String url = ZLConfiguration.getApiRootUrl() + pattern;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String _ResultString) throws Exception {
		GetMovementsNoticesListInvokItemResult result = new GetMovementsNoticesListInvokItemResult();
		// A JSONException keeps whatever entries were added before it, and the result is still
		// returned.
		try {
			JSONObject jsonObject = new JSONObject(_ResultString);
			result.code = jsonObject.optInt("code");
			result.timeStamp = jsonObject.optLong("timestamp");
			JSONObject msgObject = jsonObject.optJSONObject("msg");
			ResultMessage resultMessage = new ResultMessage();
			resultMessage.str = msgObject.optString("str");
			resultMessage.dialog = msgObject.optString("dialog");
			result.message = resultMessage;
			// A missing or non-array data key leaves arrayList empty, which the list screen shows
			// as no data.
			JSONArray dataArray = jsonObject.optJSONArray("data");
			if (dataArray != null) {
				int length = dataArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject noticeObject = dataArray.optJSONObject(i);
					result.arrayList.add(DeserializeMovementNoticeEntity(noticeObject));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Maps the server keys to entity fields, for example notice_title to title and cust_name to
	 * authName. Absent strings become empty, and an absent activity_id becomes 0.
	 */
	private NoticeEntity DeserializeMovementNoticeEntity(JSONObject jsonObject) {
		NoticeEntity movementNoticeEntity = new NoticeEntity();
		movementNoticeEntity.title = jsonObject.optString("notice_title");
		movementNoticeEntity.date = jsonObject.optString("notice_time");
		movementNoticeEntity.content = jsonObject.optString("notice_info");
		movementNoticeEntity.activity_id = jsonObject.optInt("activity_id");
		movementNoticeEntity.authName = jsonObject.optString("cust_name");
		movementNoticeEntity.notice_id = jsonObject.optString("notice_id");
		return movementNoticeEntity;
	}


	public class GetMovementsNoticesListInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		/**
		 * Created empty along with the result, so callers can call size() even when parsing
		 * stopped early.
		 */
		public ArrayList<NoticeEntity> arrayList = new ArrayList<NoticeEntity>();
	}
}
