/*
 * Asks the server to send an SMS code for registering (is_register 1) or for password recovery
 * (0), and parses the code, the msg texts and data.is_exist. A JSONException from a malformed body
 * is not caught. Missing fields leave 0 or null, so a reply without data looks like a number that
 * is not registered.
 */
package com.dalmerex.zongliao.invokeitems.login;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发送短信验证码(注册或找回密码)
 * 参数：mobile_phone、is_register(1 注册 / 0 找回密码)
 * 注册时 is_exist == 1 表示号码已注册,不发送验证码
 */
public class ResendCaptchaInvokeItem extends HttpInvokeItem {
	public ResendCaptchaResult getOutput() {
		return (ResendCaptchaResult) GetResultObject();
	}

	public ResendCaptchaInvokeItem(String phone, boolean is_register) {
		String part = "type=sendCaptcha&method=eliteall.login";

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("mobile_phone", phone);
		// The boolean is sent as "1" or "0"; the server tells the two flows apart only by this
		// value.
		mRequestParams.put("is_register", is_register ? "1" : "0");
		this.SetRequestParams(mRequestParams);
		this.SetMethod("POST");

		SetUrl(ZLConfiguration.getApiRootUrl() + part);
	}

	@Override
	protected Object DeserializeResult(String arg0) throws Exception {
		ResendCaptchaResult result = new ResendCaptchaResult();
		JSONObject JsonResult = new JSONObject(arg0);
		result.code = JsonResult.optInt("code");
		// message stays null when there is no msg object; a missing str or dialog reads as "".
		JSONObject msgJsonObject = JsonResult.optJSONObject("msg");
		if (msgJsonObject != null) {
			result.message = new ResultMessage();
			result.message.str = msgJsonObject.optString("str");
			result.message.dialog = msgJsonObject.optString("dialog");
		}
		JSONObject data = JsonResult.optJSONObject("data");
		if (data != null) {
			// is_exist stays 0 when data is absent, so only an explicit 1 marks the number as
			// taken.
			result.is_exist = data.optInt("is_exist");
		}
		return result;
	}

	public class ResendCaptchaResult {
		public int code;
		public int is_exist;
		public ResultMessage message;
	}
}
