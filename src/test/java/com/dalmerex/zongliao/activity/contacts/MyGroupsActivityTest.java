/*
 * Creates 22 groups for the signed-in user, which allows checking the first page of 20 and then
 * one load-more. It then adds a 23rd group and refreshes, which must reset the list to a single
 * page of 20 led by the newest group. Tapping the first group row must open that group's chat and
 * finish the groups screen.
 */
package com.dalmerex.zongliao.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dalmerex.zongliao.ChatTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.talk.MessageListActivity;

import org.junit.Test;

import stubserver.ChatStore;

/** C10: my groups, 20 a page; load more, refresh shows a new group, a row opens its chat. */
public class MyGroupsActivityTest extends ChatTestCase {

	@Test
	public void pagesRefreshesAndOpens() {
		connected("13800000001", "小明");
		for (int i = 1; i <= 22; i++)
			store.chat.newGroup(me.cust_id).name = "群" + i;
		final MyGroupsActivity a = start(MyGroupsActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.my_groups_list);
		until(new Check() {
			public boolean ok() {
				return list.getAdapter() != null && count(list) == 20;
			}
		});
		a.onLoadMore();
		until(new Check() {
			public boolean ok() {
				return count(list) == 22;
			}
		});
		ChatStore.Group g = store.chat.newGroup(me.cust_id);
		g.name = "新群";
		a.onRefresh();
		until(new Check() {
			public boolean ok() {
				// The pipe-separated row text places 新群 directly above 群22, so the newest group
				// comes first after the refresh.
				return count(list) == 20 && texts(list).contains("|新群|群22|");
			}
		});
		// The local GROUP_TALK table keeps all 23 groups, even though the refreshed list shows
		// only 20.
		assertEquals(23, sql("select group_id from GROUP_TALK").size());
		// A ListView puts header views first, so the header count is the position of the first
		// group row.
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(row), row, 0);
		Intent open = nextStarted(a, MessageListActivity.class);
		assertEquals("" + g.id, open.getStringExtra("chat_id"));
		assertEquals("2", open.getStringExtra("chatType"));
		assertTrue(a.isFinishing());
	}

	static int count(ListView l) {
		// getCount includes header and footer views, so they are subtracted to count group rows
		// only. For example, 22 groups with one footer give 23 - 0 - 1 = 22.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}
}
