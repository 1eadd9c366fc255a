// Stand-in for the outside com.aswife library (not available): downloads a URL into a file
// (SetSavePath); OnSuccess gets the saved file's path as its third argument.
package com.aswife.net;

import com.aswife.listener.OnHttpRequestTextListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class HttpStreamAsyncTask {
	private final String mUrl;
	private String mSavePath;

	public HttpStreamAsyncTask(String url) {
		mUrl = url;
	}

	/** No effect here; nothing is cached. */
	public HttpStreamAsyncTask SetRequestType(int type) {
		return this;
	}

	public HttpStreamAsyncTask SetSavePath(String path) {
		mSavePath = path;
		return this;
	}

	/** No effect here; progress always goes to the listener's OnProgress. */
	public HttpStreamAsyncTask SetShowProgress(boolean show) {
		return this;
	}

	void Run(final OnHttpRequestTextListener listener) {
		try {
			HttpURLConnection con = HttpText.open(mUrl, "GET");
			try {
				HttpText.checkOk(con);
				final long total = con.getContentLength();
				File file = new File(mSavePath);
				if (file.getParentFile() != null) file.getParentFile().mkdirs();
				InputStream in = con.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[16 * 1024];
				long done = 0;
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					done += n;
					final long d = done;
					HttpRequestAsyncTaskQueue.post(new Runnable() {
						public void run() {
							listener.OnProgress(total, d);
						}
					});
				}
				out.close();
				in.close();
			} finally {
				con.disconnect();
			}
			HttpRequestAsyncTaskQueue.post(new Runnable() {
				public void run() {
					listener.OnSuccess(null, false, mSavePath);
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
			HttpRequestAsyncTaskQueue.post(new Runnable() {
				public void run() {
					listener.OnFail(false, HttpText.reason(e));
				}
			});
		}
	}
}
