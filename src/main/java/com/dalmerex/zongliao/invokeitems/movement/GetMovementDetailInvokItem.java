/*
 * Fetches the details of one activity and turns the JSON reply into a
 * GetMovementDetailInvokItemResult. The constructor sends the activity id as a request parameter.
 * DeserializeResult first reads the shared envelope: code, timestamp and msg. It then reads the
 * optional data object, which holds join_identity, the chat info in chat_index and the activity
 * info. That last part is passed to DeserializeMovement to fill a Movement. getOutput hands the
 * parsed result back to callers.
 */
package com.dalmerex.zongliao.invokeitems.movement;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.Movement;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMovementDetailInvokItem extends HttpInvokeItem {

	public class GetMovementDetailInvokItemResult {
		public ResultMessage message;
		public long timeStamp;
		public int code;

		// 用户加入该活动的身份
		public int join_identity = -1;
		
		/**
		 * Replaced by the parsed movement only when the reply has a data object; otherwise this
		 * blank instance is what callers see.
		 */
		public Movement movement = new Movement();
		
		/**
		 * Filled from data.chat_index as an int; it stays 0, and name stays null, when that object
		 * is absent. This differs from movement.chat_id, which is read as a string from
		 * activity_info.
		 */
		public int chat_id = 0;
		public String name;
	}
	
	/**
	 * The id travels as the activity_id request parameter, while the query string that picks the
	 * server method is appended to the configured API root.
	 */
	public GetMovementDetailInvokItem(String movementId) {		
		String pattern = "type=getActivityDetail&method=eliteall.activity";

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("activity_id", movementId);
		SetRequestParams(mRequestParams);
		String url = ZLConfiguration.getApiRootUrl() + pattern;
		SetUrl(url);
	}

	public GetMovementDetailInvokItemResult getOutput() {
		// The cast only succeeds if the held result object is the one built by DeserializeResult.
		return (GetMovementDetailInvokItemResult) this.GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		// If the body is not valid JSON, the JSONException is printed and this object is returned
		// as is: code 0, timeStamp 0, message null.
		GetMovementDetailInvokItemResult object = new GetMovementDetailInvokItemResult();

		try {
			JSONObject json = new JSONObject(responseBody);
			
			object.code = json.optInt("code");
			object.timeStamp = json.optLong("timestamp");

			JSONObject msg = json.optJSONObject("msg");
			ResultMessage item = new ResultMessage();
			// msg must be present; a missing one throws NullPointerException, which the
			// JSONException handler below does not catch.
			item.str = msg.optString("str");
			item.dialog = msg.optString("dialog");
			object.message = item;

			JSONObject dataJsonObject = json.optJSONObject("data");
			if (dataJsonObject != null) {
				// 用户加入该活动的身份
				if (dataJsonObject.has("join_identity")) {
					// The has() check keeps -1 when the key is missing, because optInt would turn
					// a missing key into 0.
					object.join_identity = dataJsonObject.optInt("join_identity");
				}
				
				// 活动的聊天信息
				try {
					// Any exception here is swallowed, so a malformed chat_index never stops the
					// movement from being parsed.
					JSONObject chatJsonObject = dataJsonObject.optJSONObject("chat_index");
					if (chatJsonObject != null) {
						object.chat_id = chatJsonObject.optInt("chat_id");
						object.name = chatJsonObject.optString("name");
					}
				} catch (Exception e) {
					
				}
				

				// 活动信息
				object.movement = DeserializeMovement(dataJsonObject);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}
	
	
	/**
	 * 解析活动详情
	 * @param json
	 * @return
	 */
	private Movement DeserializeMovement(JSONObject json) {
		// Every activity field below dereferences activity_info, so a data object without it
		// throws NullPointerException out of DeserializeResult.
		JSONObject activityInfoJsonObject = json.optJSONObject("activity_info");

		Movement movement = new Movement();
		
		JSONObject jsonObject = null;
		// 所属部落
		try {
			jsonObject = json.optJSONObject("belong_tribe");
		} catch (Exception e) {
		}
		
		if (jsonObject != null) {
			movement.beLongTribeName = jsonObject.optString("tribe_name");
		}
		
		// 活动ID
		movement.activity_id = activityInfoJsonObject.optInt("activity_id");
		
		// 活动标题
		movement.title = activityInfoJsonObject.optString("title");
		
		// 活动封面
		movement.pic_url_b = json.optString("pic_url_b");
		movement.chat_id = activityInfoJsonObject.optString("chat_id");
		movement.is_check = activityInfoJsonObject.optInt("is_check");
		movement.last_change_time = activityInfoJsonObject.optString("last_change_time");
		movement.cust_id = activityInfoJsonObject.optString("cust_id");
		movement.registration_end = activityInfoJsonObject.optString("registration_end");
		movement.activity_start = activityInfoJsonObject.optString("activity_start");
		movement.activity_end = activityInfoJsonObject.optString("activity_end");
		movement.activity_money = activityInfoJsonObject.optString("activity_money");
		movement.all_join = activityInfoJsonObject.optString("all_join");
		movement.join_number = activityInfoJsonObject.optString("join_number");
		movement.content = activityInfoJsonObject.optString("content");
		// 活动举办地点
		movement.activity_address = activityInfoJsonObject.optString("activity_address");
		movement.visible_type_id = activityInfoJsonObject.optString("visible_type_id");
		movement.add_time = activityInfoJsonObject.optString("add_time");
		movement.check_time = activityInfoJsonObject.optString("check_time");			
		
		// Image URLs and distance come from the data object itself, not from activity_info. The
		// original and thumbnail URLs are set only when their keys exist, leaving Movement's own
		// values otherwise.
		if (json.has("pic_url_o")) {
			// 原图
			movement.pic_url_o = json.optString("pic_url_o");
		}
		
		if (json.has("pic_url_s")) {
			// 缩略图
			movement.pic_url_s = json.optString("pic_url_s");
		}
		
		// A missing distance becomes the empty string, not null.
		movement.distance = json.optString("distance");
		
		return movement;
	}
	
	
}
