/*
 * Requests the pending activity applications of one tribe and parses them into a list of Movement
 * entries. The constructor fixes the query to the first page with up to 100 entries.
 * DeserializeResult reads the code, timestamp and msg envelope, then maps each element of the data
 * array through desMovement into the result's list, which getOutput returns.
 * TribalMovementApplyListActivity passes that list to TribalMovementApplyAdapter.
 */
package com.dalmerex.zongliao.activity.tribe.movement;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.Movement;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTribeMovementApplyListInvokItem extends HttpInvokeItem {
	public GetTribeMovementApplyListInvokItemResult getOutput() {
		return (GetTribeMovementApplyListInvokItemResult) GetResultObject();
	}

	// type=getTribeActivityApplyList&method=eliteall.tribe&tribe_id=部落编号&page=页码&page_size=页面显示数量
	public GetTribeMovementApplyListInvokItem(String tribal_id) {
		// Paging is fixed: only page 1 with page_size 100 is requested, so applications past the
		// first 100 are not fetched by this item.
		String apiPart = "type=getTribeActivityApplyList&method=eliteall.tribe&tribe_id="
				+ tribal_id + "&page=1&page_size=100";
		String real_url = ZLConfiguration.getApiRootUrl() + apiPart;
		SetUrl(real_url);
	}

	@Override
	protected Object DeserializeResult(String content) throws Exception {
		GetTribeMovementApplyListInvokItemResult result = new GetTribeMovementApplyListInvokItemResult();
		try {
			JSONObject obj = new JSONObject(content);
			result.code = obj.optInt("code");
			result.timeStamp = obj.optLong("timestamp");

			JSONObject msg = obj.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			message.str = msg.optString("str");
			message.dialog = msg.optString("dialog");
			result.message = message;

			// optJSONArray gives null when data is absent or is not an array. The list then stays
			// empty rather than null, so an adapter can use it directly.
			JSONArray arr = obj.optJSONArray("data");
			if (arr != null) {
				int size = arr.length();
				for (int i = 0; i < size; i++) {
					Movement t = desMovement(arr.optJSONObject(i));
					result.mArrayList.add(t);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Copies only the fields the apply rows show: the id, title, pic_url_b picture URL and
	 * registration end. isThrough is not set here. The id is read with optInt, so a missing
	 * activity_id becomes 0.
	 */
	private Movement desMovement(JSONObject obj) {
		Movement movement = new Movement();
		movement.activity_id = obj.optInt("activity_id");
		movement.title = obj.optString("title");
		movement.pic_url_b = obj.optString("pic_url_b");
		movement.registration_end = obj.optString("registration_end");
		return movement;
	}

	public class GetTribeMovementApplyListInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		public ArrayList<Movement> mArrayList = new ArrayList<Movement>();
	}
}
