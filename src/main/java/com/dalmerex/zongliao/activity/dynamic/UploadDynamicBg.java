/*
 * Sends one image's bytes as a multipart/form-data POST to the API root with the
 * setFriendDynamicBgPic pattern, on an AsyncTask started as soon as the object is built. A 200
 * response is parsed into a FileMessage: code, msg str and dialog, and the data object's url,
 * which is stored in extension. The listener receives that FileMessage on the main thread in every
 * case. On a non-200 status or any exception its fields are simply left unset.
 */
package com.dalmerex.zongliao.activity.dynamic;

import android.common.StreamUtility;
import android.os.AsyncTask;

import com.dalmerex.zongliao.callback.IUploadFileListener;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.FileMessage;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UploadDynamicBg {

	private IUploadFileListener _onUploadFileListener;

	public UploadDynamicBg(byte[] fileData, IUploadFileListener onUploadFileListener) {
		_onUploadFileListener = onUploadFileListener;
		// Construction is the only trigger; each instance uploads exactly once.
		new FileUploadTask(fileData).execute();
	}

	/**
	 * 文件上传
	 */
	private class FileUploadTask extends AsyncTask<Object, Integer, FileMessage> {

		byte[] toUploadData;

		public FileUploadTask(byte[] fileData) {
			toUploadData = fileData;
		}

		@Override
		protected FileMessage doInBackground(Object... params) {
			FileMessage fileMessage = new FileMessage();
			String end = "\r\n";
			String twoHyphens = "----------------------------7d03135102b8";
			try {
				String boundary = "multipart/form-data; boundary=--------------------------7d03135102b8";
				String pattern = "type=setFriendDynamicBgPic&method=eliteall.friend";
				URL url = new URL(new StringBuilder(String.valueOf(ZLConfiguration.getApiRootUrl())).append(pattern).toString());

				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				// Don't use a cached copy.
				con.setUseCaches(false);
				con.setRequestMethod("POST");

				con.setRequestProperty("Content-Type", boundary);

				DataOutputStream ds = new DataOutputStream(con.getOutputStream());
				// Opens the single form part; the closing delimiter below adds "--" to mark the
				// end of the body.
				ds.writeBytes(twoHyphens + end);

				ds.writeBytes("Content-Disposition: form-data; name=\"uploadedFile\"; "
						+ "filename=\"abc.jpg\"" + end);
				ds.writeBytes("Content-Type: application/octet-stream" + end);
				ds.writeBytes(end);

				// The raw bytes form the file part, always named "abc.jpg" under field
				// "uploadedFile".
				ds.write(toUploadData);
				ds.writeBytes(end);
				ds.writeBytes(twoHyphens + "--" + end);

				ds.flush();
				// Reading the status completes the request and waits for the server's answer.
				int statusCode = con.getResponseCode();
				if (statusCode == 200) {
					InputStream is = con.getInputStream();
					String result = StreamUtility.readStream(is);
					JSONObject json = new JSONObject(result);
					fileMessage.code = json.optInt("code");

					JSONObject msgJson = json.optJSONObject("msg");
					// If "msg" is absent, optJSONObject returns null and this call throws; the
					// catch below ends parsing with only code set.
					fileMessage.str = msgJson.optString("str");
					fileMessage.dialog = msgJson.optString("dialog");

					JSONObject pic = json.optJSONObject("data");
					if (pic != null) {
						// The returned picture URL is kept in the extension field.
						fileMessage.extension = pic.optString("url");
					}

				} else {
					StringBuilder sb = new StringBuilder();
					sb.append("Upload image failed. The http response status code is ");
					sb.append(statusCode).append(". ");
					sb.append("The request url is ");
					sb.append(url);
				}
			} catch (Exception ex) {
			}

			// Returned on every path, including failures, so the listener always gets a callback.
			return fileMessage;
		}

		@Override
		protected void onPostExecute(FileMessage result) {
			_onUploadFileListener.OnUploadFile(result);
		}

	}

}
