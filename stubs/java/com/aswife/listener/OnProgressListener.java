// Stand-in for the outside com.aswife library (not available): how an image view's load went.
package com.aswife.listener;

import android.view.View;

public interface OnProgressListener {
	void OnProgress(long total_bytes, long downloaded_bytes);

	/** v is the image view, now showing the loaded image. */
	void OnSuccess(View v);

	void OnFail(String reason);
}
