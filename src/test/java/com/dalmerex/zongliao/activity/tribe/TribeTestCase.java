/*
 * Provides a base for the tribe tests on top of AppTestCase. It seeds friends into the app's local
 * store, drives a picker screen from start through returned result, and long-clicks list rows by
 * their text. TRIBE is the service name the tests pass to call for tribe requests.
 */
package com.dalmerex.zongliao.activity.tribe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalmerex.zongliao.AppTestCase;
import com.dalmerex.zongliao.R;


import stubserver.Store;

/** Tribe tests: friends in the app's table, list rows. */
public abstract class TribeTestCase extends AppTestCase {

	static final String TRIBE = "eliteall.tribe";

	/** the users as friends in the app's FRIENDS table (what the friend list sync stores) */
	protected void friends(Store.User... users) {
		java.util.ArrayList<com.dalmerex.zongliao.entities.FriendEntity> l = new java.util.ArrayList<com.dalmerex.zongliao.entities.FriendEntity>();
		for (Store.User u : users) {
			com.dalmerex.zongliao.entities.FriendEntity f = new com.dalmerex.zongliao.entities.FriendEntity();
			f.custId = u.cust_id;
			f.custName = u.name();
			l.add(f);
		}
		// Friend pickers read this table, so users passed here become selectable without a sync.
		com.dalmerex.zongliao.database.FriendDB.updateFriends(l);
	}

	/** picks the named rows in the picker (cls) the screen opened and hands the choice back */
	protected void pick(Activity from, Class<? extends Activity> cls, String... names) {
		Intent i = nextStarted(from, cls);
		Activity picker = start(cls, i);
		// Waiting for the last name ensures the picker's rows have loaded before any of them are
		// clicked.
		waitText(picker, names[names.length - 1]);
		for (String n : names)
			clickRow((ListView) picker.findViewById(R.id.listview), n);
		// The title button confirms the choice and sets the picker's result intent.
		click(picker, R.id.title_right_layout);
		// The result is handed back with the picker's own result intent, so the opener sees
		// exactly what was picked.
		shadowOf(from).receiveResult(i, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	protected void longClickRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) {
				// Only rows currently laid out are searched. The child index is turned into an
				// adapter position by adding the first visible position.
				int pos = list.getFirstVisiblePosition() + i;
				AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
				// The listener is called directly, because a ListView has no public way to perform
				// a long click on an item.
				l.onItemLongClick(list, list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
				return;
			}
		// If no visible row contains the text, the test fails and lists what the rows did show.
		throw new AssertionError("no row " + text + " in " + texts(list));
	}
}
