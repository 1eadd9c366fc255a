/*
 * Requests the activities of one tribe and parses them into a list of Movement entries for the
 * management screen. The constructor appends the tribe id to the API root URL, with no paging
 * parameters. DeserializeResult reads the code, timestamp and msg envelope, then maps each data
 * element through desMovement into the result list. getOutput returns that list to
 * TribalMovementManagerActivity.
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

public class GetTribeMovementListInvokItem extends HttpInvokeItem {
	public GetTribeMovementListInvokItemResult getOutput() {
		return (GetTribeMovementListInvokItemResult) GetResultObject();
	}

	// type=getTribeActivityList&method=eliteall.tribe&tribe_id=部落编号
	public GetTribeMovementListInvokItem(String tribal_id) {
		String apiPart = "type=getTribeActivityList&method=eliteall.tribe&tribe_id="
				+ tribal_id;
		String real_url = ZLConfiguration.getApiRootUrl() + apiPart;
		SetUrl(real_url);
	}

	@Override
	protected Object DeserializeResult(String content) throws Exception {
		GetTribeMovementListInvokItemResult result = new GetTribeMovementListInvokItemResult();
		try {
			JSONObject obj = new JSONObject(content);
			result.code = obj.optInt("code");
			result.timeStamp = obj.optLong("timestamp");

			JSONObject msg = obj.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			message.str = msg.optString("str");
			message.dialog = msg.optString("dialog");
			result.message = message;

			// A missing or non-array data field leaves the list empty. A parse error caught below
			// also returns whatever was filled in up to that point.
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
	 * Reads the start, end and registration-end dates as raw strings, plus pic_url_o, which
	 * TribalMovementAdapter displays. pic_url_b is not read here, unlike the apply-list parser.
	 */
	private Movement desMovement(JSONObject obj) {
		Movement movement = new Movement();
		movement.activity_id = obj.optInt("activity_id");
		movement.title = obj.optString("title");
		movement.registration_end = obj.optString("registration_end");
		movement.activity_end = obj.optString("activity_end");
		movement.activity_start = obj.optString("activity_start");
		movement.pic_url_o = obj.optString("pic_url_o");
		return movement;
	}

	public class GetTribeMovementListInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		public ArrayList<Movement> mArrayList = new ArrayList<Movement>();
	}
}
