/*
 * Posts a phone number, an SMS code and a new password, then reads the reply's code and msg text.
 * Unlike the list requests, a JSONException is not caught here, so a malformed reply throws out of
 * DeserializeResult.
 */
package com.dalmerex.zongliao.invokeitems.login;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 找回密码(短信验证码)
 * 参数：mobile_phone、phone_validate_code、new_password
 */
public class ForgetPwdInvokeItem extends HttpInvokeItem {
	public ForgetPwdInvokeItemResult getOutput() {
		return (ForgetPwdInvokeItemResult) GetResultObject();
	}

	public ForgetPwdInvokeItem(String mobile_phone, String code, String new_password) {
		String part = "type=forgetPassword&method=eliteall.login";

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("mobile_phone", mobile_phone);
		mRequestParams.put("phone_validate_code", code);
		mRequestParams.put("new_password", new_password);
		this.SetRequestParams(mRequestParams);
		// POST keeps the new password out of the URL query string.
		this.SetMethod("POST");

		SetUrl(ZLConfiguration.getApiRootUrl() + part);
	}

	@Override
	protected Object DeserializeResult(String arg0) throws Exception {
		ForgetPwdInvokeItemResult result = new ForgetPwdInvokeItemResult();
		// A body that is not JSON throws here, and no result object is returned.
		JSONObject JsonResult = new JSONObject(arg0);
		result.code = JsonResult.optInt("code");
		JSONObject msgJsonObject = JsonResult.optJSONObject("msg");
		// message stays null when the reply has no msg object. Missing str or dialog keys read as
		// "", since optString returns "".
		if (msgJsonObject != null) {
			result.message = new ResultMessage();
			result.message.str = msgJsonObject.optString("str");
			result.message.dialog = msgJsonObject.optString("dialog");
		}
		return result;
	}

	public class ForgetPwdInvokeItemResult {
		public int code;
		public ResultMessage message;
	}
}
