/*
 * Adds two helpers for screens that open EditInfoActivity for a result. editField fills in and
 * saves the editor's text. giveBack hands a finished screen's result back to the screen that
 * started it.
 */
package com.dalmerex.zongliao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

/** Helpers of the profile/settings/WeChat tests: results handed back, the field editor. */
public abstract class CoreTestCase extends AppTestCase {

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
		// Only an editor that finished itself has a result to pass back; a value it refused leaves
		// it open and the calling screen unchanged.
		if (edit.isFinishing())
			giveBack(screen, edit);
	}

	/** Hands the result a finished screen set back to the screen that started it for a result. */
	protected void giveBack(Activity from, Activity done) {
		// The editor's own intent serves as the request, so the caller gets back the request it
		// started with, plus the result code and data the finished screen set.
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}
}
