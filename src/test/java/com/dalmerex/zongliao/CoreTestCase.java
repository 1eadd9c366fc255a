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
		shadowOf(android.os.Looper.getMainLooper()).idle(); // an AlertDialog button calls back through a message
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

	/** Whether a toast showing this text (in the app's toast layout, or as plain text) was shown so far. */
	protected boolean toasted(String text) {
		if (ShadowToast.showedToast(text))
			return true;
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			if (t.getView() != null && texts(t.getView()).contains(text))
				return true;
		return false;
	}

	/** Waits until a toast showing this text was shown. */
	protected void waitToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toasted(text);
			}
		});
	}

	/** The result an activity set (after it finished). */
	protected Intent result(Activity a) {
		return shadowOf(a).getResultIntent();
	}

	/** Starts the screen that from started next (checked to be of cls) with the intent it built. */
	protected <T extends Activity> T open(Activity from, Class<T> cls) {
		return start(cls, nextStarted(from, cls));
	}

	/** Hands the result a finished screen set back to the screen that started it for a result. */
	protected void giveBack(Activity from, Activity done) {
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	protected String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Waits until the activity finished itself. */
	protected void waitFinished(final Activity a) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}
}
