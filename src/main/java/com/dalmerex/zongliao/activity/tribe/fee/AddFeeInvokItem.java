/*
 * Builds the request that adds one payment record and parses its JSON reply. The constructor
 * appends chat_id and pay_money to the query string after the API root URL. DeserializeResult
 * turns the body into an AddFeeInvokItemResult, and getOutput hands that back by casting the
 * stored result object.
 */
package com.dalmerex.zongliao.activity.tribe.fee;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFeeInvokItem extends HttpInvokeItem {

	public AddFeeInvokItem(String chat_id,String pay_money)
	{
		// Both values are concatenated as they are, with no URL encoding.
		String pattern = "type=addPaymentRecord&method=eliteall.tribe&chat_id="+chat_id+"&pay_money="+pay_money;
		String url = new StringBuilder(String.valueOf(ZLConfiguration.getApiRootUrl())).append(pattern).toString();
		this.SetUrl(url);
	}
		public AddFeeInvokItemResult getOutput()
		{
			return (AddFeeInvokItemResult) GetResultObject();
		}
		
		@Override
		protected Object DeserializeResult(String responseBody) throws Exception 
		{
			AddFeeInvokItemResult result=new AddFeeInvokItemResult();
			JSONObject json;
			try {
				json = new JSONObject(responseBody);
				// optInt gives 0 when "code" is missing, and callers treat that as a failure
				// because they need 2000.
				result.code=json.optInt("code");
				result.timeStamp=json.optLong("timestamp");
				JSONObject msgJson=json.optJSONObject("msg");
				ResultMessage message=new ResultMessage();
				message.str=msgJson.optString("str");
				message.dialog=msgJson.optString("dialog");
				result.message=message;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		public class AddFeeInvokItemResult {
			public long timeStamp;
			public ResultMessage message;
			public int code;
		}
}
