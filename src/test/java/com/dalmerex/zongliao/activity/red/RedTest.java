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
}
