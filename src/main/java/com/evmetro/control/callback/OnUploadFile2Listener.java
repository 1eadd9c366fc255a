/*
 * Both outcomes deliver the raw response text and leave parsing to the implementer.
 */
package com.evmetro.control.callback;

/**
 * Result of a file upload: the server's response body.
 */
public interface OnUploadFile2Listener {
	void OnUploadFileSuccess(String response);

	void OnUploadFileFail(String response);
}
