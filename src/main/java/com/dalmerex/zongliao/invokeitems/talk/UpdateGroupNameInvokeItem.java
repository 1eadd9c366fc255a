/*
 * Renames a group chat. Type and method go in the URL after the API root, while the chat id and
 * new name go into the parameter map of a POST. The JSON reply becomes an
 * UpdateGroupNameInvokeItemResult that getOutput returns by cast.
 */
package com.dalmerex.zongliao.invokeitems.talk;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @todo 变更群名称
 *
 */
public class UpdateGroupNameInvokeItem extends HttpInvokeItem{
	
	public UpdateGroupNameInvokeItemResult getOutput() {
		return (UpdateGroupNameInvokeItemResult) this.GetResultObject();
	}
	
	public UpdateGroupNameInvokeItem(String chat_id,String name) {
		String urlFormat = "type=setChatName&method=eliteall.chat" ;
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chat_id", chat_id);
		mRequestParams.put("name", name);
		SetRequestParams(mRequestParams);
		this.SetMethod("POST");
		// The URL carries only type and method, so the chat id and name reach the request solely
		// through the parameter map set above.
		String url = ZLConfiguration.getApiRootUrl() + urlFormat;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {

		UpdateGroupNameInvokeItemResult result = new UpdateGroupNameInvokeItemResult();
		
		// Invalid JSON is only printed, and the caller still gets a result with code and timestamp
		// left at zero.
		try {
			JSONObject obj = new JSONObject(responseBody);
			result.code = obj.optInt("code");
			
			result.timeStamp = obj.optLong("timestamp");
			
			JSONObject object = obj.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			message.str = object.optString("str");
			message.dialog = object.optString("dialog");
			result.message = message;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return result;
	}


	public class UpdateGroupNameInvokeItemResult{
		
		public int code;
		
		public ResultMessage message;
		
		public long timeStamp;
	}

}
