/*
 * Follows one visitor through a tribe's detail screen. The visitor applies, is accepted by the
 * creator through a direct server call, opens the tribe chat and sends a message the creator
 * receives, and reads the profile with its chief. Finally the visitor quits, which must drop the
 * membership without leaving an application and must broadcast the reload action for the tribe
 * tab.
 */
package com.dalmerex.zongliao.activity.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.talk.MessageListActivity;

import org.junit.Test;


import stubserver.Store;
import stubserver.TribeApi;

/** T4: a visitor sees a tribe, applies, is accepted by its creator, reads its profile and past chiefs, then quits. */
public class TribeDetailTest extends TribeTestCase {

	/**
	 * This starts the detail screen fresh for the tribe, which the test uses to reload it after
	 * server-side changes.
	 */
	TribalDetailActivity open(TribeApi.Tribe t) {
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TribalDetailActivity.class);
		return start(TribalDetailActivity.class, i.putExtra("tribal_id", "" + t.id).putExtra("chat_id", "" + t.chat_id));
	}

	@Test
	public void applyAcceptInfoAndQuit() throws Exception {
		Store.User me = signedIn("13800000001", "阿明");
		Store.User boss = other("13800000002", "老王");
		TribeApi.Tribe t = tribe(boss, "登山部落", 30, 120);
		// Giving the creator the 族长 title is what makes the detail show "老王|族长" and the profile
		// show the chief.
		call(boss, TRIBE, "addTribeRank", "tribe_id", "" + t.id, "rank_title", "族长", "cust_ids", boss.cust_id);
		TribalDetailActivity detail = open(t);
		waitText(detail, "登山部落");
		String shown = texts(detail.getWindow().getDecorView());
		// The detail shows the intro, "1/500" with only the creator as a member, and the chief
		// row.
		assertTrue(shown, shown.contains("登山部落的简介|") && shown.contains("1/500") && shown.contains("同乡") && shown.contains("老王|族长"));
		assertEquals("申请加入", text(detail, R.id.tribal_detail_apply_join_btn));
		// The exit row stays hidden until the user is a member.
		assertFalse(detail.findViewById(R.id.tribal_detail_eixt_layout).isShown());
		click(detail, R.id.tribal_detail_apply_join_btn);
		waitText(detail, "等待审核");
		assertEquals("申请成功", lastToast());
		assertTrue(t.applies.containsKey(me.cust_id));

		// the creator accepts: the member sees the tribe as joined
		assertEquals(2000, call(boss, TRIBE, "acceptJoin", "tribe_id", "" + t.id, "to_cust_id", me.cust_id).getInt("code"));
		detail = open(t);
		waitText(detail, "发送消息");
		waitText(detail, "阿明");
		assertTrue(detail.findViewById(R.id.tribal_detail_eixt_layout).isShown());
		// For a member, the same button now reads 发送消息 and opens the tribe's group chat.
		click(detail, R.id.tribal_detail_apply_join_btn);
		Intent chat = nextStarted(detail, MessageListActivity.class);
		assertEquals("" + t.chat_id, chat.getExtras().getString("chat_id"));
		connect(me);
		MessageListActivity talk = start(MessageListActivity.class, chat);
		type(talk, R.id.editText, "大家好");
		click(talk, R.id.send_btn);
		waitGroupText(boss, "大家好");

		// profile and past chiefs
		click(detail, R.id.tribal_info_layout);
		TribalInfoActivity info = open(detail, TribalInfoActivity.class);
		waitText(info, "老王");
		assertTrue(texts(info.getWindow().getDecorView()).contains("族长"));

		// quit: the server drops the member (not a second application)
		final TribalDetailActivity quitting = detail;
		click(detail, R.id.tribal_detail_eixt_layout);
		clickInDialog("是");
		waitFinished(quitting);
		assertFalse(t.members.containsKey(me.cust_id));
		// Quitting must remove the membership and must not turn into a new application.
		assertFalse(t.applies.containsKey(me.cust_id));
		assertTrue(broadcastActions().contains("com.dalmerex.zongliao.activity.tribal.CREATE_TRIBAL_ACTION")); // the tribe tab is told to reload its list
	}
}
