/*
 * Drives the group settings screen against the stub chat store, checking each change on both the
 * server's ChatStore.Group and the app's local tables through sql. The first test acts as the
 * group's creator: it loads the grid, renames through UpdateGroupNameActivity, removes a member
 * through the delete mode and dissolves the group. The second acts as a plain member who adds a
 * friend through PickFriendsActivity and quits. Robolectric does not pass results between
 * activities, so they are handed back with receiveResult, and the closing screens' result codes
 * are read through shadowResult.
 */
package com.dalmerex.zongliao.activity.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.dalmerex.zongliao.ChatTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.contacts.UpdateGroupNameActivity;

import org.junit.Test;

import java.util.Arrays;

import stubserver.ChatStore;
import stubserver.Store;

/** C5: the group settings screen of its creator: load, rename, remove a member, dissolve. */
public class TalkDetailActivityTest extends ChatTestCase {

	@Test
	public void renamesRemovesAndDissolves() throws Exception {
		connected("13800000001", "小明");
		final Store.User li = other("13800000002", "李雷", true), han = other("13800000003", "韩梅梅", true);
		final ChatStore.Group g = store.chat.newGroup(me.cust_id);
		g.members.addAll(Arrays.asList(li.cust_id, han.cust_id));
		g.name = "周末爬山";
		Intent in = new Intent(ZongLiaoApplication.getAppContext(), TalkDetailActivity.class).putExtra("to_id", "" + g.id).putExtra("chatType", "2");
		final TalkDetailActivity a = start(TalkDetailActivity.class, in);
		final GridView grid = (GridView) a.findViewById(R.id.participants);
		// The grid fills asynchronously, so wait for a member's name before reading the title.
		waitText(grid, "韩梅梅");
		assertEquals("周末爬山", ((android.widget.TextView) a.findViewById(R.id.talk_detail_name)).getText().toString());

		click(a, R.id.talk_detail_update_name_layout);
		final UpdateGroupNameActivity rename = open(a, UpdateGroupNameActivity.class);
		type(rename, R.id.update_group_name_edit, "周日爬山");
		click(rename, R.id.title_right_layout);
		waitFinished(rename);
		assertEquals("周日爬山", g.name);
		// The rename must reach both the server group and the local GROUP_TALK row.
		assertEquals(Arrays.asList("周日爬山"), sql("select name from GROUP_TALK where group_id=?", "" + g.id));

		// delete mode (last cell), then han's cell
		grid.performItemClick(grid.getChildAt(grid.getCount() - 1), grid.getCount() - 1, 0);
		for (int i = 0; i < grid.getCount(); i++)
			if (texts(grid.getChildAt(i)).contains("韩梅梅"))
				grid.performItemClick(grid.getChildAt(i), i, 0);
		until(new Check() {
			public boolean ok() {
				return !g.members.contains(han.cust_id) && !texts(grid).contains("韩梅梅");
			}
		});
		// Only han is removed, so li stays in the local member table.
		assertTrue(sql("select cust_id from GROUP_TALK_CUST where group_id=?", "" + g.id).contains(li.cust_id));

		click(a, R.id.talk_detail_exit_layout);
		clickInDialog("是");
		waitFinished(a);
		// Dissolving deletes the group on the server, finishes the screen with result code 101 and
		// drops the local row.
		assertFalse(store.chat.groups.containsKey(g.id));
		assertEquals(101, shadowResult(a));
		assertTrue(sql("select name from GROUP_TALK where group_id=?", "" + g.id).isEmpty());
	}

	/**
	 * Reads the result code the activity set, through its Robolectric shadow, since no caller
	 * receives it in these tests.
	 */
	int shadowResult(Activity a) {
		return org.robolectric.Shadows.shadowOf(a).getResultCode();
	}

	/** a member (not the creator) adds a friend through PickFriendsActivity, then quits */
	@Test
	public void memberAddsAndQuits() throws Exception {
		connected("13800000001", "小明");
		final Store.User li = other("13800000002", "李雷", true), han = other("13800000003", "韩梅梅", true);
		store.chat.befriend(li.cust_id, han.cust_id, true);
		tab(2);
		final ChatStore.Group g = store.chat.newGroup(li.cust_id);
		g.members.add(me.cust_id);
		g.name = "同学会";
		Intent in = new Intent(ZongLiaoApplication.getAppContext(), TalkDetailActivity.class).putExtra("to_id", "" + g.id).putExtra("chatType", "2");
		final TalkDetailActivity a = start(TalkDetailActivity.class, in);
		final GridView grid = (GridView) a.findViewById(R.id.participants);
		waitText(grid, "李雷");
		grid.performItemClick(grid.getChildAt(grid.getCount() - 1), grid.getCount() - 1, 0); // the "+" cell
		Intent add = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PickFriendsActivity.class.getName(), add.getComponent().getClassName());
		final PickFriendsActivity pick = start(PickFriendsActivity.class, add);
		android.widget.ListView list = (android.widget.ListView) pick.findViewById(R.id.pinnedListView);
		String shown = texts(list);
		// The picker lists han but not li, who is already in the group.
		assertTrue(shown, shown.contains("韩梅梅") && !shown.contains("李雷"));
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains("韩梅梅"))
				list.performItemClick(list.getChildAt(i), i, 0);
		click(pick, R.id.submit);
		waitFinished(pick);
		// The new member is appended after the existing ones on the server.
		assertEquals(Arrays.asList(li.cust_id, me.cust_id, han.cust_id), g.members);
		assertEquals(android.app.Activity.RESULT_OK, shadowResult(pick));
		// The picker's result is not delivered to the detail screen by itself, so it is handed
		// over here, and the grid then reloads with han.
		org.robolectric.Shadows.shadowOf(a).receiveResult(add, android.app.Activity.RESULT_OK, null);
		waitText(grid, "韩梅梅");

		click(a, R.id.talk_detail_exit_layout);
		clickInDialog("是");
		waitFinished(a);
		// Quitting removes only this user and keeps the group with its other members, yet the
		// screen closes with the same result code 101 as dissolving.
		assertEquals(Arrays.asList(li.cust_id, han.cust_id), g.members);
		assertEquals(101, shadowResult(a));
	}
}
