package com.dalmerex.zongliao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalmerex.zongliao.ChatTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.TabMenuActivity;
import com.dalmerex.zongliao.activity.talk.MessageListActivity;

import org.junit.Test;

import stubserver.Store;

/** C2 receive (stored, listed) and C3 the conversation list: unread counts, open, delete. */
public class TalkListFragmentTest extends ChatTestCase {

	@Test
	public void listsCountsOpensAndDeletes() {
		connected("13800000001", "小明");
		final Store.User li = other("13800000002", "李雷", true), han = other("13800000003", "韩梅梅", true);
		final TabMenuActivity tab = tab(2);
		final ListView list = (ListView) tab.findViewById(R.id.talk_list);
		// one at a time: the list drops a refresh that comes while it is still reading the last one
		say(li, 1, me.cust_id, "早");
		waitText(list, "早");
		say(han, 1, me.cust_id, "下午开会");
		waitText(list, "下午开会");
		say(li, 1, me.cust_id, "吃了吗");
		waitText(list, "吃了吗");
		String rows = texts(list);
		assertTrue(rows, rows.contains("2|李雷|") && rows.contains("1|韩梅梅|"));
		assertEquals("3", text((View) tab.findViewById(R.id.tab_talk).getParent(), R.id.unread_count));

		int liRow = texts(list.getChildAt(0)).contains("李雷") ? 0 : 1;
		list.performItemClick(list.getChildAt(liRow), liRow, 0);
		Intent open = nextStarted(tab, MessageListActivity.class);
		assertEquals(li.cust_id, open.getStringExtra("chat_id"));
		assertEquals("1", open.getStringExtra("chatType"));
		assertEquals("0", sql("select msgcount from TOP_MSG where from_cust_id=?", li.cust_id).get(0));

		int hanRow = 1 - liRow;
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(hanRow), hanRow, 0);
		dialogMenu(0);
		until(new Check() {
			public boolean ok() {
				return list.getCount() == 1;
			}
		});
		assertTrue(sql("select content from MSG where from_cust_id=?", han.cust_id).isEmpty());
		assertEquals(2, sql("select content from MSG where from_cust_id=?", li.cust_id).size());
	}
}
