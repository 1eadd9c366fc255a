/*
 * Sends the current user's request to join an activity and parses the reply. The constructor
 * formats the activity id into a query and appends it to the API root URL. DeserializeResult
 * copies the code, timestamp and msg fields into an ApplyJoinMovementInvokItemResult, which
 * getOutput returns.
 */
package com.dalmerex.zongliao.activity.movement;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请加入活动
 *
 */
public class ApplyJoinMovementInvokItem extends HttpInvokeItem {

	public ApplyJoinMovementInvokItemResult getOutput() {
		return (ApplyJoinMovementInvokItemResult) super.GetResultObject();
	}
	
	/**
	 * 构造
	 */
	public ApplyJoinMovementInvokItem(String activity_id) {

		String sUrlPattern = "type=applyJoin&method=eliteall.activity&activity_id=%s";
		// E.g. activity_id "12" gives "type=applyJoin&method=eliteall.activity&activity_id=12".
		String sUrl = String.format(sUrlPattern, activity_id);
		
		// 设置URL
		SetUrl(ZLConfiguration.getApiRootUrl() + sUrl);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		
		ApplyJoinMovementInvokItemResult result = new ApplyJoinMovementInvokItemResult();
		// Malformed JSON is caught and logged, and the result comes back with default fields for
		// whatever was not read.
		try {
			final JSONObject jsonObject = new JSONObject(responseBody);

			result.code = jsonObject.optInt("code");
			result.timeStamp = jsonObject.optLong("timestamp");
			JSONObject msgObj = jsonObject.optJSONObject("msg");
			ResultMessage msg = new ResultMessage();
			msg.str = msgObj.optString("str");
			msg.dialog = msgObj.optString("dialog");
			result.message = msg;
			
			JSONObject dataJson = jsonObject.optJSONObject("data");
			if(dataJson != null)
			{
				
				return result;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public class ApplyJoinMovementInvokItemResult
	{
		/**
		 * optInt gives 0 when "code" is absent or not numeric.
		 */
		public int code;
		public long timeStamp;
		public ResultMessage message;
	}
}
