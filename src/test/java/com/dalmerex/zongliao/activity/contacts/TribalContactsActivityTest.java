/*
 * Sets up three tribes: one created by li that this user and wang join, one created by this user,
 * and one belonging to wang alone. The address book must list only the first two, each with its
 * member count. Expanding a tribe lists its members. A member's row opens their profile, while
 * this user's own row opens MeDetailActivity.
 */
package com.dalmerex.zongliao.activity.contacts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.dalmerex.zongliao.ChatTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.TabMenuActivity;
import com.dalmerex.zongliao.activity.personl.MeDetailActivity;

import org.junit.Test;

import java.util.HashMap;

import stubserver.Store;
import stubserver.TribeApi;

/** C12: the contacts tab's address book lists the members of each tribe I joined (not others'), by tribe; a member opens their profile. */
public class TribalContactsActivityTest extends ChatTestCase {

	@Test
	public void listsMembersByTribe() throws Exception {
		connected("13800000001", "小明");
		Store.User li = other("13900000002", "李雷", false), wang = other("13900000003", "王五", false);
		TribeApi.Tribe home = tribe(li, "同乡会");
		// Putting an id into the members map is how the stub records joining.
		home.members.put(me.cust_id, "2026-01-01");
		home.members.put(wang.cust_id, "2026-01-01");
		tribe(me, "校友会");
		tribe(wang, "别的部落");
		TabMenuActivity tab = tab(0);
		click(tab, R.id.tab_contacts);
		click(tab, R.id.mail_list_layout);
		final TribalContactsActivity a = start(TribalContactsActivity.class, nextStarted(tab, TribalContactsActivity.class));
		final ExpandableListView list = (ExpandableListView) a.findViewById(R.id.classmate_list);
		until(new Check() {
			public boolean ok() {
				return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2;
			}
		});
		// Counts include the creator: li plus two joiners give 3, and 校友会 holds only its creator,
		// giving 1.
		assertEquals("同乡会|3|校友会|1|", texts(list));
		// Position 0 expands 同乡会, and its members then take positions 1 to 3 in the flattened
		// list.
		list.performItemClick(list.getChildAt(0), 0, 0);
		until(new Check() {
			public boolean ok() {
				return texts(list).startsWith("同乡会|3|李雷|小明|王五|"); // 校友会 is below the screen now
			}
		});
		// Position 1 is the first member listed, li.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent open = nextStarted(a, UserDetailActivity.class);
		assertEquals(li.cust_id, open.getStringExtra("cust_id"));
		list.performItemClick(list.getChildAt(2), 2, 0); // my own row opens my profile
		nextStarted(a, MeDetailActivity.class);
	}

	/**
	 * Adds a tribe directly to the stub store, with only a name field and a logo URL on the stub
	 * API server. The tribe is returned so that members can be added to it.
	 */
	TribeApi.Tribe tribe(Store.User creator, String name) throws Exception {
		HashMap<String, String> f = new HashMap<String, String>();
		f.put("tribe_name", name);
		return store.tribes.add(store, creator.cust_id, f, servers.api.base() + "/files/none.jpg");
	}
}
