/*
 * Asks the server to delete one favorite, identified by its favorite_id, and parses the status
 * reply. The id is sent as a string parameter. The fixed query pattern is appended to the API root
 * URL.
 */
package com.dalmerex.zongliao.invokeitems.collect;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCollectInvokeItem extends HttpInvokeItem
{

	public DeleteCollectInvokeItemResult getOutput()
	{
		return (DeleteCollectInvokeItemResult) this.GetResultObject();
	}

	public DeleteCollectInvokeItem(int favorite_id)
	{
		String pattern = "type=deleteFavorite&method=eliteall.favorite";

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		// An int id of 7 is sent as the string "7".
		mRequestParams.put("favorite_id", favorite_id +"");
		this.SetRequestParams(mRequestParams);

		this.SetUrl(ZLConfiguration.getApiRootUrl()+pattern);
	}

	@Override
	protected Object DeserializeResult(String resultString) throws Exception
	{
		DeleteCollectInvokeItemResult result = new DeleteCollectInvokeItemResult();
		try
		{
			// Malformed JSON leaves the result with code 0, timestamp 0 and a null message.
			JSONObject json = new JSONObject(resultString);
			result.code = json.optInt("code");
			result.timeStamp=json.optLong("timestamp");
			JSONObject json_msg = json.optJSONObject("msg");
			ResultMessage msg = new ResultMessage();
			// This assumes a "msg" object is present, because a null json_msg throws an exception
			// that this catch does not handle.
			msg.str = json_msg.optString("str");
			msg.dialog = json_msg.optString("dialog");
			result.message = msg;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public class DeleteCollectInvokeItemResult
	{
		public int code;
		public ResultMessage message;
		public long timeStamp;
	}
}
