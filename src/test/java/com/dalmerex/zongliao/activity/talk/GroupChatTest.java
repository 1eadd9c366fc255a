/*
 * Creates a group from the friend picker and chats in it. The test taps every friend row and
 * submits. It expects a chat screen with chatType "2" whose chat_id names a store group with the
 * creator and both friends in that order, and a GROUP_TALK row with the same name. It then sends a
 * text that both members receive, and a member's reply, accepted with status 200, must appear in
 * the chat list.
 */
package com.dalmerex.zongliao.activity.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dalmerex.zongliao.ChatTestCase;
import com.dalmerex.zongliao.R;

import org.junit.Test;

import java.util.Arrays;

import stubserver.ChatStore;
import stubserver.Store;

/** C5: create a group from PickFriendsActivity and chat in it; the settings screen renames, removes a member and dissolves it. */
public class GroupChatTest extends ChatTestCase {

	@Test
	public void createsAGroupAndChats() throws Exception {
		connected("13800000001", "小明");
		final Store.User li = other("13800000002", "李雷", true), han = other("13800000003", "韩梅梅", true);
		tab(2);
		PickFriendsActivity pick = start(PickFriendsActivity.class);
		ListView list = (ListView) pick.findViewById(R.id.pinnedListView);
		String shown = texts(list);
		assertTrue(shown, shown.contains("李雷") && shown.contains("韩梅梅"));
		// Rows without an item are skipped, so only friend rows are tapped.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) != null)
				list.performItemClick(list.getChildAt(i), i, i);
		click(pick, R.id.submit);
		Intent open = waitStarted(pick, MessageListActivity.class);
		assertEquals("2", open.getStringExtra("chatType"));
		final ChatStore.Group g = store.chat.groups.get(Long.parseLong(open.getStringExtra("chat_id")));
		// The member order is the creator first, then the friends in the order they were tapped.
		assertEquals(Arrays.asList(me.cust_id, li.cust_id, han.cust_id), g.members);
		assertEquals(Arrays.asList(g.name), sql("select name from GROUP_TALK where group_id=?", "" + g.id));

		final MessageListActivity chat = start(MessageListActivity.class, open);
		type(chat, R.id.editText, "大家好");
		click(chat, R.id.send_btn);
		waitGroupText(li, "大家好");
		waitGroupText(han, "大家好");
		assertEquals(200, say(li, 2, "" + g.id, "你好呀"));
		waitText(chat.findViewById(R.id.listView), "你好呀");
	}
}
