// Stand-in for the outside com.aswife library (not available): one HTTP call of the app, with its
// address, method and parameters, and the answer that DeserializeResult makes of the body.
package com.aswife.net;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class HttpInvokeItem {
	private String mUrl;
	private String mMethod = "GET";
	private HashMap<String, String> mParams;
	private String mResponseBody;
	private Object mResult;

	public void SetUrl(String url) {
		mUrl = url;
	}

	/** "GET" (the default: parameters go into the query) or "POST" (parameters go as a form body). */
	public void SetMethod(String method) {
		mMethod = method;
	}

	public void SetRequestParams(HashMap<String, String> params) {
		mParams = params;
	}

	/** No effect here: the scheme of the URL decides how it is fetched. */
	public void SetHttps(boolean https) {
	}

	/** Milliseconds an answer may be reused; no effect here, answers are not cached. */
	public void SetCacheTimeout(int millis) {
	}

	/** What DeserializeResult returned for the last answer (null before, or after a failure). */
	public Object GetResultObject() {
		return mResult;
	}

	/** Body of the last HTTP 200 answer (null before, or when the call failed). */
	public String GetResponseBody() {
		return mResponseBody;
	}

	protected abstract Object DeserializeResult(String body) throws Exception;

	/** Sends the request on the calling thread, keeps the body and the parsed result; returns the body. */
	String Invoke() throws Exception {
		mResponseBody = null;
		mResult = null;
		String form = encode(mParams);
		boolean post = "POST".equalsIgnoreCase(mMethod);
		String url = mUrl;
		if (!post && form.length() > 0) {
			url += url.endsWith("?") || url.endsWith("&") ? "" : url.indexOf('?') < 0 ? "?" : "&";
			url += form;
		}
		HttpURLConnection con = HttpText.open(url, post ? "POST" : "GET");
		if (post) {
			byte[] body = form.getBytes("UTF-8");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			con.setFixedLengthStreamingMode(body.length);
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
		}
		mResponseBody = HttpText.readText(con);
		mResult = DeserializeResult(mResponseBody);
		return mResponseBody;
	}

	private static String encode(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) sb.append('&');
				String value = e.getValue() == null ? "" : e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString();
	}
}
