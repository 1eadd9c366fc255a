/*
 * Deletes a group chat. The constructor puts the chat id into a query string of type and method,
 * prefixes the configured API root and sets that as the URL. The reply is turned into a
 * DeleteGroupResult holding code, message and timestamp, which getOutput returns by casting the
 * stored result object.
 */
package com.dalmerex.zongliao.invokeitems.talk;

import android.common.UrlUtility;

import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.HttpInvokeResult;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @todo 删除群
 *
 */
public class DeleteGroupInvokeItem extends BaseHttpInvokeItem{
	
	@Override
	public DeleteGroupResult getOutput() {
		return (DeleteGroupResult) this.GetResultObject();
	}
	
	public DeleteGroupInvokeItem(String chat_id) {
		// The {0} placeholder is the slot that UrlUtility.format fills from chat_id.
		String urlFormat = "type=deleteChat&method=eliteall.chat&chat_id={0}" ;
		String url = UrlUtility.format(urlFormat, chat_id);
		url = ZLConfiguration.getApiRootUrl() + url;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		
		DeleteGroupResult result = new DeleteGroupResult();
		
		// A body that is not valid JSON is only printed, and the caller still gets a result with
		// code and timestamp left at zero and no message.
		try {
			JSONObject obj = new JSONObject(responseBody);
			result.code = obj.optInt("code");
			JSONObject object = obj.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			message.str = object.optString("str");
			message.dialog = object.optString("dialog");
			result.message = message;
			result.timeStamp = obj.optLong("timestamp");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}


	public class DeleteGroupResult extends HttpInvokeResult{
		public int code;
		
		public ResultMessage message;
		
		public long timeStamp;
	}

}
