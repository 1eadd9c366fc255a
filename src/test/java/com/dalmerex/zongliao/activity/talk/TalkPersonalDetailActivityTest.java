/*
 * Clears a 1:1 chat's history from its settings screen and checks that the message table, the
 * still-open chat's list and the contact's conversation row all empty. The settings intent is
 * taken from the chat's title button, so the test also checks that it carries the contact's id.
 */
package com.dalmerex.zongliao.activity.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalmerex.zongliao.ChatTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;

import org.junit.Test;


import stubserver.Store;

/** C5: a 1:1 chat's settings clear its history; the open chat and the conversation list follow. */
public class TalkPersonalDetailActivityTest extends ChatTestCase {

	@Test
	public void clearsHistory() {
		connected("13800000001", "小明");
		final Store.User li = other("13800000002", "李雷", true);
		tab(1);
		say(li, 1, me.cust_id, "明天见");
		until(new Check() {
			public boolean ok() {
				// The message must be stored locally before the chat opens, so the list has
				// something to clear.
				return sql("select content from MSG").size() == 1;
			}
		});
		final MessageListActivity chat = start(MessageListActivity.class, new Intent(ZongLiaoApplication.getAppContext(), MessageListActivity.class)
				.putExtra("chatType", "1").putExtra("chat_id", li.cust_id));
		waitText(chat.findViewById(R.id.listView), "明天见");
		click(chat, R.id.title_right_layout);
		Intent settings = nextStarted(chat, TalkPersonalDetailActivity.class);
		assertEquals(li.cust_id, settings.getStringExtra("to_id"));
		TalkPersonalDetailActivity a = start(TalkPersonalDetailActivity.class, settings);
		assertEquals("李雷", ((android.widget.TextView) a.findViewById(R.id.name)).getText().toString());
		click(a, R.id.clear_messages);
		clickInDialog("是");
		until(new Check() {
			public boolean ok() {
				// The chat was opened before the settings screen and is never restarted, so its
				// list must drop the message on its own.
				return sql("select content from MSG").isEmpty() && !texts(chat.findViewById(R.id.listView)).contains("明天见");
			}
		});
		assertTrue(sql("select content from TOP_MSG where from_cust_id=?", li.cust_id).isEmpty());
	}
}
