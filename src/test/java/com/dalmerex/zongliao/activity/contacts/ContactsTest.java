/*
 * Walks one friendship end to end between this device and a second user who exists only in the
 * stub server. The steps are a search by phone prefix, a friend request from the found profile,
 * acceptance through a direct API call made as the other user, and finally deletion. Server round
 * trips and pushes land asynchronously, so each step waits with until. The contacts tab is opened
 * before the acceptance so that it is already showing when the push arrives.
 */
package com.dalmerex.zongliao.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalmerex.zongliao.ChatTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.TabMenuActivity;
import com.dalmerex.zongliao.database.FriendDB;

import org.junit.Test;

import stubserver.ChatStore;
import stubserver.Store;

/** C8 search by phone -> C7 add a friend (accepted by the other) -> contacts list -> delete. */
public class ContactsTest extends ChatTestCase {

	@Test
	public void searchAddListAndDeleteFriend() throws Exception {
		connected("13800000001", "小明");
		final Store.User li = other("13900000002", "李雷", false);
		final TabMenuActivity tab = tab(0);
		SearchFriendsActivity search = start(SearchFriendsActivity.class);
		// Only a prefix of li's number is typed, so the search has to match partial phone numbers.
		type(search, R.id.search_phone_edit, "1390000");
		click(search, R.id.title_right_layout);
		Intent found = waitStarted(search, FriendsListActivity.class);
		FriendsListActivity list = start(FriendsListActivity.class, found);
		android.widget.ListView lv = (android.widget.ListView) list.findViewById(R.id.listview);
		assertTrue(texts(lv).contains("李雷"));
		// li is the only match, so it is the first row.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		final UserDetailActivity detail = open(list, UserDetailActivity.class);
		until(new Check() {
			public boolean ok() {
				return detail.findViewById(R.id.apply_add_friends_btn).isShown();
			}
		});
		assertEquals("李雷", ((android.widget.TextView) detail.findViewById(R.id.user_detail_name)).getText().toString());
		click(detail, R.id.apply_add_friends_btn);
		until(new Check() {
			public boolean ok() {
				// Exactly one notice in the chat store means the request was sent only once, and
				// its from field must be this user.
				return store.chat.notices.size() == 1;
			}
		});
		ChatStore.Notice n = store.chat.notices.values().iterator().next();
		assertEquals(me.cust_id, n.from);
		click(tab, R.id.tab_contacts);
		// li accepts on their phone: the push tells this app, whose contacts now list li
		assertEquals(2000, call(li, "eliteall.friend", "acceptFriend", "notice_id", "" + n.id).getInt("code"));
		waitText(tab.findViewById(R.id.user_listview), "李雷");
		// li's row opens the profile, where the friend can be deleted
		android.widget.ListView contacts = (android.widget.ListView) tab.findViewById(R.id.user_listview);
		// li's row has no fixed place in the contacts list, so the visible rows are scanned.
		// Adding getFirstVisiblePosition turns the child index into the adapter position that
		// performItemClick expects.
		for (int i = 0; i < contacts.getChildCount(); i++)
			if (texts(contacts.getChildAt(i)).contains("李雷"))
				contacts.performItemClick(contacts.getChildAt(i), contacts.getFirstVisiblePosition() + i, 0);
		Intent profile = nextStarted(tab, UserDetailActivity.class);
		assertEquals(li.cust_id, profile.getStringExtra("cust_id"));
		// "发消息" opens the chat, which shows li's acceptance
		final UserDetailActivity talk = start(UserDetailActivity.class, profile);
		until(new Check() { // the profile has arrived (a friend's: it offers deleting), so "发消息" knows whom to open
			public boolean ok() {
				return talk.findViewById(R.id.delete_friends_layout).isShown();
			}
		});
		click(talk, R.id.send_msg_btn);
		final com.dalmerex.zongliao.activity.talk.MessageListActivity chat = open(talk, com.dalmerex.zongliao.activity.talk.MessageListActivity.class);
		waitText(chat.findViewById(R.id.listView), "我已通过你的好友请求，现在可以开始聊天了");
		// A new profile is started from the same intent because the earlier one was left for the
		// chat screen.
		final UserDetailActivity again = start(UserDetailActivity.class, profile);
		until(new Check() {
			public boolean ok() {
				return again.findViewById(R.id.delete_friends_layout).isShown();
			}
		});
		click(again, R.id.delete_friends_layout);
		clickInDialog("是");
		until(new Check() {
			public boolean ok() {
				// The deletion must reach both the server's friendship and the local FriendDB
				// before the list is checked.
				return !store.chat.isFriend(me.cust_id, li.cust_id) && FriendDB.getFriends().isEmpty();
			}
		});
		assertFalse(texts(tab.findViewById(R.id.user_listview)).contains("李雷"));
	}
}
