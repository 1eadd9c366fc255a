/*
 * Fetches one page of activities and parses the reply into a list of Movement objects. The
 * constructor picks one of three server list methods from type and sends the page number as a
 * request parameter. DeserializeResult reads the code, timestamp and msg envelope, then passes
 * each element of the data array to DeserializeMovement. getOutput returns the parsed result.
 */
package com.dalmerex.zongliao.invokeitems.movement;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.Movement;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMovementsInvokItem extends HttpInvokeItem {

	/**
	 * arrayList stays empty when data is missing or is not a JSON array; otherwise it holds one
	 * entry per element, in server order.
	 */
	public class GetMovementsInvokItemResult {
		public ResultMessage message;
		public long timeStamp;
		public int code;

		public ArrayList<Movement> arrayList = new ArrayList<Movement>();
	}
	
	/**
	 * Any type other than 1 or 2, for example 0 or 3, falls to the all-activities method. The page
	 * number is sent as its decimal string, so page 2 becomes "2".
	 */
	public GetMovementsInvokItem(int page, int type) {		
		/**
		 * 活动class的方法,带page参数
		 * type为1: 获取当前登录用户发起的活动列表
		 * type为2: 获取当前登录用户所参与的活动列表
		 * 其他: 获取所有活动列表
		 */
		String pattern = "";
		if (type == 1) {
			pattern = "type=getCreateActivityList&method=eliteall.activity";
		} else if (type == 2) {
			pattern = "type=getJoinActivityList&method=eliteall.activity";
		} else {
			pattern = "type=getAllActivityList&method=eliteall.activity";
		}
		
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("page", page + "");
		SetRequestParams(mRequestParams);
		String url = ZLConfiguration.getApiRootUrl() + pattern;
		SetUrl(url);
	}

	public GetMovementsInvokItemResult getOutput() {
		// The cast only succeeds if the held result object is the one built by DeserializeResult.
		return (GetMovementsInvokItemResult) this.GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		GetMovementsInvokItemResult object = new GetMovementsInvokItemResult();

		try {
			JSONObject json = new JSONObject(responseBody);
			
			object.code = json.optInt("code");
			object.timeStamp = json.optLong("timestamp");

			JSONObject msg = json.optJSONObject("msg");
			ResultMessage item = new ResultMessage();
			// A reply without msg throws NullPointerException here, which escapes the
			// JSONException handler.
			item.str = msg.optString("str");
			item.dialog = msg.optString("dialog");
			object.message = item;

			JSONArray arr = json.optJSONArray("data");
			if (arr != null) {
				int len = arr.length();
				for (int i = 0; i < len; i++) {					
					// An element that is not an object yields null from optJSONObject, and
					// DeserializeMovement then throws NullPointerException.
					object.arrayList.add(DeserializeMovement(arr.optJSONObject(i)));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}
	
	/**
	 * 解析活动
	 * @param json
	 * @return
	 */
	private Movement DeserializeMovement(JSONObject json) {
		// activity_info is required: activity_id, title and join_time all read from it without a
		// null check.
		JSONObject activityInfoJsonObject = json.optJSONObject("activity_info");
		
		JSONObject chatIndexJsonObject = json.optJSONObject("chat_index");

		Movement movement = new Movement();
		
		// Here chat_id comes from chat_index, whereas the detail request reads it from
		// activity_info. If chat_index is absent, the field keeps Movement's own value.
		if (chatIndexJsonObject != null) {
			
			movement.chat_id = chatIndexJsonObject.optString("chat_id");
		
		}
		
		// 活动ID
		movement.activity_id = activityInfoJsonObject.optInt("activity_id");
		
		// 活动标题
		movement.title = activityInfoJsonObject.optString("title");
		
		// 活动封面
		movement.pic_url_b = json.optString("pic_url_b");
		
		// 原图
		movement.pic_url_o = json.optString("pic_url_o");				
		
		// 活动时间
		movement.join_time = activityInfoJsonObject.optString("activity_start");
		
		// Unlike the cover URLs, which become empty strings when missing, distance is assigned
		// only when the key exists.
		if (json.has("distance")) {
			// 距离
			movement.distance = json.optString("distance");
		}
		
		return movement;
	}
}
