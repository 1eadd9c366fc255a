/*
 * Gives plain screens a shared loading spinner, which worker code hides by sending message 0 to
 * myHandler, and a back_layout click handler that finishes the screen.
 */
package com.dalmerex.zongliao.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalmerex.zongliao.R;

/**
 * Base of the plain screens. A subclass assigns {@link #loading} itself (usually
 * findViewById(R.id.loading)) and shows it when a request starts; message 0 to
 * {@link #myHandler} hides it again.
 */
public class BaseActivity extends Activity {

	/** The spinner of the screen; null until the subclass assigns it. */
	protected View loading;

	/**
	 * Created while the activity is constructed on the main thread, so it runs on that thread's
	 * looper. A worker thread can send message 0 here and the view still changes on the UI thread.
	 */
	protected Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The null check covers subclasses that never assign loading. Other message codes are
			// ignored.
			if (msg.what == 0 && loading != null) {
				loading.setVisibility(View.GONE);
			}
		}
	};

	/** The title bar's back_layout closes the screen. */
	protected void backListener() {
		// Call this only after setContentView. If there is no back_layout, findViewById returns
		// null and this line throws.
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
