/*
 * Uploads one chat attachment as a multipart POST on a background task and reports the outcome to
 * a listener. The constructor builds the upload URL from the API root and starts FileUploadTask at
 * once. doInBackground writes a single form part named uploadedFile holding the bytes and reads
 * the JSON reply into a SendFileResult. onPostExecute then hands that result and the failure flag
 * to the outer object's listener.
 */
package com.dalmerex.zongliao.invokeitems.talk;

import android.common.StreamUtility;
import android.content.Context;
import android.os.AsyncTask;

import com.evmetro.control.way.client.utils.DateUtils;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.selrelio.chat.common.tran.bean.SendFileResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * @todo 群聊天发送文件附件
 *
 */
public class UploadMessageAttachment {
	/**
	 * Must be non-null, since onPostExecute calls it without a check.
	 */
	OnAttachedListener _onAttachedListener;
	Context _context;

	private class FileUploadTask extends AsyncTask<Object, Integer, Void> {

		String _url;
		/**
		 * Starts true and is cleared only after a 200 reply; a later JSON or IO exception sets it
		 * back, so a partly parsed reply still counts as failed.
		 */
		boolean isFailed = true;
		byte[] _fileData;
		SendFileResult sendResult = new SendFileResult();
		String _fileName;

		public FileUploadTask(String url, String fileName, byte[] fileData) {
			_url = url;
			_fileName = fileName;
			_fileData = fileData;
		}

		@Override
		protected Void doInBackground(Object... params) {

			try {

				// The random UUID keeps the boundary from matching file bytes; body lines prefix
				// it with --, and the closing line also appends --.
				String boundaryString = "--------------------------"
						+ UUID.randomUUID().toString();

				URL uri = new URL(_url);
				HttpURLConnection conn = (HttpURLConnection) uri
						.openConnection();
				// Chunked mode streams the body in 10 KB pieces rather than buffering it whole,
				// and only the connect phase gets the 60 s limit.
				conn.setChunkedStreamingMode(10 * 1024);
				conn.setConnectTimeout(60000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundaryString);

				StringBuilder sbHeader = new StringBuilder();
				sbHeader.append("\r\n");
				sbHeader.append("--");
				sbHeader.append(boundaryString);
				sbHeader.append("\r\n");

				OutputStream dos = conn.getOutputStream();

				dos.write(sbHeader.toString().getBytes());

				// The sent filename is current millis, a dot, then the given name, e.g. 123 and
				// a.jpg give 123.a.jpg.
				dos.write(("Content-Disposition: form-data; name=\"uploadedFile\"; filename=\""
						+ DateUtils.getCurrentMills() + "." + _fileName + "\"")
						.getBytes());

				dos.write("\r\n".getBytes());
				dos.write("Content-Type: application/octet-stream".getBytes());
				dos.write("\r\n".getBytes());
				dos.write("\r\n".getBytes());
				// With null data the part is never finished and no reply is read, so isFailed
				// stays true and the listener reports failure.
				if (_fileData != null) {
					InputStream is = new ByteArrayInputStream(_fileData);
					byte[] buffer = new byte[1024];

					long total = 0;
					int count = -1;
					while (true) {
						count = is.read(buffer);
						if (count == -1) {
							break;
						}
						total += count;
						// Percent is bytes read over total length: a 2500-byte file reads 1024,
						// 2048 and 2500 bytes and publishes 40, 81 and 100.
						this.publishProgress((int) (total * 100 / _fileData.length));
						dos.write(buffer, 0, count);
					}
					is.close();
					dos.write("\r\n".getBytes());

					StringBuilder sbEnd = new StringBuilder();
					sbEnd.append("--");
					sbEnd.append(boundaryString);
					sbEnd.append("--");
					sbEnd.append("\r\n");
					dos.write(sbEnd.toString().getBytes());
					dos.flush();

					int statusCode = conn.getResponseCode();
					if (statusCode == 200) {
						isFailed = false;
						String result = "";
						result = StreamUtility
								.readStream(conn.getInputStream());
						// file_url and the top-level code are read with getString and getInt, so
						// if either is absent an exception marks the upload failed; the other
						// fields are optional.
						JSONObject json = new JSONObject(result);
						// "data" holds the file info as a nested JSON string
						String urlpath = json.getString("data");
						JSONObject jsons = new JSONObject(urlpath);
						String urls = jsons.getString("file_url");
						if (jsons.has("file_size")) {
							long size = jsons.getLong("file_size");
							sendResult.setFileSize(size);
						}
						if (jsons.has("file_name")) {
							String size = jsons.getString("file_name");
							sendResult.setFileName(size);
						}
						if (jsons.has("width")) {
							String size = jsons.optString("width");
							sendResult.setWidth(size);
						}
						if (jsons.has("height")) {
							String size = jsons.optString("height");
							sendResult.setHeight(size);
						}

						int code = json.getInt("code");
						sendResult.setCode(code);
						sendResult.setUrlPath(urls);

					} else {
						isFailed = true;
						StringBuilder sb = new StringBuilder();
						sb.append("Upload image failed. ");
						sb.append("The http response status code is ");
						sb.append(statusCode);
						sb.append(". The request url is ");
						sb.append(_url);
					}
					conn.disconnect();
				}
			} catch (JSONException | IOException e) {
				isFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			_onAttachedListener.onAttached(sendResult, isFailed);
		}
	}

	public UploadMessageAttachment(byte[] compressFile, String compress,
			Context ctx, OnAttachedListener listener) {
		_context = ctx;
		_onAttachedListener = listener;
		String url = "type=uploadFile&method=eliteall.chat";
		url = ZLConfiguration.getApiRootUrl() + url;
		new FileUploadTask(url, compress, compressFile).execute();

	}

}
