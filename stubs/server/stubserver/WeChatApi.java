// Stand-in for the WeChat OAuth endpoints (/sns/...) and the app server's weChatBinding.do sign-in.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

import stubserver.ApiServer.Handler;
import stubserver.ApiServer.Req;
import stubserver.Store.User;

public class WeChatApi {
	final ApiServer api;
	final Store store;
	private final Set<String> usedCodes = new HashSet<String>();

	public WeChatApi(ApiServer a, Store s) {
		api = a;
		store = s;
		api.context("/sns/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					Map<String, String> p = new HashMap<String, String>();
					ApiServer.parse(ex.getRequestURI().getRawQuery(), p);
					ApiServer.send(ex, 200, "application/json; charset=utf-8", sns(ex.getRequestURI().getPath(), p).toString().getBytes("UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
					ApiServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes());
				}
			}
		});
		api.context("/weChatBinding.do", new HttpHandler() {
			public void handle(HttpExchange ex) {
				api.api(ex, "weChatBinding.do");
			}
		});
		// weiMsg (the sns/userinfo JSON), userid: the user bound to the openid (bound now to userid, or made new) signs in
		api.on("weChatBinding.do", new Handler() {
			public Object handle(Req r) throws Exception {
				JSONObject wx = new JSONObject(r.get("weiMsg", "{}"));
				String openid = wx.optString("openid");
				if (!store.wxTokens.containsValue(openid)) // only an openid that signed in through OAuth
					return new JSONObject().put("message", 0);
				User u = null;
				synchronized (store) {
					for (User x : store.users.values())
						if (openid.equals(x.openid))
							u = x;
					if (u == null) {
						u = store.user(r.get("userid"));
						if (u == null)
							u = store.addUser(null, "", wx.optString("nickname"));
						u.openid = openid;
					}
					store.newSession(u);
				}
				JSONObject session = new JSONObject().put("cust_id", u.cust_id).put("display_id", u.display_id).put("token", u.token).put("auth", u.auth);
				return new JSONObject().put("message", 1).put("data", api.userJson(u).put("user", session));
			}
		});
	}

	JSONObject sns(String path, Map<String, String> p) throws Exception {
		String openid;
		synchronized (store) {
			if (path.equals("/sns/oauth2/access_token")) {
				String code = p.get("code");
				if (code == null || !usedCodes.add(code))
					return err(40163, "code been used");
				// Any code not seen before is accepted here, and one missing from wxCodes still
				// yields the openid "o" + code; appid and secret are never read. WeChat instead
				// rejects an invalid code and requires a matching appid and secret.
				openid = store.wxCodes.containsKey(code) ? store.wxCodes.get(code) : "o" + code;
				return token(openid, UUID.randomUUID().toString());
			}
			if (path.equals("/sns/oauth2/refresh_token")) {
				openid = store.wxRefresh.get(p.get("refresh_token"));
				return openid == null ? err(40030, "invalid refresh_token") : token(openid, p.get("refresh_token"));
			}
			openid = store.wxTokens.get(p.get("access_token"));
			if (openid == null || !openid.equals(p.get("openid")))
				return err(40001, "invalid credential, access_token is invalid or not latest");
		}
		if (path.equals("/sns/auth"))
			return err(0, "ok");
		if (path.equals("/sns/userinfo"))
			return new JSONObject().put("openid", openid).put("nickname", "微信用户" + openid.substring(Math.max(0, openid.length() - 4))).put("sex", 1)
					.put("language", "zh_CN").put("city", "").put("province", "").put("country", "CN").put("headimgurl", api.avatarUrl(6, openid, "wx"))
					.put("unionid", "u" + openid);
		return err(40066, "invalid url");
	}

	private JSONObject token(String openid, String refresh) throws Exception {
		String t = UUID.randomUUID().toString().replace("-", "");
		store.wxTokens.put(t, openid);
		store.wxRefresh.put(refresh, openid);
		// The reply gives expires_in as 7200, but tokens kept in wxTokens never expire in this
		// stub. WeChat access tokens stop working after that many seconds.
		return new JSONObject().put("access_token", t).put("expires_in", 7200).put("refresh_token", refresh).put("openid", openid).put("scope", "snsapi_userinfo");
	}

	private static JSONObject err(int code, String msg) throws Exception {
		return new JSONObject().put("errcode", code).put("errmsg", msg);
	}
}
