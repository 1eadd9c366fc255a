package com.dalmerex.zongliao.activity.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalmerex.zongliao.ChatTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;

import org.json.JSONObject;

import java.util.Arrays;
import org.junit.Test;

import stubserver.ChatStore;
import stubserver.Store;

/** C4: a 1:1 chat sends and receives through the push stand-in. */
public class MessageListActivityTest extends ChatTestCase {

	Intent chat(String type, String id) {
		return new Intent(ZongLiaoApplication.getAppContext(), MessageListActivity.class).putExtra("chatType", type).putExtra("chat_id", id);
	}

	@Test
	public void sendsAndReceivesText() throws Exception {
		connected("13800000001", "小明");
		final Store.User li = other("13800000002", "李雷", true);
		tab(1);
		final MessageListActivity a = start(MessageListActivity.class, chat("1", li.cust_id));
		type(a, R.id.editText, "晚上吃什么");
		click(a, R.id.send_btn);
		until(new Check() {
			public boolean ok() {
				return store.chat.pendingFor(li.cust_id).size() == 1;
			}
		});
		ChatStore.Msg m = store.chat.pendingFor(li.cust_id).get(0);
		assertEquals(me.cust_id, m.from);
		assertEquals("晚上吃什么", new JSONObject(m.content).getString("content"));
		until(new Check() {
			public boolean ok() {
				return sql("select send_status from MSG where content=?", "晚上吃什么").equals(java.util.Arrays.asList("y"));
			}
		});
		assertEquals(200, say(li, 1, me.cust_id, "火锅"));
		until(new Check() {
			public boolean ok() {
				return texts(a.findViewById(R.id.listView)).contains("火锅");
			}
		});
		assertTrue(texts(a.findViewById(R.id.listView)).contains("晚上吃什么"));
	}

	/** 403 from a user who is no longer a friend; a send while the connection is down goes out after it is back; leaving a chat counts unread again */
	@Test
	public void refusedResentAndLeft() throws Exception {
		connected("13800000001", "小明");
		final Store.User li = other("13800000002", "李雷", true), han = other("13800000003", "韩梅梅", true);
		tab(2);
		store.chat.befriend(me.cust_id, han.cust_id, false); // han deleted me meanwhile
		MessageListActivity a = start(MessageListActivity.class, chat("1", han.cust_id));
		type(a, R.id.editText, "在吗");
		click(a, R.id.send_btn);
		until(new Check() {
			public boolean ok() {
				return sql("select send_status from MSG where content=?", "在吗").equals(Arrays.asList("n"));
			}
		});
		assertEquals("对方还不是你的好友，消息无法发送", toast());
		assertTrue(store.chat.pendingFor(han.cust_id).isEmpty());

		org.robolectric.android.controller.ActivityController<MessageListActivity> c = org.robolectric.Robolectric.buildActivity(MessageListActivity.class,
				chat("1", li.cust_id)).setup();
		servers.push.online.get(me.cust_id).close(); // the connection drops
		type(c.get(), R.id.editText, "路上断网了");
		click(c.get(), R.id.send_btn);
		until(new Check() {
			public boolean ok() {
				return store.chat.pendingFor(li.cust_id).size() == 1
						&& sql("select send_status from MSG where content=?", "路上断网了").equals(Arrays.asList("y"));
			}
		});
		c.pause().stop();
		assertEquals(0, ZongLiaoApplication.config.getUnreadChatMsgCount());
		say(li, 1, me.cust_id, "到了吗");
		until(new Check() {
			public boolean ok() {
				return ZongLiaoApplication.config.getUnreadChatMsgCount() == 1;
			}
		});
	}
}
