/*
 * Covers a notice going from the creator to a member. The creator publishes through
 * NoticeListActivity and AddNoticeActivity. The test then checks the empty-form toast, the server
 * record, the category-31 chat row in the local MSG table and delivery to the member. Finally it
 * signs in as the member, who sees no publish button, opens the notice and sees its body and
 * author.
 */
package com.dalmerex.zongliao.activity.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.notices.AddNoticeActivity;
import com.dalmerex.zongliao.activity.notices.NoticeDetailActivity;
import com.dalmerex.zongliao.activity.notices.NoticeListActivity;

import org.junit.Test;


import stubserver.Store;
import stubserver.TribeApi;

/** T13: the creator publishes a notice (also sent into the tribe's chat); a member then lists and reads it. */
public class NoticeTest extends TribeTestCase {

	@Test
	public void publishThenMemberReads() throws Exception {
		Store.User me = signedIn("13800000001", "阿明");
		final TribeApi.Tribe t = tribe(me, "登山部落", 30, 120);
		Store.User li = other("13800000002", "小李");
		// This makes 小李 a member on the server, so the notice's group message has someone to reach
		// and 小李 can later open the list.
		call(me, TRIBE, "addTribeCusts", "tribe_id", "" + t.id, "receive_cust_id", li.cust_id);
		connect(me);
		// The same intent is reused for the member further down, with only join_identity changed.
		// Value 3 shows the publish button and 1 hides it.
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NoticeListActivity.class).putExtra("parent_id", "" + t.id)
				.putExtra("chat_id", "" + t.chat_id).putExtra("join_identity", 3).putExtra("type", 2);
		NoticeListActivity list = start(NoticeListActivity.class, i);
		click(list, R.id.title_right_layout);
		Intent addIntent = nextStarted(list, AddNoticeActivity.class);
		final AddNoticeActivity add = start(AddNoticeActivity.class, addIntent);
		click(add, R.id.save_btn);
		// Saving with both fields empty must stop at validation with this toast and must not
		// finish the screen.
		assertEquals("标题和内容都不能为空", lastToast());
		type(add, R.id.notice_title_et, "周末集合");
		type(add, R.id.notice_content_et, "周六早上八点山脚集合");
		click(add, R.id.save_btn);
		waitFinished(add);
		assertEquals("添加通知成功", lastToast());
		// The server stored the notice first in the tribe's list, and its id is what the chat row
		// must carry.
		String id = t.notices.get(0).getString("notice_id");
		// the chat message that carries the notice (category 31, notice id as file_path) into the tribe's group chat
		Cursor c = ZongLiaoApplication.getInstance().getDbHelper().getmDb()
				.rawQuery("select file_path, file_name from MSG where category = '31' and chat_id = ?", new String[] {"" + t.chat_id});
		assertTrue(c.moveToFirst());
		assertEquals(id, c.getString(0));
		assertEquals("周末集合", c.getString(1));
		c.close();
		waitGroupText(li, "周末集合"); // and reaches the other members
		// Robolectric does not hand results back by itself. Delivering RESULT_OK is what makes the
		// list reload and show the new notice.
		shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
		waitText(list, "周末集合");

		// a member on this device: no publish button; opens the notice
		signIn(li);
		list = start(NoticeListActivity.class, i.putExtra("join_identity", 1));
		waitText(list, "周末集合");
		// With join_identity 1 the title's right button is hidden, so a member cannot publish.
		assertFalse(list.findViewById(R.id.title_right_layout).isShown());
		clickRow((ListView) list.findViewById(R.id.listview), "周末集合");
		NoticeDetailActivity detail = open(list, NoticeDetailActivity.class);
		waitText(detail, "周六早上八点山脚集合");
		assertTrue(texts(detail.getWindow().getDecorView()).contains("阿明"));
	}
}
