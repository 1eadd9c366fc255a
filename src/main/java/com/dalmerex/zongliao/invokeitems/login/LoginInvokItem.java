/*
 * Posts an account and a password. Only on code 2000 with a data object does the reply store the
 * session through ZongLiaoApplication.setLoginInfo and parse the user. Any other reply leaves user
 * null, so callers can tell failure from the code alone. A JSONException from a malformed body is
 * not caught.
 */
package com.dalmerex.zongliao.invokeitems.login;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ZLUserEntity;
import com.dalmerex.zongliao.serializations.FCUserSerializer;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 手机号登录
 * 参数：account、password
 * 成功时保存会话(cust_id、display_id、token、auth)并返回用户信息
 */
public class LoginInvokItem extends HttpInvokeItem {
	public LoginInvokItemResult getOutput() {
		return (LoginInvokItemResult) GetResultObject();
	}

	public LoginInvokItem(String account, String pwd) {
		String part = "type=login&method=eliteall.login";

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("account", account);
		mRequestParams.put("password", pwd);
		this.SetRequestParams(mRequestParams);
		// POST keeps the password out of the URL.
		this.SetMethod("POST");

		SetUrl(ZLConfiguration.getApiRootUrl() + part);
	}

	@Override
	protected Object DeserializeResult(String arg0) throws Exception {
		LoginInvokItemResult result = new LoginInvokItemResult();
		JSONObject JsonResult = new JSONObject(arg0);
		// A missing code reads as 0, which is not 2000, so nothing is stored.
		result.code = JsonResult.optInt("code");
		JSONObject data = JsonResult.optJSONObject("data");
		// Any other code, or a missing data object, leaves the stored session untouched and user
		// null.
		if (result.code == 2000 && data != null) {
			// The session is stored first: setLoginInfo rebuilds config for the new cust_id, and the
			// serializer then stores auth and avatar for this (own) user.
			ZongLiaoApplication.getInstance().setLoginInfo(data.optString("cust_id"), data.optString("display_id"), data.optString("token"),
					data.optString("auth"));
			result.user = FCUserSerializer.deserializeUser(data.optJSONObject("user"));
		}
		return result;
	}

	public class LoginInvokItemResult {
		public int code;
		public ZLUserEntity user;
	}
}
