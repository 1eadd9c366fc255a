/*
 * Requests the member list of one activity and turns the reply into RadarEntity objects. The
 * constructor formats the activity id into a fixed-page query on the API root URL.
 * DeserializeResult reads code, timestamp and msg, then maps each element of the "data" array to
 * an entity through desRadarEntity. getOutput returns the filled
 * GetActivityMemberListInvokeItemResult.
 */
package com.dalmerex.zongliao.activity.movement;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.activity.radar.RadarEntity;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取活动成员列表
 *
 */
public class GetActivityMemberListInvokeItem extends HttpInvokeItem {

	public GetActivityMemberListInvokeItemResult getOutput() {
		return (GetActivityMemberListInvokeItemResult) super.GetResultObject();
	}
	
	/**
	 * 构造
	 */
	public GetActivityMemberListInvokeItem(String activity_id) {

		// Fixed to page 1 with page_size 100, so at most the first 100 members are asked for.
		String sUrlPattern = "type=getActivityMemberList&method=eliteall.activity&page=1&page_size=100&activity_id=%s";
		String sUrl = String.format(sUrlPattern, activity_id);
		
		// 设置URL
		SetUrl(ZLConfiguration.getApiRootUrl() + sUrl);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		
		GetActivityMemberListInvokeItemResult result = new GetActivityMemberListInvokeItemResult();
		// JSONException is not caught here, so a malformed body propagates out through the throws
		// clause.
		final JSONObject jsonObject = new JSONObject(responseBody);

		result.code = jsonObject.optInt("code");
		result.timeStamp = jsonObject.optLong("timestamp");
		JSONObject msgObj = jsonObject.optJSONObject("msg");
		ResultMessage msg = new ResultMessage();
		msg.str = msgObj.optString("str");
		msg.dialog = msgObj.optString("dialog");
		result.message = msg;
		
		JSONArray dataArray = jsonObject.optJSONArray("data");
		// A missing or non-array "data" returns the result with an empty list, since mArrayList
		// starts empty.
		if(dataArray == null){
			return result;
		}
		int size = dataArray.length();
		for(int i=0; i<size; i++){
			result.mArrayList.add(desRadarEntity(dataArray.optJSONObject(i))); 						//添加成员
		}
		
		return result;
	}
	
	/**
	 * 解析成员信息
	 * @param json
	 * @return
	 */
	private RadarEntity desRadarEntity(JSONObject json){
		RadarEntity entity = new RadarEntity();
		// A null element still yields a RadarEntity with default fields, so the list size always
		// equals the array length.
		if(json != null){
			// optInt gives 0 for a missing or non-numeric cust_id, and optString gives an empty
			// string for a missing cust_name.
			entity.setId(json.optInt("cust_id"));
			entity.setName(json.optString("cust_name"));
		}
		return entity;
	}
	
	public class GetActivityMemberListInvokeItemResult
	{
		public int code;
		public long timeStamp;
		public ResultMessage message;
		/**
		 * Created empty with the result, so callers never receive a null list.
		 */
		public ArrayList<RadarEntity> mArrayList= new ArrayList<RadarEntity>();
	}
}
