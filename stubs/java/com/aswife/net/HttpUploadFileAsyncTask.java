// Stand-in for the outside com.aswife library (not available): uploads one file as a
// multipart/form-data POST (one part: the given part name, the file's name, application/octet-stream).
package com.aswife.net;

import com.aswife.listener.OnUploadFileListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class HttpUploadFileAsyncTask {
	private final String mId;
	private final String mFilePath;
	private final String mUrl;
	private final String mPartName;

	/** id comes back in the listener's calls, to tell the uploads apart. */
	public HttpUploadFileAsyncTask(String id, String filePath, String url, String partName) {
		mId = id;
		mFilePath = filePath;
		mUrl = url;
		mPartName = partName;
	}

	void Run(final OnUploadFileListener listener) {
		try {
			String boundary = "----aswife" + System.currentTimeMillis();
			File file = new File(mFilePath);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + mPartName + "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) body.write(buf, 0, n);
			in.close();
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

			HttpURLConnection con = HttpText.open(mUrl, "POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			con.setFixedLengthStreamingMode(body.size());
			OutputStream out = con.getOutputStream();
			body.writeTo(out);
			out.close();
			final String response = HttpText.readText(con);
			HttpRequestAsyncTaskQueue.post(new Runnable() {
				public void run() {
					listener.OnSuccess(mId, response);
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
			HttpRequestAsyncTaskQueue.post(new Runnable() {
				public void run() {
					listener.OnFail(mId, HttpText.reason(e));
				}
			});
		}
	}
}
