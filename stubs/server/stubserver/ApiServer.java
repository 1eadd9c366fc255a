// Stand-in for the app's API server (api.php and the pages, images and files of the same host), JDK HttpServer on 127.0.0.1.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class ApiServer {
	/** answers one api.php call: a JSONObject (ok/fail/anything), a Raw body or byte[] (PNG) */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	/** an uploaded multipart file */
	public static class Upload {
		public String filename, contentType;
		public byte[] data;
	}

	/** a non-JSON answer */
	public static class Raw {
		public final String contentType;
		public final byte[] data;

		public Raw(String contentType, byte[] data) {
			this.contentType = contentType;
			this.data = data;
		}
	}

	/** thrown by a handler (or Req.auth) to answer fail(code, dialog) */
	public static class Fail extends Exception {
		public final int code;

		public Fail(int code, String dialog) {
			super(dialog);
			this.code = code;
		}
	}

	public static final int AUTH_EXPIRED = 4001;

	public class Req {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, Upload> files = new HashMap<String, Upload>();
		public HttpExchange ex;

		public String get(String name) {
			return params.get(name);
		}

		public String get(String name, String dflt) {
			String v = params.get(name);
			return v == null ? dflt : v;
		}

		public int getInt(String name, int dflt) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return dflt;
			}
		}

		/** the signed-in user (token + cust_id), or Fail(AUTH_EXPIRED) */
		public Store.User auth() throws Fail {
			Store.User u = store.session(get("cust_id"), get("token"));
			if (u == null)
				throw new Fail(AUTH_EXPIRED, "登录已过期,请重新登录");
			return u;
		}

		/** the file uploaded as the part uploadedFile (UploadFile's), or Fail(code, dialog) when none came */
		public Upload file(int code, String dialog) throws Fail {
			Upload f = files.get("uploadedFile");
			if (f == null || f.data.length == 0)
				throw new Fail(code, dialog);
			return f;
		}
	}

	public final Store store;
	/** "type" or "method/type" -> handler */
	public final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final HttpServer server;
	private final Map<String, byte[]> placeholders = new HashMap<String, byte[]>();

	public ApiServer(Store store) throws Exception {
		this.store = store;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// area handlers register here
		new LoginApi(this, store);
		new WeChatApi(this, store);
		new FeedApi(this, store);
		new TribeApi(this, store);
		new SocialApi(this, store);
		new ProfileApi(this, store);
		new ChatApi(this, store);

		server.createContext("/api.php", new HttpHandler() {
			public void handle(HttpExchange ex) {
				api(ex, null);
			}
		});
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					get(ex);
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", String.valueOf(e).getBytes());
				}
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT" */
	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	/** an extra path on the host (e.g. "/weChatBinding.do", "/sns/") */
	public void context(String path, HttpHandler h) {
		server.createContext(path, h);
	}

	public void on(String type, Handler h) {
		handlers.put(type, h);
	}

	/** for a type name that two methods share */
	public void on(String method, String type, Handler h) {
		handlers.put(method + "/" + type, h);
	}

	/** stores an upload, returns its URL (served at /files/NAME) */
	public String saveFile(String ext, byte[] data) {
		String name;
		synchronized (store) {
			name = (store.files.size() + 1) + "_" + Long.toHexString(store.random.nextLong() & 0xffffffffL) + "." + ext;
			store.files.put(name, data);
		}
		return base() + "/files/" + name;
	}

	/** URL of the avatar pattern of ZLConfiguration.getAvatarUrl() for (module, id, size "l4"/"o4"), filled as ZLUtils.getAvatarUrl does */
	public String avatarUrl(int module, String id, String size) {
		String p = String.format("%9s", id).replace(' ', '0');
		int n = p.length();
		return base() + "/" + module + "/" + p.substring(0, n - 6) + "/" + p.substring(n - 6, n - 3) + "/" + p.substring(n - 3) + "/" + size + ".jpg?";
	}

	/** the user fields every user object of the API carries (cust_id, cust_name, display_id, profile, avatars) */
	public JSONObject userJson(Store.User u) throws Exception {
		JSONObject o = new JSONObject();
		o.put("cust_id", u.cust_id);
		o.put("display_id", u.display_id);
		for (Map.Entry<String, Object> e : u.info.entrySet())
			o.put(e.getKey(), e.getValue());
		o.put("avatar_normal", avatarUrl(4, u.cust_id, "l4"));
		return o;
	}

	public static JSONObject envelope(int code, String dialog, Object data) throws Exception {
		JSONObject o = new JSONObject();
		o.put("code", code);
		o.put("timestamp", System.currentTimeMillis()); // ms (HttpInvokeResult.timeStamp)
		o.put("msg", new JSONObject().put("str", dialog).put("dialog", dialog));
		if (data != null)
			o.put("data", JSONObject.wrap(data));
		return o;
	}

	public static JSONObject ok(Object data) throws Exception {
		return envelope(2000, "", data);
	}

	public static JSONObject ok(Object data, String dialog) throws Exception {
		return envelope(2000, dialog, data);
	}

	public static JSONObject fail(int code, String dialog) throws Exception {
		return envelope(code, dialog, null);
	}

	/** page (from 1; below 1 is the first) of size items */
	public static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
		return all.subList(from, Math.min(all.size(), from + size));
	}

	/** the short user object of lists: cust_id, cust_name, avatar_l4 */
	public JSONObject person(String cust_id) throws Exception {
		return new JSONObject().put("cust_id", cust_id).put("cust_name", store.name(cust_id)).put("avatar_l4", avatarUrl(4, cust_id, "l4"));
	}

	/** a member of a group chat as its lists and system messages carry them */
	public static JSONObject member(Store store, String c) throws Exception {
		return new JSONObject().put("cust_id", Long.parseLong(c)).put("cust_name", store.user(c).name()).put("cust_class", 0).put("school_name", "");
	}

	/** a group chat shaped as getChatDetail's data: its organization (type, id), members (the creator first) as the viewer sees them */
	public static JSONObject groupChat(Store store, Object name, Object introduce, String creator, java.util.Collection<String> members, String viewer,
			int orgType, int orgId, int max) throws Exception {
		org.json.JSONArray list = new org.json.JSONArray();
		for (String c : members)
			list.put(member(store, c));
		return new JSONObject().put("name", name).put("name_is_empty", 0).put("introduce", introduce).put("creator_cust_id", Long.parseLong(creator))
				.put("creator_cust_name", store.user(creator).name()).put("creator_cust_school_name", "").put("cust_total_count", members.size())
				.put("is_admin", creator.equals(viewer) ? 1 : 0).put("organization_type_id", orgType).put("organization_id", orgId)
				.put("join_status", members.contains(viewer) ? 2 : 0).put("max_cust_count", max).put("display_type_id", 1).put("cust_list", list)
				.put("cust_delete_list", new org.json.JSONArray());
	}

	/** reads params (query + form/multipart body), dispatches on type (or forcedType) and writes the answer */
	public void api(HttpExchange ex, String forcedType) {
		Object out;
		String type = null;
		try {
			Req req = new Req();
			req.ex = ex;
			parse(ex.getRequestURI().getRawQuery(), req.params);
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data"))
				multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), req);
			else if (body.length > 0)
				parse(new String(body, "UTF-8"), req.params);
			type = forcedType != null ? forcedType : req.get("type");
			if (type == null && req.params.containsKey("weChatBinding.do")) // BindWeixinInvokeItem puts the path after "api.php?"
				type = "weChatBinding.do";
			Handler h = handlers.get(req.get("method") + "/" + type);
			if (h == null)
				h = handlers.get(type);
			if (h == null) {
				System.err.println("stub api: no handler for type=" + type + " method=" + req.get("method"));
				out = fail(4004, "未知接口 " + type);
			} else {
				try {
					out = h.handle(req);
				} catch (Fail f) {
					out = fail(f.code, f.getMessage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				out = fail(5000, "服务器错误 " + type + ": " + e);
			} catch (Exception e2) {
				out = null;
			}
		}
		if (out instanceof Raw)
			send(ex, 200, ((Raw) out).contentType, ((Raw) out).data);
		else if (out instanceof byte[])
			send(ex, 200, "image/png", (byte[]) out);
		else
			send(ex, 200, "application/json; charset=utf-8", String.valueOf(out).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** GET: uploaded files, avatars, pages */
	private void get(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		byte[] data;
		if (path.startsWith("/files/") && (data = store.files.get(path.substring(7))) != null) {
			send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".amr") ? "audio/amr" : "image/jpeg", data);
		} else if (path.equals("/contract.php") || path.equals("/abouts.php") || path.equals("/web.php")) {
			String title = path.equals("/contract.php") ? "隐私协议" : path.equals("/abouts.php") ? "关于纵聊" : "分享";
			send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
					+ "</h3></body></html>").getBytes("UTF-8"));
		} else if (path.endsWith(".jpg") && path.split("/").length == 6) {
			send(ex, 200, "image/png", avatar(path.substring(1, path.length() - 4).split("/")));
		} else {
			send(ex, 404, "text/plain", ("not found: " + path).getBytes());
		}
	}

	/** seg = {module, a, b, c, type}: the avatar uploaded for "module/id", id = a+b+c without the padding zeros, else a placeholder */
	private byte[] avatar(String[] seg) throws Exception {
		String id = (seg[1] + seg[2] + seg[3]).replaceFirst("^0+(?=.)", "");
		byte[] d;
		synchronized (store) {
			d = store.avatars.get(seg[0] + "/" + id);
		}
		return d != null ? d : placeholder(seg[0] + "/" + id);
	}

	/** a 64x64 PNG of one colour picked by the key */
	public synchronized byte[] placeholder(String key) throws Exception {
		byte[] png = placeholders.get(key);
		if (png == null) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			int rgb = 0x404040 | (key.hashCode() & 0xbfbfbf);
			for (int y = 0; y < 64; y++)
				for (int x = 0; x < 64; x++)
					img.setRGB(x, y, rgb);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ImageIO.write(img, "png", bo);
			placeholders.put(key, png = bo.toByteArray());
		}
		return png;
	}

	public static void send(HttpExchange ex, int status, String contentType, byte[] data) {
		try {
			ex.getResponseHeaders().set("Content-Type", contentType);
			ex.sendResponseHeaders(status, data.length);
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	static void parse(String s, Map<String, String> into) throws Exception {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	/** parts with a filename go to req.files under their name, the others to req.params */
	static void multipart(byte[] body, String boundary, Req req) throws Exception {
		String s = new String(body, "ISO-8859-1"); // 1 char per byte, so indexes are byte offsets
		String delim = "--" + boundary;
		for (int at = s.indexOf(delim); at >= 0;) {
			int start = at + delim.length();
			if (s.startsWith("--", start))
				break;
			int next = s.indexOf("\r\n" + delim, start);
			if (next < 0)
				break;
			int headEnd = s.indexOf("\r\n\r\n", start);
			String head = s.substring(start, headEnd);
			String name = attr(head, "name"), filename = attr(head, "filename");
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
			if (filename != null) {
				Upload u = new Upload();
				u.filename = filename;
				u.data = data;
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
				u.contentType = m.find() ? m.group(1).trim() : null;
				req.files.put(name, u);
			} else if (name != null) {
				req.params.put(name, new String(data, "UTF-8"));
			}
			at = next + 2;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}
}
