/*
 * Adds helpers that read every row an adapter can make, including rows not on screen, and that
 * start or peek at the screens other screens launched.
 */
package com.dalmerex.zongliao.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dalmerex.zongliao.AppTestCase;




/** Helpers of the movement and red envelope tests: list rows and the screens they lead to. */
public abstract class SocialTestCase extends AppTestCase {

	/**
	 * Two string constants for subclasses; nothing in this class uses them.
	 */
	protected static final String ACTIVITY = "eliteall.activity", CUSTOMER = "eliteall.customer";

	/** the texts of every row the list's adapter has */
	protected static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		Adapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			sb.append(texts(a.getView(i, null, list))).append('\n');
		return sb.toString();
	}

	/** starts the activity the intent names (the intent as its caller built it) */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Intent intent) throws Exception {
		// The class is loaded from the intent's component name, so the intent must name its class;
		// a name that cannot be loaded throws ClassNotFoundException.
		return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	protected Intent next(Activity from) {
		// Unlike nextStarted, no class is checked, and null comes back when nothing more was
		// started.
		return shadowOf(from).getNextStartedActivity();
	}
}
