/*
 * Uploads a byte array as a single multipart/form-data file part and reports the outcome to a
 * listener. Constructing an UploadFile starts the work at once: it stores the listener and URL,
 * then runs FileUploadTask. The task's background step writes the multipart body and reads the
 * reply. Its post-execute step then calls either the success or the failure callback.
 */
package com.dalmerex.zongliao.invokeitems;

import android.common.StreamUtility;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evmetro.control.callback.OnUploadFile2Listener;
import com.evmetro.control.way.client.utils.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class UploadFile {


	private OnUploadFile2Listener _onUploadFileListener;
	private String requestUrl;
	
	public UploadFile(byte[] fileData, OnUploadFile2Listener onUploadFileListener, String url){
		this._onUploadFileListener = onUploadFileListener;
		this.requestUrl = url;
		// Both fields must be assigned before execute, because the background step reads
		// requestUrl and onPostExecute reads the listener.
		FileUploadTask uploadTask = new FileUploadTask(fileData);
		uploadTask.execute();
	}
	
	
	/**
	 * A non-static inner class, so it can read its UploadFile's requestUrl and listener.
	 */
	private class FileUploadTask extends AsyncTask<Object, Integer, String>{

		byte[] toUploadData;
		public FileUploadTask(byte[] fileData){
			toUploadData = fileData;
		}
		
		@Override
		protected String doInBackground(Object... params) {
			String response = "";
			OutputStream dos = null;  
			InputStream is = null;
			try {
	            // The random UUID suffix makes it unlikely that the boundary appears inside the
	            // file bytes.
	            String boundaryString = "--------------------------" + UUID.randomUUID().toString();
	            
	            URL uri = new URL( requestUrl);
	            HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
	            // Chunked streaming sends the body in 10240-byte chunks, so the whole body need
	            // not be buffered to compute a Content-Length.
	            conn.setChunkedStreamingMode(10240);
	            // 60*1000 gives a 60-second connect timeout.
	            conn.setConnectTimeout(60*1000);
	            
	            conn.setDoInput(true);
	            conn.setDoOutput(true);
	            conn.setUseCaches(false);
	            conn.setRequestMethod("POST");
	            conn.setRequestProperty("Connection", "Keep-Alive");
	            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundaryString);
	            dos = conn.getOutputStream();
	            // Body layout: a leading CRLF, the boundary line, the part headers, a blank line,
	            // the raw bytes, then a CRLF and the closing boundary with trailing dashes.
	            dos.write(("\r\n--" + boundaryString + "\r\n").getBytes());
	        	// The filename is the current milliseconds plus .jpg, whatever the bytes contain.
	        	dos.write((
	                    "Content-Disposition: form-data; name=\"uploadedFile\"; filename=\""
	                            + DateUtils.getCurrentMills() + ".jpg\"").getBytes());
	        	
	            dos.write("\r\n".getBytes());
	            dos.write("Content-Type: application/octet-stream".getBytes());
	            dos.write("\r\n".getBytes());
	            dos.write("\r\n".getBytes());
				if (toUploadData != null) {
					is = new ByteArrayInputStream(toUploadData);
					// Data is copied in reads of up to 1024 bytes.
					byte[] buffer = new byte[1024];
					int count = 0;
					long totalCount = 0;
					
					while ((count = is.read(buffer)) != -1) {
						totalCount += count;
						// Progress is the running total as a percentage, e.g. 3000 of 10000 bytes
						// gives 30. totalCount is a long, so multiplying by 100 cannot overflow
						// int on large files.
						this.publishProgress((int)(totalCount * 100 / toUploadData.length));
						dos.write(buffer, 0, count);
					}
					is.close();
		            dos.write("\r\n".getBytes());
					dos.write(("--" + boundaryString + "--\r\n").getBytes());
					dos.flush();
					
					// Only HTTP 200 reads the body; any other status leaves response as "".
					int statusCode = conn.getResponseCode();
					if (statusCode == HttpURLConnection.HTTP_OK) {
						response = StreamUtility.readStream(conn.getInputStream());
					} else {
						StringBuilder msgBuilder = new StringBuilder();
						msgBuilder.append("Upload image failed. ");
						msgBuilder.append("The http response status code is ");
						msgBuilder.append(statusCode);
						msgBuilder.append(". The request url is ");
						msgBuilder.append(requestUrl);
					}
				} else {
					// nothing to upload: report failure
					response = null;
				}
	
			} catch (Exception e){
				
			}
			// An exception anywhere above is swallowed, so the task returns "" and the listener
			// gets a failure.
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Both null (no data given) and "" (non-200 status or an exception) count as failure,
			// and the failure callback receives that same value.
			if(TextUtils.isEmpty(result)){
				_onUploadFileListener.OnUploadFileFail(result);
			}else{
				_onUploadFileListener.OnUploadFileSuccess(result);
			}
		}
	}
	
}
