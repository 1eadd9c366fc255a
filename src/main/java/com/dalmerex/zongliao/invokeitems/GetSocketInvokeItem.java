/*
 * Asks the API for a chat server address. The constructor sends the stored token, cust_id and
 * display_id from PushServiceShareData, with type and method fixed in the URL. The reply's data
 * object is read into ip, port and an auth key.
 */
package com.dalmerex.zongliao.invokeitems;

import android.util.Log;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.PushServiceShareData;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSocketInvokeItem extends HttpInvokeItem {

	public GetSocketResult getOutput() {
		return (GetSocketResult) GetResultObject();
	}

	public GetSocketInvokeItem() {
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		// Concatenated directly onto the root URL; no separator is added.
		String pattern="type=getChatServer&method=eliteall.chat";
		// The credentials are read once, at construction, so a token that changes later does not
		// reach this instance.
		mRequestParams.put("token", PushServiceShareData.getInstance()
				.getToken());
		mRequestParams.put("cust_id", PushServiceShareData.getInstance()
				.getCustId());
		mRequestParams
				.put("display_id", PushServiceShareData.getInstance().getDisplayId());
		SetRequestParams(mRequestParams);
		SetUrl(ZLConfiguration.getApiRootUrl()+pattern);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetSocketResult result = new GetSocketResult();
		// Parse errors are caught and the result is returned anyway, never null; on an unparseable
		// body, code is 0 and message is null.
		try {
			JSONObject json = new JSONObject(responseBody);
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject msgJson = json.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			if(msgJson!=null){
				message.str=msgJson.optString("str");
				message.dialog=msgJson.optString("dialog");
			}
			result.message=message;
			JSONObject jo = json.optJSONObject("data");
			if(jo!=null){
				result.ip=jo.optString("ip");
				result.port=jo.optInt("port");
				// Unlike the opt calls, getString throws when auth is missing. Control jumps to
				// the catch with ip and port already set and key still null.
				result.key=jo.getString("auth");
				Log.e("result", "ip:"+result.ip+"port"+result.port);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class GetSocketResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		public String ip;
		public int port;
		public String key;
	}
}
