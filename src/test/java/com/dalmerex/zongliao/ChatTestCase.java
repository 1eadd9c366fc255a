/*
 * Adds a signed-in user me who is connected to the push server, and helpers that make other users
 * and friendships on the server side. It queries the app's database to check what the app stored
 * and picks items from the latest dialog's menu list. The until helper polls while advancing the
 * looper clock, so lists can lay out between checks.
 */
package com.dalmerex.zongliao;

import com.dalmerex.zongliao.activity.TabMenuActivity;
import com.dalmerex.zongliao.database.FriendDB;

import java.util.concurrent.Callable;

import stubserver.Store;

/** Chat tests: the signed-in user on this device connected to the push stand-in, and other users driven through the server. */
public abstract class ChatTestCase extends AppTestCase {
	protected Store.User me;

	/** a phone is used by touch (lists then keep their scroll position as the screens expect) */
	@org.junit.Before
	public void touchMode() {
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** signs in on this device and waits for its push login */
	protected Store.User connected(String phone, String name) {
		me = signedIn(phone, name);
		connect();
		return me;
	}

	/** starts the push connection as a login does and waits for it */
	protected void connect() {
		connect(me);
	}

	/** another user, signed in elsewhere */
	protected Store.User other(String phone, String name, boolean friend) {
		Store.User u = other(phone, name);
		if (friend)
			store.chat.befriend(me != null ? me.cust_id : "10001", u.cust_id, true);
		return u;
	}

	/** the app's main screen after a login: it stores the server's friend list */
	protected TabMenuActivity tab(final int friends) {
		TabMenuActivity t = start(TabMenuActivity.class);
		until(new Check() {
			public boolean ok() {
				// Passes once the app's friend table holds at least this many rows; more rows also
				// pass.
				return FriendDB.getFriends().size() >= friends;
			}
		});
		return t;
	}

	/** first column of each row of a query on the app's database */
	protected java.util.List<String> sql(String q, String... args) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		android.database.Cursor c = ZongLiaoApplication.getInstance().getDbHelper().rawQuery(q, args);
		// Every value is read as a string, whatever its column type.
		while (c.moveToNext())
			out.add(c.getString(0));
		c.close();
		return out;
	}

	/** picks row pos of the menu list in the latest dialog */
	protected void dialogMenu(int pos) {
		android.view.View root = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
		android.widget.ListView l = first(root, android.widget.ListView.class);
		// The dialog's list may not be laid out yet, so it is measured with unspecified specs and
		// laid out at 1000 by 1000 by hand, which gives getChildAt(pos) a row view.
		l.measure(0, 0);
		l.layout(0, 0, 1000, 1000);
		// pos is passed both as the position and as the row id.
		l.performItemClick(l.getChildAt(pos), pos, pos);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T first(android.view.View root, Class<T> type) {
		// Depth-first, a parent before its children, like find in the base class; null when no
		// view of the type exists.
		if (type.isInstance(root))
			return (T) root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				T v = first(((android.view.ViewGroup) root).getChildAt(i), type);
				if (v != null)
					return v;
			}
		return null;
	}

	protected interface Check {
		boolean ok() throws Exception;
	}

	/** waitFor, letting the screen draw frames meanwhile (layout after a list changes) */
	protected void until(final Check c) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each poll first advances the looper 17 ms, about one frame, then checks; waitFor
				// adds its own 10 ms idle and real sleep on top.
				idleFor(17);
				return c.ok();
			}
		});
	}
}
