package com.dalmerex.zongliao;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Helpers of the profile/settings/WeChat tests: dialogs built in code, toasts, results. */
public abstract class CoreTestCase extends AppTestCase {

	/** Clicks the view showing this text in the latest dialog. */
	protected void clickDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		View v = find(d.getWindow().getDecorView(), text);
		assertNotNull("no \"" + text + "\" in dialog: " + texts(d.getWindow().getDecorView()), v);
		v.performClick();
	}

	/** The visible view whose text is exactly this, else null. */
	protected static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Texts of all toasts shown so far (plain or with the app's toast layout), joined by "|". */
	protected String toasts() {
		StringBuilder sb = new StringBuilder();
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			sb.append(t.getView() != null ? texts(t.getView()) : ShadowToast.getTextOfLatestToast()).append('|');
		return sb.toString();
	}

	/** Waits until a toast containing this text was shown. */
	protected void waitToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toasts().contains(text);
			}
		});
	}

	/** The result an activity set (after it finished). */
	protected Intent result(Activity a) {
		return shadowOf(a).getResultIntent();
	}

	/** Delivers the result of the next activity the given one started for a result. */
	protected Intent startedForResult(Activity from, Class<?> expected, int resultCode, Intent data) {
		Intent next = nextStarted(from, expected);
		shadowOf(from).receiveResult(next, resultCode, data);
		return next;
	}
}
