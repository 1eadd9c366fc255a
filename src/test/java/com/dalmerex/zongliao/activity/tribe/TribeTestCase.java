package com.dalmerex.zongliao.activity.tribe;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalmerex.zongliao.AppTestCase;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.TribeApi;

/** Tribe tests: a second account acting through the stand-in server's HTTP API, and tribes made in its store. */
public abstract class TribeTestCase extends AppTestCase {

	/** a server user with a session, not signed in on this device */
	protected Store.User other(String phone, String name) {
		Store.User u = store.addUser(phone, "123456", name);
		store.newSession(u);
		return u;
	}

	/** the users as friends in the app's FRIENDS table (what the friend list sync stores) */
	protected void friends(Store.User... users) {
		java.util.ArrayList<com.dalmerex.zongliao.entities.FriendEntity> l = new java.util.ArrayList<com.dalmerex.zongliao.entities.FriendEntity>();
		for (Store.User u : users) {
			com.dalmerex.zongliao.entities.FriendEntity f = new com.dalmerex.zongliao.entities.FriendEntity();
			f.custId = u.cust_id;
			f.custName = u.name();
			l.add(f);
		}
		com.dalmerex.zongliao.database.FriendDB.updateFriends(l);
	}

	/** a tribe of the creator (its first member) at the given place, as addTribe makes it */
	protected TribeApi.Tribe tribe(Store.User creator, String name, double lat, double lng) throws Exception {
		Map<String, String> f = new HashMap<String, String>();
		f.put("tribe_name", name);
		f.put("introduce", name + "的简介");
		f.put("tribe_type", "同乡");
		f.put("tribe_type_id", "2");
		f.put("latitude", "" + lat);
		f.put("longitude", "" + lng);
		return store.tribes.add(store, creator.cust_id, f, servers.api.base() + "/files/none.jpg");
	}

	/** the user's call of the tribe API (method eliteall.tribe) with name/value pairs; answers the envelope */
	protected JSONObject call(Store.User u, String type, String... kv) throws Exception {
		StringBuilder q = new StringBuilder(servers.api.base() + "/api.php?method=eliteall.tribe&type=" + type + "&cust_id=" + u.cust_id + "&token=" + u.token);
		for (int i = 0; i < kv.length; i += 2)
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(q.toString()).openConnection();
		Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return new JSONObject(s.next());
	}

	/** the text of the last toast (ZongLiaoApplication.showToast's own view) */
	protected String toast() {
		android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
		return t == null ? null : texts(t.getView()).replace("|", "");
	}

	/** clicks the view of the latest dialog that shows the text */
	protected void dialogClick(String text) {
		View v = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("no " + text);
		v.performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // AlertDialog buttons post their click
	}

	static View find(View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()))
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** waits until the screen shows the text */
	protected void waitText(final View root, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(root).contains(text);
			}
		});
	}

	protected void waitText(Activity a, String text) {
		waitText(a.getWindow().getDecorView(), text);
	}

	/** clicks the list row (adapter position, headers included) that shows the text */
	protected void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) {
				int pos = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
				return;
			}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	protected void longClickRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) {
				int pos = list.getFirstVisiblePosition() + i;
				AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
				l.onItemLongClick(list, list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
				return;
			}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}
}
