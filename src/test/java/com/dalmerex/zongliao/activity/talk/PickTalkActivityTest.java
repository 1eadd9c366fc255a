/*
 * Forwards a received text from one 1:1 chat into another through PickTalkActivity, then checks
 * what reaches the stub server. Two contacts each send a message. The sender's chat is opened, and
 * the message row's long-press menu leads to the picker. The picker's confirm starts the target
 * chat carrying the message, and confirming there queues it on the server for the chosen contact.
 */
package com.dalmerex.zongliao.activity.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalmerex.zongliao.ChatTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.ChatStore;
import stubserver.Store;

/** C6: forward a received message from one chat to another conversation. */
public class PickTalkActivityTest extends ChatTestCase {

	@Test
	public void forwardsToAnotherConversation() throws Exception {
		connected("13800000001", "小明");
		final Store.User li = other("13800000002", "李雷", true), han = other("13800000003", "韩梅梅", true);
		tab(2);
		say(han, 1, me.cust_id, "在吗");
		say(li, 1, me.cust_id, "周五聚餐");
		until(new Check() {
			public boolean ok() {
				// Both messages must be stored, with one conversation row per sender, so the
				// picker has two conversations to offer.
				return sql("select content from MSG").size() == 2 && sql("select from_cust_id from TOP_MSG").size() == 2;
			}
		});
		final MessageListActivity chat = start(MessageListActivity.class, new Intent(ZongLiaoApplication.getAppContext(), MessageListActivity.class)
				.putExtra("chatType", "1").putExtra("chat_id", li.cust_id));
		until(new Check() {
			public boolean ok() {
				return find(chat.findViewById(R.id.listView), "周五聚餐") != null;
			}
		});
		View row = find(chat.findViewById(R.id.listView), "周五聚餐");
		// find returns the view holding the text, so climb to the ancestor that takes the long
		// press.
		while (!row.isLongClickable())
			row = (View) row.getParent();
		row.performLongClick();
		dialogMenu(1);
		PickTalkActivity pick = open(chat, PickTalkActivity.class);
		final ListView list = (ListView) pick.findViewById(R.id.pick_talk_list);
		// The loop starts at 1, so the first child is never clicked.
		for (int i = 1; i < list.getCount(); i++)
			if (texts(list.getChildAt(i)).contains("韩梅梅"))
				list.performItemClick(list.getChildAt(i), i, 0);
		click(pick, R.id.title_right_layout);
		Intent to = nextStarted(pick, MessageListActivity.class);
		assertEquals(han.cust_id, to.getStringExtra("chat_id"));
		// The forwarded message travels as a parcelable extra, and opening the target chat with
		// this intent raises the confirmation dialog answered below.
		assertNotNull(to.getParcelableExtra("forwardMsg"));
		start(MessageListActivity.class, to);
		clickInDialog("确定");
		until(new Check() {
			public boolean ok() {
				return store.chat.pendingFor(han.cust_id).size() == 1;
			}
		});
		ChatStore.Msg m = store.chat.pendingFor(han.cust_id).get(0);
		assertEquals(me.cust_id, m.from);
		// The pending message's content is JSON whose "content" field carries the original text.
		assertEquals("周五聚餐", new JSONObject(m.content).getString("content"));
	}
}
