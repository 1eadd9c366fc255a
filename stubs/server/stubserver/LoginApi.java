// Stand-in for the app server's login family (method eliteall.login) and own profile (getCustInfo).
package stubserver;

import org.json.JSONObject;

import stubserver.ApiServer.Fail;
import stubserver.ApiServer.Handler;
import stubserver.ApiServer.Req;
import stubserver.Store.User;

public class LoginApi {
	final ApiServer api;
	final Store store;

	public LoginApi(ApiServer a, Store s) {
		api = a;
		store = s;
		// mobile_phone, is_register (1/0): register mode says is_exist=1 for a known number and sends nothing;
		// reset mode refuses an unknown number. A sent captcha is kept in store.captchas.
		api.on("sendCaptcha", new Handler() {
			public Object handle(Req r) throws Exception {
				String phone = r.get("mobile_phone");
				boolean known = store.byPhone(phone) != null;
				if (r.getInt("is_register", 1) == 1) {
					if (known)
						return ApiServer.ok(new JSONObject().put("is_exist", 1), "该号码已注册");
				} else if (!known) {
					throw new Fail(4006, "该号码未注册");
				}
				System.out.println("stub sms " + phone + ": " + store.newCaptcha(phone));
				return ApiServer.ok(new JSONObject().put("is_exist", 0), "验证码已发送");
			}
		});
		// mobile_phone, password, phone_validate_code, cust_name
		api.on("register", new Handler() {
			public Object handle(Req r) throws Exception {
				String phone = r.get("mobile_phone");
				if (store.byPhone(phone) != null)
					return ApiServer.ok(new JSONObject().put("is_exist", 1), "该号码已注册");
				if (!store.useCaptcha(phone, r.get("phone_validate_code")))
					throw new Fail(4003, "验证码错误");
				User u = store.addUser(phone, r.get("password"), r.get("cust_name"));
				return ApiServer.ok(new JSONObject().put("is_exist", 0).put("cust_id", u.cust_id), "注册成功");
			}
		});
		// account, password -> the session (cust_id, display_id, token, auth) and the user
		api.on("login", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = store.byPhone(r.get("account"));
				if (u == null)
					throw new Fail(4006, "该号码未注册");
				if (!u.password.equals(r.get("password")))
					throw new Fail(4005, "密码错误,请重新输入密码");
				store.newSession(u);
				JSONObject d = new JSONObject().put("cust_id", u.cust_id).put("display_id", u.display_id).put("token", u.token).put("auth", u.auth);
				return ApiServer.ok(d.put("user", api.userJson(u).put("auth", u.auth)), "登录成功");
			}
		});
		// mobile_phone, phone_validate_code, new_password
		api.on("forgetPassword", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = store.byPhone(r.get("mobile_phone"));
				if (u == null)
					throw new Fail(4006, "该号码未注册");
				if (!store.useCaptcha(u.phone, r.get("phone_validate_code")))
					throw new Fail(4003, "验证码错误");
				u.password = r.get("new_password");
				return ApiServer.ok(null, "密码已重置,请重新登录");
			}
		});
		// old_password, new_password, confirm_password (signed in)
		api.on("modifyPassword", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				if (!u.password.equals(r.get("old_password")))
					throw new Fail(4005, "原密码错误");
				if (!r.get("new_password", "").equals(r.get("confirm_password")))
					throw new Fail(4007, "两次输入的密码不一致");
				u.password = r.get("new_password");
				return ApiServer.ok(null, "密码修改成功");
			}
		});
		// device_no, is_cancel (1 cancels): the device that gets this user's pushes
		api.on("setDeviceNo", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				u.device_no = r.getInt("is_cancel", 0) == 1 ? null : r.get("device_no", "");
				return ApiServer.ok(null);
			}
		});
		// the signed-in user's profile and company
		api.on("getCustInfo", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				JSONObject d = api.userJson(u).put("auth", u.auth).put("friend_status", 0);
				if (u.company != null)
					d.put("company", new JSONObject(u.company)).put("company_logo_b4", u.company_logo);
				return ApiServer.ok(d);
			}
		});
	}
}
