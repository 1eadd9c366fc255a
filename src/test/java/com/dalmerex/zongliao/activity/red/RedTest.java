package com.dalmerex.zongliao.activity.red;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.SocialTestCase;
import com.dalmerex.zongliao.activity.talk.MessageListActivity;
import com.dalmerex.zongliao.database.TalkMsgManager;
import com.evmetro.control.protocol.QyxMsg;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import stubserver.SocialStore;
import stubserver.Store;

/** Red envelopes and the wallet: send into a chat, open, history, balance and statement (S6-S9). */
public class RedTest extends SocialTestCase {

	MessageListActivity chat(Store.User peer) {
		Bundle b = new Bundle();
		b.putString("chatType", "1");
		b.putString("chat_id", peer.cust_id);
		b.putString("stranger_name", peer.name());
		return start(MessageListActivity.class, new Intent().putExtras(b));
	}

	@Test
	public void sendIntoChatPaidFromBalance() throws Exception {
		Store.User ann = signedIn("13800000001", "Ann");
		Store.User bo = other("13800000002", "Bo");
		store.social.balances.put(ann.cust_id, 5000L);
		MessageListActivity chat = chat(bo);
		click(chat, R.id.action_red);
		Intent send = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(SendRedActivtiy.class.getName(), send.getComponent().getClassName());
		final SendRedActivtiy red = follow(send);
		assertEquals(View.GONE, red.findViewById(R.id.red_count_layout).getVisibility());
		type(red, R.id.red_total_money_et, "12.5");
		assertEquals("¥12.5", text(red.getWindow().getDecorView(), R.id.total_moeny_tv));
		click(red, R.id.send_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "余额支付（余额：50.0元）") != null;
			}
		});
		clickInDialog("余额支付（余额：50.0元）");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return red.isFinishing();
			}
		});
		Intent result = shadowOf(red).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(red).getResultCode());
		assertEquals("恭喜发财，大吉大利", result.getStringExtra("decription"));
		SocialStore.Envelope e = store.social.envelopes.get(Integer.parseInt(result.getStringExtra("red_envelop_id")));
		assertEquals(bo.cust_id, e.chat_id);
		assertEquals(1, e.count);
		assertEquals(1250L, e.total);
		assertEquals(3750L, store.social.balance(ann.cust_id));

		// the chat posts the envelope as a category 33 message
		shadowOf(chat).receiveResult(send, Activity.RESULT_OK, result);
		QyxMsg sent = null;
		for (com.dalmerex.zongliao.view.entity.EliteMsgView v : new TalkMsgManager().queryMsg(10, 0, Long.parseLong(ann.cust_id), Long.parseLong(bo.cust_id), 0L).getList())
			if (v.msg != null && "33".equals(v.msg.category))
				sent = v.msg;
		assertEquals("" + e.id, sent.file_path);
		assertEquals("恭喜发财，大吉大利", sent.content);
	}

	/** the other user sends an envelope through the server; its id */
	String envelope(Store.User from, String chat_id, int type, int count, String money) throws Exception {
		JSONObject r = call(from, "type=createRedEnvelop&method=eliteall.customer&chat_id=" + chat_id + "&red_envelop_type=" + type + "&count=" + count
				+ "&pay_type=0&decription=hi&money=" + money);
		assertEquals(r.toString(), 2000, r.getInt("code"));
		return r.getString("data");
	}

	/** the envelope's chat message as the push connection stores it on this device */
	void delivered(Store.User from, Store.User to, String id) {
		QyxMsg m = new QyxMsg();
		m.msg_id = "9" + id;
		m.msg_no = "1";
		m.msg_type = "3";
		m.chat_type = 1;
		m.from_cust_id = Long.parseLong(from.cust_id);
		m.to_cust_id = Long.parseLong(to.cust_id);
		m.from_cust_name = from.name();
		m.category = "33";
		m.file_path = id;
		m.content = "hi";
		m.send_status = "y";
		m.msg_time = System.currentTimeMillis() / 1000;
		new TalkMsgManager().insertMsg(m, false);
	}

	/** taps the envelope in the chat with from; the screen it opens */
	Intent tapEnvelope(Store.User from) {
		final MessageListActivity chat = chat(from);
		final ListView list = (ListView) chat.findViewById(R.id.listView);
		View row = null;
		for (int i = 0; row == null && i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (v.findViewById(R.id.group) != null && v.findViewById(R.id.received_money_content_tv) != null)
				row = v;
		}
		row.findViewById(R.id.group).performClick();
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (next[0] = next(chat)) != null;
			}
		});
		return next[0];
	}

	@Test
	public void openEnvelopeThenDetail() throws Exception {
		Store.User ann = other("13800000001", "Ann");
		Store.User bo = signedIn("13800000002", "Bo");
		store.social.balances.put(ann.cust_id, 2000L);
		String id = envelope(ann, bo.cust_id, 1, 1, "8.8");
		delivered(ann, bo, id);
		Intent open = tapEnvelope(ann);
		assertEquals(ReceiveRedDialogActivity.class.getName(), open.getComponent().getClassName());
		ReceiveRedDialogActivity dialog = follow(open);
		String shown = texts(dialog.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Ann") && shown.contains("hi"));
		assertEquals(880L, store.social.balance(bo.cust_id));
		click(dialog, R.id.received_red_btn);
		RedDetailActivity detail = follow(nextStarted(dialog, RedDetailActivity.class));
		shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Ann的红包") && shown.contains("8.80"));
		assertTrue(rows((ListView) detail.findViewById(R.id.listview)).contains("Bo|"));

		// opened once: a second tap shows the detail directly, and the share is not paid twice
		assertEquals(RedDetailActivity.class.getName(), tapEnvelope(ann).getComponent().getClassName());
		assertEquals(880L, store.social.balance(bo.cust_id));
	}
}
