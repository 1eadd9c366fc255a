/*
 * Posts the registration fields and reads the code, the msg texts and data.is_exist from the
 * reply. A JSONException from a malformed body is not caught. Missing values fall back to 0 or to
 * a null message, so callers should check code and is_exist before the message.
 */
package com.dalmerex.zongliao.invokeitems.login;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 手机号注册
 * 参数：mobile_phone、password、phone_validate_code、cust_name
 * is_exist == 1 表示号码已注册
 */
public class RegisterInvokeItme extends HttpInvokeItem {
	public RegisterInvokeItmeResult getOutput() {
		return (RegisterInvokeItmeResult) GetResultObject();
	}

	public RegisterInvokeItme(String mobile_phone, String pwd, String phone_validate_code, String cust_name) {
		String part = "type=register&method=eliteall.login";

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("mobile_phone", mobile_phone);
		mRequestParams.put("password", pwd);
		mRequestParams.put("phone_validate_code", phone_validate_code);
		mRequestParams.put("cust_name", cust_name);
		this.SetRequestParams(mRequestParams);
		// POST keeps the password and the SMS code out of the URL.
		this.SetMethod("POST");

		SetUrl(ZLConfiguration.getApiRootUrl() + part);
	}

	@Override
	protected Object DeserializeResult(String arg0) throws Exception {
		RegisterInvokeItmeResult result = new RegisterInvokeItmeResult();
		JSONObject JsonResult = new JSONObject(arg0);
		// With optInt, a missing code reads as 0.
		result.code = JsonResult.optInt("code");
		JSONObject msgJsonObject = JsonResult.optJSONObject("msg");
		// Without a msg object, message stays null; a missing str or dialog reads as "".
		if (msgJsonObject != null) {
			result.message = new ResultMessage();
			result.message.str = msgJsonObject.optString("str");
			result.message.dialog = msgJsonObject.optString("dialog");
		}
		JSONObject data = JsonResult.optJSONObject("data");
		// With no data object, is_exist keeps its default 0, which reads the same as "not
		// registered".
		if (data != null) {
			result.is_exist = data.optInt("is_exist");
		}
		return result;
	}

	public class RegisterInvokeItmeResult {
		public int code;
		public int is_exist;
		public ResultMessage message;
	}
}
