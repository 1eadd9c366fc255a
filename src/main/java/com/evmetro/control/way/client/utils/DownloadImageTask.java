/*
 * Downloads the first URL argument into share.jpg and returns true only when the complete file is
 * in place. Bytes go to share.jpg.tmp first and are renamed at the end, so the target is replaced
 * only by a whole file.
 */
package com.evmetro.control.way.client.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture in the background to the share picture file (share.jpg on external
 * storage), the file a share then attaches. A failed download leaves no partial file.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Boolean> {

	public DownloadImageTask(Context context) {
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		File target = new File(Environment.getExternalStorageDirectory(), "share.jpg");
		File temp = new File(target.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			// Only urls[0] is read; calling with no arguments throws
			// ArrayIndexOutOfBoundsException.
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			// Allows 20 s to connect and 60 s of silence between reads; a timeout is an
			// IOException and lands in the catch below.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(60000);
			// Any status other than 200 returns false before the temp file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				// The output is closed before the rename, so every byte is written out when
				// renameTo runs.
				out.close();
				in.close();
			}
			// renameTo reports failure as false rather than throwing.
			return temp.renameTo(target);
		} catch (IOException e) {
			temp.delete();
			return false;
		} finally {
			if (conn != null) {
				// Disconnects on every path, including the early non-200 return.
				conn.disconnect();
			}
		}
	}
}
