/*
 * Fetches a WeChat user's profile from /sns/userinfo with an access token and openid over HTTPS
 * GET. DeserializeResult keeps the raw reply text and maps the parsed fields into a WeixinUser
 * inside GetWeixinUserInfoResult, which getOutPut returns.
 */
package com.dalmerex.zongliao.invokeitems.wxlogininvokeitem;

import android.util.Log;

import com.dalmerex.zongliao.entities.WeixinUser;
import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWeixinUserInfoInvokeItem extends BaseHttpInvokeItem {

	public GetWeixinUserInfoInvokeItem(String accessToken, String openId) {
		final String pattern = System.getProperty("zongliao.wechat", "https://api.weixin.qq.com") + "/sns/userinfo";
		
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("access_token", accessToken);//授权取得的token
		mRequestParams.put("openid", openId);//用户的id
		this.SetRequestParams(mRequestParams);
		this.SetMethod("GET");
		this.SetHttps(true);
		this.SetUrl(pattern);
	}
	
	@Override
	protected Object DeserializeResult(String s) {
		GetWeixinUserInfoResult result = new GetWeixinUserInfoResult();
		Log.e("e", "weixinuser_info----->>>" + s);
		// The raw text is stored before parsing, so weiMsg is set even when the body is not valid
		// JSON and user stays null.
		result.weiMsg = s;
		try {
			JSONObject json = new JSONObject(s);
			if(json != null) {
				// errcode is 0 when absent; an error reply still produces a WeixinUser, just with
				// empty fields.
				result.errcode = json.optInt("errcode");
				result.user = deserializeResult(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each string field falls back to an empty string and sex to 0 when its key is missing.
	 */
	private WeixinUser deserializeResult(JSONObject json){
		WeixinUser user = new WeixinUser();
		user.openid = json.optString("openid");
		user.nickname = json.optString("nickname");
		user.language = json.optString("language");
		user.city = json.optString("city");
		user.province = json.optString("province");
		user.country = json.optString("country");
		user.headimgurl = json.optString("headimgurl");
		user.unionid = json.optString("unionid");
		user.sex = json.optInt("sex");
		return user;
	}
	public GetWeixinUserInfoResult getOutPut() {
		return (GetWeixinUserInfoResult)this.GetResultObject();
	}

	public class GetWeixinUserInfoResult {
		public int errcode = 0;
		public WeixinUser user;
		public String weiMsg;//原始响应内容
	}
}
