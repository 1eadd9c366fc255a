/*
 * Asks the server to change the login password by sending the old, new and confirmation values as
 * request parameters to the eliteall.login method. The reply is reduced to code, timestamp and the
 * msg text and dialog, which getOutput returns after casting.
 */
package com.dalmerex.zongliao.invokeitems.person;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改密码
 * 参数：old_password、new_password、confirm_password
 * 返回提示信息 
 */
public class UpdatePwdInvokItem extends HttpInvokeItem {
	public UpdatePwdInvokItemResult getOutput() {
		return (UpdatePwdInvokItemResult) GetResultObject();
	}
	/**
	 * 参数：old_password、new_password、confirm_password
	 * @param old_password
	 * @param new_password
	 * @param confirm_password
	 */
	public UpdatePwdInvokItem(String old_password,String new_password,String confirm_password) {

		String part = "type=modifyPassword&method=eliteall.login";
		
		// All three values are sent as given; nothing here compares new_password with
		// confirm_password.
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("old_password", old_password);
		mRequestParams.put("new_password", new_password);
		mRequestParams.put("confirm_password", confirm_password);
		
		// No SetMethod call follows, unlike UpdateInfoInvokItem, so the request method is whatever
		// HttpInvokeItem uses by default.
		this.SetRequestParams(mRequestParams);
		
		String url = ZLConfiguration.getApiRootUrl() + part;

		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String arg0) throws Exception {
		UpdatePwdInvokItemResult result = new UpdatePwdInvokItemResult();
		JSONObject JsonResult = new JSONObject(arg0);
		// optInt and optLong give 0 when code or timestamp is absent.
		result.code = JsonResult.optInt("code");
		result.timeStamp = JsonResult.optLong("timestamp");

		JSONObject msgJsonObject = JsonResult.optJSONObject("msg");

		ResultMessage resultMessage = new ResultMessage();
		resultMessage.str = msgJsonObject.optString("str");
		resultMessage.dialog = msgJsonObject.optString("dialog");

		result.message = resultMessage;
		return result;
	}

	/**
	 * Carries only status fields; message is null until DeserializeResult assigns it.
	 */
	public class UpdatePwdInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;

		public UpdatePwdInvokItemResult() {

		}
	}

}
