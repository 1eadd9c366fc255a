/*
 * Drives red envelopes and the wallet from end to end. It covers sending from a chat and paying
 * from the balance, opening an envelope delivered into a chat, the received and sent history, the
 * balance and statement, and the group rules for splitting and for checking the balance. The store
 * keeps amounts in cents: 5000 shows as 50.0, and 12.5 typed becomes 1250. chat() opens a 1:1 chat
 * screen and envelope() creates an envelope through the server API as another user. delivered()
 * writes the matching category 33 message into the local database as the push connection would,
 * and tapEnvelope() finds that row in the chat, taps it and returns the intent of the screen it
 * starts.
 */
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

	/**
	 * chatType "1" opens a 1:1 chat with the peer's cust_id as chat_id and its display name as
	 * stranger_name.
	 */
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
		// 5000 cents is why the pay sheet below must offer the balance as 50.0 yuan.
		store.social.balances.put(ann.cust_id, 5000L);
		MessageListActivity chat = chat(bo);
		click(chat, R.id.action_red);
		// The chat starts the send screen for a result; follow() starts it from the recorded
		// intent, so the same intent can later carry the result back to the chat.
		Intent send = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(SendRedActivtiy.class.getName(), send.getComponent().getClassName());
		final SendRedActivtiy red = follow(send);
		// In a 1:1 chat the count row is hidden, because there is only one share.
		assertEquals(View.GONE, red.findViewById(R.id.red_count_layout).getVisibility());
		type(red, R.id.red_total_money_et, "12.5");
		assertEquals("¥12.5", text(red, R.id.total_moeny_tv));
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
		// The result carries the new envelope's id. In the store that envelope has one share of
		// 1250 cents for the peer's chat, and the balance is 5000 − 1250 = 3750.
		SocialStore.Envelope e = store.social.envelopes.get(Integer.parseInt(result.getStringExtra("red_envelop_id")));
		assertEquals(bo.cust_id, e.chat_id);
		assertEquals(1, e.count);
		assertEquals(1250L, e.total);
		assertEquals(3750L, store.social.balance(ann.cust_id));

		// the chat posts the envelope as a category 33 message
		shadowOf(chat).receiveResult(send, Activity.RESULT_OK, result);
		final QyxMsg[] sent = new QyxMsg[1];
		final long me = Long.parseLong(ann.cust_id), peer = Long.parseLong(bo.cust_id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (com.dalmerex.zongliao.view.entity.EliteMsgView v : new TalkMsgManager().queryMsg(10, 0, me, peer, 0L).getList())
					if (v.msg != null && "33".equals(v.msg.category))
						sent[0] = v.msg;
				return sent[0] != null;
			}
		});
		// The posted message carries the envelope id in file_path and the description as its
		// content.
		assertEquals("" + e.id, sent[0].file_path);
		assertEquals("恭喜发财，大吉大利", sent[0].content);
	}

	/** the other user sends an envelope through the server; its id */
	String envelope(Store.User from, String chat_id, int type, int count, String money) throws Exception {
		JSONObject r = call(from, CUSTOMER, "createRedEnvelop", "chat_id", chat_id, "red_envelop_type", "" + type, "count", "" + count, "pay_type", "0",
				"decription", "hi", "money", money);
		assertEquals(r.toString(), 2000, r.getInt("code"));
		return r.getString("data");
	}

	/** the envelope's chat message as the push connection stores it on this device */
	void delivered(Store.User from, Store.User to, String id) {
		QyxMsg m = new QyxMsg();
		// The message id is derived from the envelope id, so each delivered envelope gets its own
		// row. file_path holds the envelope id, as in the message the chat itself posts.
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
		// Builds each adapter row fresh and takes the first one that has both a group view and a
		// received_money_content_tv, which is the bubble of an envelope from the other side.
		for (int i = 0; row == null && i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (v.findViewById(R.id.group) != null && v.findViewById(R.id.received_money_content_tv) != null)
				row = v;
		}
		row.findViewById(R.id.group).performClick();
		final Intent[] next = new Intent[1];
		// next(chat) is polled, because the tap starts its screen only after the envelope's state
		// is known.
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
		// The share of 880 cents is credited as soon as the dialog opens, before its button is
		// tapped.
		assertEquals(880L, store.social.balance(bo.cust_id));
		click(dialog, R.id.received_red_btn);
		RedDetailActivity detail = open(dialog, RedDetailActivity.class);
		shown = texts(detail.getWindow().getDecorView());
		// The detail screen titles the envelope with the sender's name, shows the amount with two
		// decimals and has a row for the receiver.
		assertTrue(shown, shown.contains("Ann的红包") && shown.contains("8.80"));
		assertTrue(rows((ListView) detail.findViewById(R.id.listview)).contains("Bo|"));

		// opened once: a second tap shows the detail directly, and the share is not paid twice
		assertEquals(RedDetailActivity.class.getName(), tapEnvelope(ann).getComponent().getClassName());
		assertEquals(880L, store.social.balance(bo.cust_id));
	}

	@Test
	public void historyReceivedAndSent() throws Exception {
		Store.User ann = other("13800000001", "Ann");
		Store.User bo = signedIn("13800000002", "Bo");
		store.social.balances.put(ann.cust_id, 10000L);
		// The receiver takes a single 5.00 envelope. The sender also creates a type 2 envelope of
		// 30 in 3 shares for a group chat that nobody opens, so the sender's history holds two
		// envelopes.
		call(bo, CUSTOMER, "receiveRedEnvelop", "red_envelop_id", envelope(ann, bo.cust_id, 1, 1, "5"));
		envelope(ann, "7000001", 2, 3, "30");
		com.dalmerex.zongliao.activity.TabMenuActivity tab = start(com.dalmerex.zongliao.activity.TabMenuActivity.class);
		click(tab, R.id.tab_my);
		click(tab, R.id.red_tv);
		RedActivity red = open(tab, RedActivity.class);
		click(red, R.id.title_right_layout);
		// The title-bar button opens a sheet that chooses between the received and the sent
		// history.
		clickInDialog("收到的红包");
		ReceviedOrSendRedActivity received = open(red, ReceviedOrSendRedActivity.class);
		final ListView list = (ListView) received.findViewById(R.id.red_list);
		waitText(list, "5.00元");
		String shown = texts(list);
		assertTrue(shown, shown.contains("收到的红包") || texts(received.getWindow().getDecorView()).contains("收到的红包"));
		assertTrue(shown, shown.contains("|5.00|") && shown.contains("Ann") && shown.contains("0/1"));

		// Switches the session to the sender and starts a fresh RedActivity for that user.
		signIn(ann);
		red = start(RedActivity.class);
		click(red, R.id.title_right_layout);
		clickInDialog("发出的红包");
		ReceviedOrSendRedActivity sent = open(red, ReceviedOrSendRedActivity.class);
		final ListView sentList = (ListView) sent.findViewById(R.id.red_list);
		waitText(sentList, "拼手气红包");
		shown = texts(sentList);
		// The sent total is 5 + 30 = 35.00; both envelope kinds are listed, with their share
		// counters.
		assertTrue(shown, shown.contains("|35.00|") && shown.contains("30.00元") && shown.contains("3/3") && shown.contains("普通红包") && shown.contains("0/1"));
	}

	@Test
	public void walletBalanceAndStatement() throws Exception {
		Store.User ann = other("13800000001", "Ann");
		Store.User bo = signedIn("13800000002", "Bo");
		store.social.balances.put(ann.cust_id, 1000L);
		store.social.balances.put(bo.cust_id, 300L);
		// The receiver starts at 300 cents, receives 650 (950) and sends 200, leaving 750, which
		// the wallet shows as ¥7.50.
		call(bo, CUSTOMER, "receiveRedEnvelop", "red_envelop_id", envelope(ann, bo.cust_id, 1, 1, "6.5"));
		envelope(bo, ann.cust_id, 1, 1, "2");
		com.dalmerex.zongliao.activity.TabMenuActivity tab = start(com.dalmerex.zongliao.activity.TabMenuActivity.class);
		click(tab, R.id.tab_my);
		click(tab, R.id.my_wallet_tv);
		MyWalletActivity wallet = open(tab, MyWalletActivity.class);
		waitText(wallet.getWindow().getDecorView(), "¥7.50");
		click(wallet, R.id.title_right_layout);
		StatementActivity statement = open(wallet, StatementActivity.class);
		final ListView list = (ListView) statement.findViewById(R.id.discover_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains("+6.50元");
			}
		});
		String shown = rows(list);
		// The statement lists the newest record first: the outgoing −2.00 above the incoming
		// +6.50, each with a timestamp made of digits, dashes, colons and spaces.
		assertTrue(shown, shown.matches("(?s).*Bo的红包\\|[-0-9: ]+\\|-2.00元.*Ann的红包\\|[-0-9: ]+\\|\\+6.50元.*"));

		// a third record comes: a pull shows it
		call(bo, CUSTOMER, "receiveRedEnvelop", "red_envelop_id", envelope(ann, bo.cust_id, 1, 1, "1"));
		// onRefresh stands for a pull on the list; the third record must appear only after it.
		statement.onRefresh();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains("+1.00元");
			}
		});
	}

	/** pays from the balance in the send screen's sheet once the balance is known */
	void payFromBalance(final SendRedActivtiy red, String amount) {
		click(red, R.id.send_btn);
		final String option = "余额支付（余额：" + amount + "元）";
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
						&& find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), option) != null;
			}
		});
		clickInDialog(option);
	}

	@Test
	public void groupEnvelopeSplitsAndBalanceRules() throws Exception {
		Store.User ann = signedIn("13800000001", "Ann");
		Store.User bo = other("13800000002", "Bo"), cy = other("13800000003", "Cy"), dan = other("13800000004", "Dan");
		store.social.balances.put(ann.cust_id, 1000L);
		// chat_type 2 with a group chat id makes the send screen show the count row.
		Intent group = new Intent().putExtra("chat_id", "7000001").putExtra("chat_type", 2);

		// more than the balance: refused before any request; WeChat Pay does nothing
		SendRedActivtiy red = start(SendRedActivtiy.class, group);
		type(red, R.id.red_count_et, "3");
		type(red, R.id.red_total_money_et, "10.01");
		payFromBalance(red, "10.0");
		// 10.01 is more than the 10.00 balance, so the sheet refuses with a toast and creates
		// nothing.
		waitToast("余额不足，请先充值，或者选择第三方支付");
		// three shares of 4.00: each is less than the balance, the 12.00 they cost is not
		type(red, R.id.red_total_money_et, "4");
		payFromBalance(red, "10.0");
		waitToast("余额不足，请先充值，或者选择第三方支付");
		click(red, R.id.send_btn);
		clickInDialog("微信支付");
		// After 500 ms idle with WeChat Pay chosen, no envelope exists and the balance is still
		// 1000.
		idleFor(500);
		assertTrue(store.social.envelopes.isEmpty());
		assertEquals(1000L, store.social.balance(ann.cust_id));

		// a lucky envelope of 10.00 in 3 shares: the typed count is sent
		final SendRedActivtiy lucky = start(SendRedActivtiy.class, group);
		// This tap switches to the lucky kind, where the typed amount is the total: the label
		// shows ¥10, not ¥30, and the stored type is 2.
		click(lucky, R.id.update_red_status_tv);
		type(lucky, R.id.red_count_et, "3");
		type(lucky, R.id.red_total_money_et, "10");
		assertEquals("¥10", text(lucky, R.id.total_moeny_tv));
		payFromBalance(lucky, "10.0");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lucky.isFinishing();
			}
		});
		SocialStore.Envelope e = store.social.envelopes.values().iterator().next();
		assertEquals(3, e.count);
		assertEquals(2, e.type);
		// 1000 − 1000 = 0 after paying the whole lucky envelope.
		assertEquals(0L, store.social.balance(ann.cust_id));

		// each opens one share; together they make the amount; the sender only sees the detail
		long sum = 0;
		// The three receivers start with no balance, so their balances after the first open add up
		// the shares: sum must be exactly 1000. The repeated call for the first receiver comes
		// after sum > 0, so it must report has_receive true and is not added again.
		for (Store.User u : new Store.User[] {bo, cy, dan, bo}) {
			JSONObject d = call(u, CUSTOMER, "receiveRedEnvelop", "red_envelop_id", "" + e.id).getJSONObject("data");
			assertEquals(u == bo && sum > 0, d.getBoolean("has_receive"));
			if (!d.getBoolean("has_receive"))
				sum += store.social.balance(u.cust_id);
			// Every share is at least 0.01 yuan.
			assertTrue(Double.parseDouble(d.getJSONObject("your_record").getString("money")) >= 0.01);
		}
		assertEquals(1000L, sum);

		// a normal envelope of 10.00 a share, 3 shares: 30.00 paid
		store.social.balances.put(ann.cust_id, 3000L);
		final SendRedActivtiy normal = start(SendRedActivtiy.class, group);
		type(normal, R.id.red_count_et, "3");
		type(normal, R.id.red_total_money_et, "10");
		// For a normal envelope the label shows share × count, 10 × 3 = ¥30.0, and the store
		// records three shares of 1000 cents under the next envelope id.
		assertEquals("¥30.0", text(normal, R.id.total_moeny_tv));
		payFromBalance(normal, "30.0");
		waitFinished(normal);
		assertEquals(java.util.Arrays.asList(1000L, 1000L, 1000L), store.social.envelopes.get(e.id + 1).shares);
		assertEquals(0L, store.social.balance(ann.cust_id));
		// The sender checks the lucky envelope: has_receive is true but there is no your_record,
		// and exactly one of the three records is flagged isbest.
		JSONObject mine = call(ann, CUSTOMER, "receiveRedEnvelop", "red_envelop_id", "" + e.id).getJSONObject("data");
		assertTrue(mine.getBoolean("has_receive") && !mine.has("your_record"));
		int best = 0;
		for (int i = 0; i < 3; i++)
			best += mine.getJSONArray("red_envelop_records").getJSONObject(i).getInt("isbest") == 1 ? 1 : 0;
		assertEquals(1, best);

		// too late: the last one to tap finds it empty
		Store.User eve = other("13800000005", "Eve");
		signIn(eve);
		delivered(ann, eve, "" + e.id);
		ReceiveRedDialogActivity late = follow(tapEnvelope(ann));
		assertTrue(texts(late.getWindow().getDecorView()).contains("手慢了，红包已派完"));
		assertEquals(View.GONE, late.findViewById(R.id.received_red_btn).getVisibility());
	}
}
