package com.dalmerex.zongliao.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalmerex.zongliao.AppTestCase;




/** Helpers of the movement and red envelope tests: list rows and the screens they lead to. */
public abstract class SocialTestCase extends AppTestCase {

	protected static final String ACTIVITY = "eliteall.activity", CUSTOMER = "eliteall.customer";

	/** taps the list row whose view shows the text (header rows counted as the list counts them) */
	protected void clickRow(ListView list, String text) {
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, a.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row \"" + text + "\" in list");
	}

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
		return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	protected Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}
}
