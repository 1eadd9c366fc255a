/*
 * Sends a WeChat binding request for a user to the app's own server and reads the reply. When the
 * reply carries data.user, it stores that user's login fields and token in ZongLiaoApplication and
 * builds a ZLUserEntity from data through FCUserSerializer; getOutPut then hands back that result.
 */
package com.dalmerex.zongliao.invokeitems.wxlogininvokeitem;

import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ZLUserEntity;
import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;
import com.dalmerex.zongliao.serializations.FCUserSerializer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定第三方微信账号
 * 
 */
public class BindWeixinInvokeItem extends BaseHttpInvokeItem {
	public BindWeixinInvokeItem(String weiMsg,String userid) {
		final String pattern = "weChatBinding.do";

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("weiMsg", weiMsg);
		mRequestParams.put("userid", userid);
		this.SetRequestParams(mRequestParams);
		this.SetMethod("GET");
		// The relative path is joined to ZLConfiguration.getBaseUrl() with no separator added, so
		// the base URL must supply the trailing slash.
		this.SetUrl(ZLConfiguration.getBaseUrl() + pattern);
	}


	@Override
	protected Object DeserializeResult(String s) {
		BindWeixinResult result = new BindWeixinResult();
		try {
			JSONObject json = new JSONObject(s);
			if (json != null) {
				// message is 0 when the key is absent or when the body fails to parse, and user
				// stays null in both cases.
				result.message = json.optInt("message");
				 
				JSONObject data = json.optJSONObject("data");
				if (data != null) {
					// Login fields come from data.user, while the returned entity is built from
					// data itself. A data object without user signs no one in and leaves user null.
					JSONObject userOjb = data.optJSONObject("user");
					if (userOjb != null) {
						ZongLiaoApplication.getInstance().setLoginInfo(userOjb.optString("cust_id"), userOjb.optString("display_id"), userOjb.optString("token"), 
								userOjb.optString("auth"));
						ZongLiaoApplication.setAccessToken(userOjb.optString("token"));
						result.user = FCUserSerializer.deserializeUser(data);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the object DeserializeResult built, cast to BindWeixinResult.
	 */
	public BindWeixinResult getOutPut() {
		return (BindWeixinResult) this.GetResultObject();
	}

	/** 响应结果 */
	public class BindWeixinResult {
		/** 响应消息 */
		public int message;
		/** 用户数据 */
		public ZLUserEntity user;
	}

}
