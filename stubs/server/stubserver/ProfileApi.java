// Stand-in for the app server's profile side: profile and company fields, avatar and logo uploads, the QR code image,
// résumé lists, favourites, people near by, the dictionary, the app version and its APK download.
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.ApiServer.Fail;
import stubserver.ApiServer.Handler;
import stubserver.ApiServer.Req;
import stubserver.Store.User;

public class ProfileApi {
	final ApiServer api;
	final Store store;
	static final List<String> CUST_FIELDS = Arrays.asList("cust_name", "my_address", "email", "signature", "social_identity", "video", "sex", "birthday",
			"area", "place_of_origin", "honor", "special_skills");
	/** résumé kind -> the fields an entry keeps */
	static final Map<String, String[]> RESUME = new LinkedHashMap<String, String[]>();
	static {
		RESUME.put("Experience", new String[] { "company_name", "experience_start", "experience_end", "top_job" });
		RESUME.put("Education", new String[] { "education_name", "education_start", "education_end" });
		RESUME.put("Skill", new String[] { "skill_name", "get_time" });
		RESUME.put("Honour", new String[] { "honour_name", "get_time" });
	}
	/** dictionary type -> "parent_id" -> entries {id, name}; an entry without children ends its branch */
	static final Map<String, Map<String, String[][]>> DICT = new LinkedHashMap<String, Map<String, String[][]>>();
	static {
		Map<String, String[][]> r = new LinkedHashMap<String, String[][]>();
		r.put("0", new String[][] { { "110000", "北京市" }, { "440000", "广东省" } });
		r.put("110000", new String[][] { { "110100", "北京市" } });
		r.put("110100", new String[][] { { "110101", "东城区" }, { "110105", "朝阳区" } });
		r.put("440000", new String[][] { { "440100", "广州市" }, { "440300", "深圳市" } });
		r.put("440100", new String[][] { { "440103", "荔湾区" }, { "440106", "天河区" } });
		r.put("440300", new String[][] { { "440304", "福田区" }, { "440305", "南山区" } });
		DICT.put("region3", r);
		Map<String, String[][]> ind = new LinkedHashMap<String, String[][]>();
		ind.put("0", new String[][] { { "1", "信息技术" }, { "2", "制造业" } });
		ind.put("1", new String[][] { { "101", "软件" }, { "102", "互联网" } });
		ind.put("2", new String[][] { { "201", "机械" }, { "202", "电子" } });
		DICT.put("industry", ind);
	}
	private int nextFavorite = 1;

	public ProfileApi(ApiServer a, Store s) {
		api = a;
		store = s;
		// field, value: one profile field of the signed-in user
		api.on("saveCustInfoByField", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				String field = r.get("field"), value = r.get("value", "");
				if (!CUST_FIELDS.contains(field))
					throw new Fail(4002, "未知字段 " + field);
				if (field.equals("sex")) {
					if (!value.equals("1") && !value.equals("2"))
						throw new Fail(4002, "性别不正确");
					u.info.put("sex", Integer.parseInt(value));
				} else if (field.equals("cust_name") && (value.trim().isEmpty() || value.length() > 10)) {
					throw new Fail(4002, "姓名长度为1到10个字");
				} else if (field.equals("email") && !value.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")) {
					throw new Fail(4002, "邮箱格式不正确");
				} else {
					u.info.put(field, value);
				}
				return ApiServer.ok(null, "修改成功");
			}
		});
		// field, value: one company field
		api.on("setCustCompanyByField", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				String field = r.get("field");
				if (field == null || !u.company().containsKey(field) || field.equals("cust_id") || field.equals("logo_id"))
					throw new Fail(4002, "未知字段 " + field);
				u.company().put(field, r.get("value", ""));
				return ApiServer.ok(null, "修改成功");
			}
		});
		// multipart uploadedFile: the new avatar, served at the user's avatar URLs
		api.on("setCustAvatar", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				byte[] img = r.file(4002, "没有上传文件").data;
				synchronized (store) {
					store.avatars.put("4/" + u.cust_id, img);
				}
				return ApiServer.ok(null, "头像修改成功");
			}
		});
		api.on("setCompanyLogo", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				u.company_logo = api.saveFile("jpg", r.file(4002, "没有上传文件").data);
				u.company().put("logo_id", store.files.size());
				return ApiServer.ok(new JSONObject().put("company_logo", u.company_logo), "保存成功");
			}
		});
		// size: a QR code (PNG) of the user's card
		api.on("getCustQRCode", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				return qr("zongliao://cust/" + u.cust_id, Math.max(64, Math.min(1024, r.getInt("size", 300))));
			}
		});
		for (final Map.Entry<String, String[]> kind : RESUME.entrySet()) {
			// show_cust_id (else the signed-in user): the entries, oldest first
			api.on("get" + kind.getKey(), new Handler() {
				public Object handle(Req r) throws Exception {
					User u = r.auth();
					String id = r.get("show_cust_id", "");
					List<Map<String, Object>> l = store.resume.get(kind.getKey() + "/" + (id.isEmpty() ? u.cust_id : id));
					return ApiServer.ok(l == null ? new JSONArray() : new JSONArray(l));
				}
			});
			// the kind's fields; the first one (the name) is required
			api.on("add" + kind.getKey(), new Handler() {
				public Object handle(Req r) throws Exception {
					User u = r.auth();
					Map<String, Object> e = new LinkedHashMap<String, Object>();
					e.put("cust_id", u.cust_id);
					for (String f : kind.getValue())
						e.put(f, r.get(f, ""));
					if (String.valueOf(e.get(kind.getValue()[0])).trim().isEmpty())
						throw new Fail(4002, "名称不能为空");
					synchronized (store) {
						List<Map<String, Object>> l = store.resume.get(kind.getKey() + "/" + u.cust_id);
						if (l == null)
							store.resume.put(kind.getKey() + "/" + u.cust_id, l = new ArrayList<Map<String, Object>>());
						l.add(e);
					}
					return ApiServer.ok(null, "添加成功");
				}
			});
		}
		// target_id, type_id, title, content, pic_url, module_id, url, source_cust_id, source_cust_name; the same target once
		api.on("setFavorite", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				synchronized (store) {
					for (Map<String, Object> f : store.favorites)
						if (f.get("cust_id").equals(u.cust_id) && f.get("module_id").equals(r.getInt("module_id", 0))
								&& f.get("type_id").equals(r.getInt("type_id", 0)) && f.get("target_id").equals(r.getInt("target_id", 0)))
							throw new Fail(4008, "已收藏");
					Map<String, Object> f = new LinkedHashMap<String, Object>();
					f.put("favorite_id", nextFavorite++);
					f.put("cust_id", u.cust_id);
					for (String k : new String[] { "target_id", "type_id", "module_id" })
						f.put(k, r.getInt(k, 0));
					for (String k : new String[] { "title", "content", "pic_url", "url", "source_cust_id", "source_cust_name" })
						f.put(k, r.get(k, ""));
					f.put("creation_date", String.valueOf(System.currentTimeMillis() / 1000));
					store.favorites.add(f);
				}
				return ApiServer.ok(null, "收藏成功");
			}
		});
		// the signed-in user's favourites, newest first
		api.on("getAllFavoriteList", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				JSONArray a = new JSONArray();
				synchronized (store) {
					for (int i = store.favorites.size() - 1; i >= 0; i--)
						if (store.favorites.get(i).get("cust_id").equals(u.cust_id))
							a.put(new JSONObject(store.favorites.get(i)));
				}
				return ApiServer.ok(a);
			}
		});
		// favorite_id: only the owner's
		api.on("deleteFavorite", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				synchronized (store) {
					for (Map<String, Object> f : store.favorites)
						if (f.get("favorite_id").equals(r.getInt("favorite_id", -1)) && f.get("cust_id").equals(u.cust_id)) {
							store.favorites.remove(f);
							return ApiServer.ok(null, "删除成功");
						}
				}
				throw new Fail(4006, "收藏不存在");
			}
		});
		// latitude, longitude: the signed-in user's position
		api.on("setCustGEO", new Handler() {
			public Object handle(Req r) throws Exception {
				position(r.auth(), r);
				return ApiServer.ok(null);
			}
		});
		// longitude, latitude (kept as the caller's position), page, page_size: users with a known position within
		// 50 km, nearest first (the caller too)
		api.on("eliteall.tribe", "getNearbyCustomerList", new Handler() {
			public Object handle(Req r) throws Exception {
				final double[] me = position(r.auth(), r);
				int page = Math.max(1, r.getInt("page", 1)), size = Math.max(1, r.getInt("page_size", 12));
				List<Object[]> near = new ArrayList<Object[]>();
				synchronized (store) {
					for (Map.Entry<String, double[]> p : store.positions.entrySet()) {
						double d = distance(me, p.getValue());
						if (d <= 50000 && store.user(p.getKey()) != null)
							near.add(new Object[] { store.user(p.getKey()), d });
					}
				}
				Collections.sort(near, new Comparator<Object[]>() {
					public int compare(Object[] a, Object[] b) {
						return Double.compare((Double) a[1], (Double) b[1]);
					}
				});
				JSONArray a = new JSONArray();
				for (Object[] n : ApiServer.page(near, page, size)) {
					User u = (User) n[0];
					a.put(new JSONObject().put("cust_info", new JSONObject().put("cust_id", Long.parseLong(u.cust_id)).put("cust_name", u.name()))
							.put("distance", Math.round((Double) n[1])));
				}
				return ApiServer.ok(a);
			}
		});
		// dictionary_type, parent_id, level: the entries under parent_id; is_end=1 when they have no children
		api.on("getDictionary", new Handler() {
			public Object handle(Req r) throws Exception {
				Map<String, String[][]> dict = DICT.get(r.get("dictionary_type"));
				String[][] list = dict == null ? null : dict.get(r.get("parent_id", "0"));
				if (list == null)
					throw new Fail(4006, "没有数据");
				JSONArray a = new JSONArray();
				boolean end = true;
				for (String[] e : list) {
					a.put(new JSONObject().put("id", e[0]).put("name", e[1]));
					end &= !dict.containsKey(e[0]);
				}
				return ApiServer.ok(new JSONObject().put("is_end", end ? 1 : 0).put("list", a));
			}
		});
		// register_from (1 Android): the newest version
		api.on("getAppVersion", new Handler() {
			public Object handle(Req r) throws Exception {
				if (r.getInt("register_from", 0) != 1)
					throw new Fail(4002, "未知平台");
				return ApiServer.ok(new JSONObject().put("version", store.appVersion).put("is_force_update", store.forceUpdate));
			}
		});
		// the newest APK (ZLConfiguration.getApkPathUrl())
		api.context("/android", new HttpHandler() {
			public void handle(HttpExchange ex) {
				byte[] apk = store.apk;
				if (apk == null)
					ApiServer.send(ex, 404, "text/plain", "no apk".getBytes());
				else
					ApiServer.send(ex, 200, "application/vnd.android.package-archive", apk);
			}
		});
	}

	/** keeps the request's latitude/longitude as u's position (when given) and returns u's position */
	double[] position(User u, Req r) throws Fail {
		synchronized (store) {
			try {
				store.positions.put(u.cust_id, new double[] { Double.parseDouble(r.get("latitude")), Double.parseDouble(r.get("longitude")) });
			} catch (Exception e) {
				if (!store.positions.containsKey(u.cust_id))
					throw new Fail(4002, "位置不正确");
			}
			return store.positions.get(u.cust_id);
		}
	}

	/** a QR code PNG of the text, size x size */
	static byte[] qr(String text, int size) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		return bo.toByteArray();
	}

	/** metres between {lat, lng} points */
	static double distance(double[] a, double[] b) {
		double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]), dla = la2 - la1, dlo = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
