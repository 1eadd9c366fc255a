/*
 * Builds the request that adds a customer to a tribe's member list and parses the reply. The URL
 * is built like the audience request but uses a different "type" value. The parsed code, timestamp
 * and message are read back through getOutput after the request has run.
 */
package com.dalmerex.zongliao.activity.tribe;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTribeCustsInvokItem extends HttpInvokeItem {
	
	public AddTribeCustsInvokItemResult getOutput() {
		return (AddTribeCustsInvokItemResult) GetResultObject();
	}
	
	public AddTribeCustsInvokItem(String receive_cust_id,String tribal_id
	) {
		
		// receive_cust_id and tribe_id are concatenated verbatim into the query string, so a null
		// argument becomes the text "null".
		String pattern = "type=addTribeCusts&method=eliteall.tribe&receive_cust_id="+receive_cust_id
				+ "&tribe_id="+tribal_id
				;
		
		
		final String url = ZLConfiguration.getApiRootUrl() + pattern;
		SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		AddTribeCustsInvokItemResult mResultInvokItemResult = new AddTribeCustsInvokItemResult();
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
	
	public class AddTribeCustsInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
	}
	
}
