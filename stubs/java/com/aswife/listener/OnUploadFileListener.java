// Stand-in for the outside com.aswife library (not available): result of one file upload, called on
// the main thread with the id the upload task was given.
package com.aswife.listener;

public interface OnUploadFileListener {
	void OnSuccess(String id, String response);

	void OnFail(String id, String reason);
}
