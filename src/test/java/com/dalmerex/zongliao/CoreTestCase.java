package com.dalmerex.zongliao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;

/** Helpers of the profile/settings/WeChat tests: results handed back, the field editor. */
public abstract class CoreTestCase extends AppTestCase {

	/** Until the stand-in push server sets them, the push socket points at a closed port here (never at the code's fixed IP). */
	@Before
	public void pushHere() throws Exception {
		if (System.getProperty("zongliao.push.port") == null) {
			java.net.ServerSocket s = new java.net.ServerSocket(0);
			System.setProperty("zongliao.push.ip", "127.0.0.1");
			System.setProperty("zongliao.push.port", String.valueOf(s.getLocalPort()));
			s.close();
		}
	}

	/** Opens the row's editor (EditInfoActivity) and saves the text; when the editor accepts it, hands its result back. */
	protected void editField(Activity screen, int row, String value) {
		click(screen, row);
		final Activity edit = open(screen, com.dalmerex.zongliao.activity.personl.EditInfoActivity.class);
		type(edit, R.id.edit_info_edittext, value);
		click(edit, R.id.title_right_layout);
		idleFor(200);
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return edit.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE;
			}
		});
		if (edit.isFinishing())
			giveBack(screen, edit);
	}

	/** Hands the result a finished screen set back to the screen that started it for a result. */
	protected void giveBack(Activity from, Activity done) {
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}
}
