/*
 * Builds an HTTPS GET request to the WeChat /sns/auth endpoint with an access token and openid,
 * and turns the JSON reply into an AuthWeixinAccessTokenResult holding errcode and errmsg. The
 * host comes from the zongliao.wechat system property, with the public WeChat API as the default.
 */
package com.dalmerex.zongliao.invokeitems.wxlogininvokeitem;

import android.util.Log;

import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthWeixinAccessTokenInvokeItem extends BaseHttpInvokeItem {

	public AuthWeixinAccessTokenInvokeItem(String access_token, String openId) {
		final String pattern = System.getProperty("zongliao.wechat", "https://api.weixin.qq.com") + "/sns/auth";
		
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("access_token", access_token);//授权取得的token
		mRequestParams.put("openid", openId);//用户的id
		this.SetRequestParams(mRequestParams);
		this.SetMethod("GET");
		this.SetHttps(true);
		this.SetUrl(pattern);
	}
	
	@Override
	protected Object DeserializeResult(String s) {
		AuthWeixinAccessTokenResult result = new AuthWeixinAccessTokenResult();
		Log.e("e", s);
		try {
			JSONObject json = new JSONObject(s);
			if(json != null) {
				// optInt gives 0 when errcode is absent; a body that fails to parse also leaves
				// message at 0 and errmsg null.
				result.message = json.optInt("errcode");
				result.errmsg = json.optString("errmsg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public AuthWeixinAccessTokenResult getOutPut() {
		return (AuthWeixinAccessTokenResult)this.GetResultObject();
	}

	public class AuthWeixinAccessTokenResult{
		public int message;//响应中的errcode
		public String errmsg;
	}
}
