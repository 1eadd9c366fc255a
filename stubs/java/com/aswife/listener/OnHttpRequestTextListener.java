// Stand-in for the outside com.aswife library (not available): results of an HTTP task, called on
// the main thread.
package com.aswife.listener;

import com.aswife.net.HttpInvokeItem;

public interface OnHttpRequestTextListener {
	/** text is the response body, or the saved file's path for a download (item is then null). */
	void OnSuccess(HttpInvokeItem item, boolean isCache, String text);

	void OnFail(boolean isCache, String reason);

	void OnProgress(long total_bytes, long downloaded_bytes);
}
