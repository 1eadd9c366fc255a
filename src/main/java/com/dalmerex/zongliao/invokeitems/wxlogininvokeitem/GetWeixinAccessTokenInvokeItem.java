/*
 * Exchanges a WeChat OAuth authorization code for an access token. The constructor sends appid and
 * secret from the application object, with the code and grant_type authorization_code, over HTTPS
 * GET to /sns/oauth2/access_token. DeserializeResult maps the JSON reply into an AccessToken
 * inside a GetWeixinAccessTokenResult, which getOutput reads back.
 */
package com.dalmerex.zongliao.invokeitems.wxlogininvokeitem;

import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.entities.AccessToken;
import com.dalmerex.zongliao.entities.HttpInvokeResult;
import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWeixinAccessTokenInvokeItem extends BaseHttpInvokeItem {

	public GetWeixinAccessTokenInvokeItem(String code) {
		final String pattern = System.getProperty("zongliao.wechat", "https://api.weixin.qq.com") + "/sns/oauth2/access_token";
		
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("appid", ZongLiaoApplication.mApplication.WX_APPID);
		mRequestParams.put("secret", ZongLiaoApplication.mApplication.AppSecret);
		mRequestParams.put("code", code);
		mRequestParams.put("grant_type", "authorization_code");
		this.SetRequestParams(mRequestParams);
		this.SetHttps(true);
		this.SetMethod("GET");
		this.SetUrl(pattern);
	}

	@Override
	protected Object DeserializeResult(String s) {
		GetWeixinAccessTokenResult result = new GetWeixinAccessTokenResult();
		try {
			JSONObject json = new JSONObject(s);
			if(json != null) {
				// If the body does not parse, accessToken stays null.
				result.accessToken = deserializeResult(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Missing fields read as empty strings or 0: a reply of {"errcode":5} gives errcode 5,
	 * expires_in 0 and empty access_token, refresh_token, openid and scope.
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

	@Override
	public GetWeixinAccessTokenResult getOutput() {
		return (GetWeixinAccessTokenResult)this.GetResultObject();
	}

	/**
	 * Unlike the other WeChat results here, this one extends HttpInvokeResult.
	 */
	public class GetWeixinAccessTokenResult extends HttpInvokeResult {
		public AccessToken accessToken;
	}
}
