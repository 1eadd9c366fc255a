/*
 * Asks WeChat to renew an access token at /sns/oauth2/refresh_token over HTTPS GET. The request
 * sends appid, grant_type refresh_token and the refresh token read from ZongLiaoApplication; the
 * reply is mapped into an AccessToken held by RefreshWeixinAccessTokenResult and returned by
 * getOutPut.
 */
package com.dalmerex.zongliao.invokeitems.wxlogininvokeitem;

import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.entities.AccessToken;
import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshWeixinAccessTokenInvokeItem extends BaseHttpInvokeItem {

	public RefreshWeixinAccessTokenInvokeItem(String refresh_token) {
		final String pattern = System.getProperty("zongliao.wechat", "https://api.weixin.qq.com") + "/sns/oauth2/refresh_token";
		
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("appid", ZongLiaoApplication.mApplication.WX_APPID);
		mRequestParams.put("grant_type", "refresh_token");
		mRequestParams.put("refresh_token", ZongLiaoApplication.getWeixinRefreshToken());
		this.SetRequestParams(mRequestParams);
		this.SetMethod("GET");
		// Only appid is sent to identify the app, with no app secret, unlike the
		// authorization-code exchange.
		this.SetHttps(true);
		this.SetUrl(pattern);
	}
	
	@Override
	protected Object DeserializeResult(String s) {
		RefreshWeixinAccessTokenResult result = new RefreshWeixinAccessTokenResult();
		try {
			JSONObject json = new JSONObject(s);
			if(json != null) {
				// A body that fails to parse leaves accessToken null.
				result.accessToken = deserializeResult(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Missing keys read as empty strings or 0, so a reply like {"errcode":5} gives errcode 5 with
	 * an empty access_token and expires_in 0.
	 */
	private AccessToken deserializeResult(JSONObject json){
		AccessToken user = new AccessToken();
		user.access_token = json.optString("access_token");
		user.refresh_token = json.optString("refresh_token");
		user.openid = json.optString("openid");
		user.scope = json.optString("scope");
		user.expires_in = json.optInt("expires_in");
		user.errcode = json.optInt("errcode");
		return user;
	}

	public RefreshWeixinAccessTokenResult getOutPut() {
		return (RefreshWeixinAccessTokenResult)this.GetResultObject();
	}

	public class RefreshWeixinAccessTokenResult {
		public AccessToken accessToken;
	}
}
