package com.dalmerex.zongliao.activity.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalmerex.zongliao.ChatTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;

import org.json.JSONObject;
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
}
