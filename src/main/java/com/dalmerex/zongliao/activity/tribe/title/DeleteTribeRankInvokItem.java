/*
 * Builds the request that deletes a tribe rank title and parses the server's reply into a code, a
 * timestamp and a message, which callers read through getOutput. The constructor fills the
 * parameters and the URL; DeserializeResult runs on the response body.
 */
package com.dalmerex.zongliao.activity.tribe.title;

import android.text.TextUtils;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteTribeRankInvokItem  extends HttpInvokeItem{
	public class DeleteTribeRankInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
	}

	public DeleteTribeRankInvokItemResult getOutput()
	{
		return (DeleteTribeRankInvokItemResult) GetResultObject();
	}
	public DeleteTribeRankInvokItem(String to_cust_id,String rank_title,String tribe_id)
	{
		//deleteTribeRank 
		String pattern = "type=deleteTribeRank&method=eliteall.tribe";
		HashMap<String,String> mRequestParams = new HashMap<String,String>();
		// rank_title and to_cust_id are sent only when non-empty, so a call can name a title, a
		// member, or both; tribe_id is always put into the map.
		if(!TextUtils.isEmpty(rank_title))mRequestParams.put("rank_title",rank_title);
		mRequestParams.put("tribe_id",tribe_id);
		if(!TextUtils.isEmpty(to_cust_id))mRequestParams.put("to_cust_id",to_cust_id);
		SetRequestParams(mRequestParams);
		String url = ZLConfiguration.getApiRootUrl() + pattern ;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		DeleteTribeRankInvokItemResult result = new DeleteTribeRankInvokItemResult();

		// Invalid JSON leaves the result at its defaults (code 0, timeStamp 0, message null)
		// instead of throwing.
		try {
			JSONObject json = new JSONObject(responseBody);
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject msgJson = json.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			message.str = msgJson.optString("str");
			message.dialog = msgJson.optString("dialog");
			result.message = message;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
