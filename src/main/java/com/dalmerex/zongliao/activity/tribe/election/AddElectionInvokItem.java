/*
 * Builds the addTribeElection request from the form values and turns the server's JSON reply into
 * a result holding a code, a message and a timestamp. The constructor fills the parameter map and
 * sets the URL. Callers queue the item with HttpTextAsyncTask and read the parsed reply through
 * getOutput, which casts the stored result object to this result type.
 */
package com.dalmerex.zongliao.activity.tribe.election;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for addTribeElection. ispublic is always sent as "0", and the candidate string goes out
 * as cust_ids, with each candidate's declaration as the JSON array candidate_info.
 */
public class AddElectionInvokItem extends HttpInvokeItem
{
	public class AddElectionInvokItemResult
	{
		public int code;
		public ResultMessage message;
		public long timeStamp;
	}

	
	public AddElectionInvokItemResult getOutput()
	{
		return (AddElectionInvokItemResult) this.GetResultObject();
	}


	public AddElectionInvokItem(String chat_id,String tribe_id,String election_name,String election_end,String election_rules,String radio_or_multiple,String candidate_info,String declarations)
	{
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		String pattern = "type=addTribeElection&method=eliteall.tribe";
		mRequestParams.put("chat_id", chat_id);
		mRequestParams.put("ispublic", 0+"");
		mRequestParams.put("tribe_id", tribe_id);
		mRequestParams.put("election_name", election_name);
		mRequestParams.put("election_end", election_end);
		mRequestParams.put("election_rules", election_rules);
		mRequestParams.put("radio_or_multiple", radio_or_multiple);
		mRequestParams.put("cust_ids", candidate_info);
		mRequestParams.put("candidate_info", declarations);
		
		this.SetRequestParams(mRequestParams);
		// The URL is the configured API root with the type and method query appended; the other
		// values travel in the parameter map.
		String url = ZLConfiguration.getApiRootUrl()+pattern;
		this.SetUrl(url);
	}


	@Override
	protected Object DeserializeResult(String responseBody) throws Exception
	{
		AddElectionInvokItemResult result = new AddElectionInvokItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			// optInt gives 0 when code is missing, so such a reply never matches the 2000 that
			// callers test for.
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject msgJson = json.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			// optString yields an empty string for a missing str or dialog.
			message.str = msgJson.optString("str");
			message.dialog = msgJson.optString("dialog");
			result.message = message;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
