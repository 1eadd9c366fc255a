// Stand-in for the app's server data: what one stand-in call stores the next one reads (in memory, shared by all handlers).
package stubserver;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Store {
	public static class User {
		public String cust_id, display_id, phone, password, token, auth;
		/** profile shown by getCustInfo: cust_name, sex (Integer), email, signature, birthday, ... */
		public final Map<String, Object> info = new LinkedHashMap<String, Object>();
		/** company fields of getCustInfo, null until company() makes them */
		public Map<String, Object> company;
		/** company logo URL (company_logo_b4 of getCustInfo) */
		public String company_logo = "";
		/** push device number registered by setDeviceNo, null when cancelled */
		public String device_no;
		/** WeChat openid bound by weChatBinding.do */
		public String openid;
		/** the day of the last session (yyyy-MM-dd) */
		public String last_login;

		/** the company, made with all fields empty on first use */
		public Map<String, Object> company() {
			if (company == null) {
				company = new LinkedHashMap<String, Object>();
				String[] keys = {"company_name", "mission", "vision", "develop", "revenue_last_year", "revenue_year", "emplyee_scale", "field", "industry",
						"introduce", "production", "service_phone", "address", "weburl", "weixin", "operation_year", "is_show"};
				for (String k : keys)
					company.put(k, "");
				company.put("cust_id", cust_id);
				company.put("logo_id", 0);
			}
			return company;
		}

		public String name() {
			return String.valueOf(info.get("cust_name"));
		}
	}

	final SecureRandom random = new SecureRandom();
	private long nextCustId = 10001;
	/** by cust_id, in registration order */
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** last captcha sent per phone number */
	public final Map<String, String> captchas = new LinkedHashMap<String, String>();
	/** uploaded files by name, served at /files/name */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** uploaded avatars by "module/id" (module 4 personal, 5 group), served at the avatar URL */
	public final Map<String, byte[]> avatars = new LinkedHashMap<String, byte[]>();
	/** votes, surveys, dynamics, albums, article replies (FeedApi) */
	public final FeedStore feed = new FeedStore();
	/** movements, red envelopes and wallets (social area) */
	public final SocialStore social = new SocialStore();
	/** WeChat OAuth: code -> openid (a test may put its own), access token -> openid, refresh token -> openid */
	/** tribes with their group chats (TribeApi) */
	public final TribeApi.Tribes tribes = new TribeApi.Tribes();
	/** friends, groups and undelivered messages (chat area) */
	public final ChatStore chat = new ChatStore(this);
	public final Map<String, String> wxCodes = new LinkedHashMap<String, String>(), wxTokens = new LinkedHashMap<String, String>(), wxRefresh = new LinkedHashMap<String, String>();
	/** profile area (ProfileApi): résumé entries by "kind/cust_id" (kind experience|education|skill|honour), favourites in adding order */
	public final Map<String, java.util.List<Map<String, Object>>> resume = new LinkedHashMap<String, java.util.List<Map<String, Object>>>();
	public final java.util.List<Map<String, Object>> favorites = new java.util.ArrayList<Map<String, Object>>();
	/** last position {latitude, longitude} by cust_id (setCustGEO, getNearbyCustomerList) */
	public final Map<String, double[]> positions = new LinkedHashMap<String, double[]>();
	/** the version getAppVersion reports, whether it is a forced update, and the APK served at /android (null: none) */
	public String appVersion = "1.0";
	public int forceUpdate;
	public byte[] apk;

	public synchronized User addUser(String phone, String password, String name) {
		User u = new User();
		u.cust_id = String.valueOf(nextCustId++);
		u.display_id = UUID.randomUUID().toString();
		u.phone = phone;
		u.password = password;
		String[] keys = {"cust_name", "video", "email", "sex", "my_address", "area", "signature", "birthday", "place_of_origin", "social_identity"};
		for (String k : keys)
			u.info.put(k, "");
		u.info.put("cust_name", name);
		u.info.put("sex", 1);
		users.put(u.cust_id, u);
		return u;
	}

	public synchronized User user(String cust_id) {
		return cust_id == null ? null : users.get(cust_id);
	}

	public synchronized User byPhone(String phone) {
		for (User u : users.values())
			if (phone != null && phone.equals(u.phone))
				return u;
		return null;
	}

	/** a fresh session (token, auth) for u; earlier ones stop working */
	public synchronized void newSession(User u) {
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.auth = UUID.randomUUID().toString().replace("-", "");
		u.last_login = SocialStore.now("yyyy-MM-dd");
	}

	/** the user's name, "" for an unknown cust_id */
	public synchronized String name(String cust_id) {
		User u = user(cust_id);
		return u == null ? "" : u.name();
	}

	/** the user whose session token this is, else null */
	public synchronized User session(String cust_id, String token) {
		User u = user(cust_id);
		return u != null && u.token != null && u.token.equals(token) ? u : null;
	}

	/** the user whose push auth this is, else null (for the push server) */
	public synchronized User byAuth(String cust_id, String auth) {
		User u = user(cust_id);
		return u != null && u.auth != null && u.auth.equals(auth) ? u : null;
	}

	/** sends (stores) a new 6-digit captcha for the phone */
	public synchronized String newCaptcha(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		captchas.put(phone, code);
		return code;
	}

	/** true when code is the phone's last captcha; a matched captcha is used up */
	public synchronized boolean useCaptcha(String phone, String code) {
		if (code == null || !code.equals(captchas.get(phone)))
			return false;
		captchas.remove(phone);
		return true;
	}
}
