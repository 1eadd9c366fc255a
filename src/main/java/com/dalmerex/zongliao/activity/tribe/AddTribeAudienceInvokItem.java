/*
 * Builds the request that adds a customer to a tribe's audience list and parses the reply. Both
 * ids go straight into the query string, and there is no parameter map. DeserializeResult fills a
 * code, timestamp and message result, which getOutput exposes after the request finishes.
 */
package com.dalmerex.zongliao.activity.tribe;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTribeAudienceInvokItem extends HttpInvokeItem {
	
	public AddTribeAudienceInvokItemResult getOutput() {
		return (AddTribeAudienceInvokItemResult) GetResultObject();
	}
	
	public AddTribeAudienceInvokItem(String receive_cust_id,String tribal_id
	) {
		
		// Ids are appended as given, with no URL encoding, so they are expected to be plain values
		// such as digits.
		String pattern = "type=addTribeAudience&method=eliteall.tribe&receive_cust_id="+receive_cust_id
				+ "&tribe_id="+tribal_id
				;
		
		
		final String url = ZLConfiguration.getApiRootUrl() + pattern;
		SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		AddTribeAudienceInvokItemResult mResultInvokItemResult = new AddTribeAudienceInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			mResultInvokItemResult.code = jsonObject.optInt("code");
			mResultInvokItemResult.timeStamp = jsonObject
			        .optLong("timestamp");
			JSONObject msg = jsonObject.optJSONObject("msg");
			ResultMessage mResultMessage = new ResultMessage();
			mResultMessage.str = msg.optString("str");
			mResultMessage.dialog = msg.optString("dialog");
			mResultInvokItemResult.message = mResultMessage;
			jsonObject.optJSONObject("data");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return mResultInvokItemResult;
	}
	
	public class AddTribeAudienceInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
	}
	
}
