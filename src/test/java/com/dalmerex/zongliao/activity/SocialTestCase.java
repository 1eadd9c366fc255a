package com.dalmerex.zongliao.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmerex.zongliao.AppTestCase;
import com.dalmerex.zongliao.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.Store;

/** Helpers of the movement and red envelope tests: the other user's calls, dialogs, toasts and list rows. */
public abstract class SocialTestCase extends AppTestCase {

	/** the other user's call to the stand-in API (query "type=..&method=..&k=v", values URL-safe) */
	protected JSONObject call(Store.User u, String query) throws Exception {
		URL url = new URL(servers.api.base() + "/api.php?token=" + u.token + "&cust_id=" + u.cust_id + "&display_id=" + u.display_id + "&" + query);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		InputStream in = c.getInputStream();
		try {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			in.close();
		}
	}

	/** a user of the server with a session, not signed in on this device */
	protected Store.User other(String phone, String name) {
		Store.User u = store.addUser(phone, "123456", name);
		store.newSession(u);
		return u;
	}

	/** switches the device's session to an existing server user, as signedIn does for a new one */
	protected void signIn(Store.User u) {
		com.dalmerex.zongliao.ZongLiaoApplication.getInstance().setLoginInfo(u.cust_id, u.display_id, u.token, u.auth);
		com.dalmerex.zongliao.ZongLiaoApplication.setUserName(u.phone);
		com.dalmerex.zongliao.ZongLiaoApplication.setAuth(u.auth);
		com.dalmerex.zongliao.ZongLiaoApplication.config.setUserName(u.name());
	}

	protected String toast() {
		if (ShadowToast.getLatestToast() == null)
			return null;
		View v = ShadowToast.getLatestToast().getView();
		return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(R.id.toast_content)).getText().toString();
	}

	protected void waitToast(final String text) {
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return text.equals(toast());
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("toast \"" + text + "\" expected, last: " + toast());
		}
	}

	protected void waitText(final View root, final String part) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(root).contains(part);
			}
		});
	}

	/** clicks the view of the latest dialog whose text is the given one */
	protected void clickInDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		View v = find(d.getWindow().getDecorView(), text);
		assertNotNull("no \"" + text + "\" in " + texts(d.getWindow().getDecorView()), v);
		v.performClick();
	}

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
