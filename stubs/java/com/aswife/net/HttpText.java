// Stand-in for the outside com.aswife library (not available): runs an HttpInvokeItem on the
// calling thread; also holds the connection helpers the other tasks share.
package com.aswife.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpText {
	private final HttpInvokeItem mItem;

	public HttpText(HttpInvokeItem item) {
		mItem = item;
	}

	/** The kind of call (0 writes, 1 dictionary, 4 reads); no effect here, nothing is cached. */
	public HttpText SetRequestType(int type) {
		return this;
	}

	/** Blocks until the answer is in; afterwards the item's GetResponseBody/GetResultObject hold it. */
	public void Start() {
		try {
			mItem.Invoke();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(canonical(url)).openConnection();
		con.setRequestMethod(method);
		con.setConnectTimeout(20 * 1000);
		con.setReadTimeout(60 * 1000);
		return con;
	}

	/** As Android's HTTP stack does, what a URL may not hold raw (spaces, controls, non-ASCII) goes out percent-encoded (UTF-8). */
	static String canonical(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			if (c <= 0x20 || c >= 0x7f || c == '"' || c == '<' || c == '>')
				sb.append('%').append(String.format("%02X", c));
			else
				sb.append((char) c);
		}
		return sb.toString();
	}

	/** The body of an HTTP 200 answer as UTF-8 text; any other status is an IOException. */
	static String readText(HttpURLConnection con) throws IOException {
		try {
			checkOk(con);
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}

	static void checkOk(HttpURLConnection con) throws IOException {
		int code = con.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
	}

	static String reason(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}
}
