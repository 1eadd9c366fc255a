/*
 * Two other users send friend requests through the server API. The test waits until the push has
 * stored li's request locally with status created. It then checks that the contacts tab shows a
 * count of 2 and a dot, and that opening 新朋友 clears both, along with the config flag. Finally it
 * accepts li's request from the list and waits for the server friendship, the local FriendDB row
 * and the hidden accept button.
 */
package com.dalmerex.zongliao.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.dalmerex.zongliao.ChatTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.TabMenuActivity;
import com.dalmerex.zongliao.database.FriendDB;

import org.junit.Test;

import stubserver.Store;

/** C9: another user's friend request reaches the app and is accepted from NewFriendsActivity. */
public class NewFriendsActivityTest extends ChatTestCase {

	@Test
	public void acceptsARequest() throws Exception {
		connected("13800000001", "小明");
		final Store.User li = other("13900000002", "李雷", false), han = other("13900000003", "韩梅梅", false);
		final TabMenuActivity tab = tab(0);
		// The requests are sent as the other users, so the app learns of them only through the
		// server's push.
		assertEquals(2000, call(li, "eliteall.friend", "addFriend", "to_cust_id", me.cust_id).getInt("code"));
		assertEquals(2000, call(han, "eliteall.friend", "addFriend", "to_cust_id", me.cust_id).getInt("code"));
		until(new Check() {
			public boolean ok() {
				// Waiting on the local FRIENDS_REQUEST table ensures the push has been stored
				// before the tab's counts are read.
				return sql("select from_cust_name from FRIENDS_REQUEST where request_status='created'").contains("李雷");
			}
		});
		// two requests: counted on 新朋友, marked on the contacts tab; opening 新朋友 clears both
		click(tab, R.id.tab_contacts);
		until(new Check() {
			public boolean ok() {
				return text(tab, R.id.unread_request_count).equals("2") && tab.findViewById(R.id.unread_request_count).isShown();
			}
		});
		assertTrue(tab.findViewById(R.id.new_friends_dot).isShown());
		click(tab, R.id.new_friends_layout);
		// The count and dot must clear on the click itself, before NewFriendsActivity is examined.
		assertFalse(tab.findViewById(R.id.new_friends_dot).isShown() || tab.findViewById(R.id.unread_request_count).isShown());
		final NewFriendsActivity a = open(tab, NewFriendsActivity.class);
		assertEquals(0, com.dalmerex.zongliao.ZongLiaoApplication.config.getIsNewFriend());
		final ListView list = (ListView) a.findViewById(R.id.new_friends_list);
		// The two requests may appear in either order, so li's row is picked by its text.
		final int row = texts(list.getChildAt(0)).contains("李雷") ? 0 : 1;
		assertTrue(texts(list.getChildAt(row)).contains("李雷"));
		View accept = list.getChildAt(row).findViewById(R.id.add_friend);
		assertTrue(accept.isShown());
		accept.performClick();
		until(new Check() {
			public boolean ok() {
				return store.chat.isFriend(me.cust_id, li.cust_id) && FriendDB.getFriend(li.cust_id).custId != null;
			}
		});
		until(new Check() {
			public boolean ok() {
				// Once the request is accepted, the row's accept button is hidden.
				return !list.getChildAt(row).findViewById(R.id.add_friend).isShown();
			}
		});
		assertEquals("李雷", FriendDB.getFriend(li.cust_id).custName);
	}
}
