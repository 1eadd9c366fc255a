/*
 * Sends the request that accepts a member into an activity and parses the server's reply. The
 * constructor formats the activity id and the customer id into a query and appends it to the API
 * root URL. DeserializeResult reads the reply's code, timestamp and msg object into an
 * AcceptJoinMovementInvokItemResult, which getOutput returns.
 */
package com.dalmerex.zongliao.activity.movement;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接受加入活动
 *
 */
public class AcceptJoinMovementInvokItem extends HttpInvokeItem {

	public AcceptJoinMovementInvokItemResult getOutput() {
		return (AcceptJoinMovementInvokItemResult) super.GetResultObject();
	}
	
	/**
	 * 构造
	 */
	public AcceptJoinMovementInvokItem(String activity_id, String to_cust_id) {

		String sUrlPattern = "type=acceptJoin&method=eliteall.activity&activity_id=%s" 
				 + "&to_cust_id=%s" ;
		// Values go in as given; e.g. "12" and "34" give "...activity_id=12&to_cust_id=34".
		String sUrl = String.format(sUrlPattern, activity_id, to_cust_id);
		
		// 设置URL
		SetUrl(ZLConfiguration.getApiRootUrl() + sUrl);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		
		AcceptJoinMovementInvokItemResult result = new AcceptJoinMovementInvokItemResult();
		// Malformed JSON is caught and logged, and the result comes back holding only what was set
		// before the error; code stays 0 if the body failed to parse at all.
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
	
	public class AcceptJoinMovementInvokItemResult
	{
		/**
		 * optInt and optLong give 0 when a key is absent, so a missing code reads as 0.
		 */
		public int code;
		public long timeStamp;
		public ResultMessage message;
	}
}
