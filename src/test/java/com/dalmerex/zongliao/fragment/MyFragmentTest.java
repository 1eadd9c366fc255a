package com.dalmerex.zongliao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalmerex.zongliao.AppTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.TabMenuActivity;
import com.dalmerex.zongliao.activity.company.CompanyDetailActivity;
import com.dalmerex.zongliao.activity.dynamic.DynamicActivity;
import com.dalmerex.zongliao.activity.movement.MyMovementActivity;
import com.dalmerex.zongliao.activity.mycollect.MyCollectListActivity;
import com.dalmerex.zongliao.activity.personl.MeDetailActivity;
import com.dalmerex.zongliao.activity.personl.SettingActivity;
import com.dalmerex.zongliao.activity.red.MyWalletActivity;
import com.dalmerex.zongliao.activity.red.RedActivity;
import com.dalmerex.zongliao.activity.tribe.TribalManagementActivity;
import com.dalmerex.zongliao.activity.votesurvey.VoteSurveyListActivity;
import com.dalmerex.zongliao.database.TopListMsgManager;
import com.evmetro.control.protocol.QyxTopMsg;

import org.junit.Test;

import stubserver.Store;

/** P1: the tab menu hosts the five tabs; the "me" tab shows the user and each row opens its screen (S10, S13 entries among them). */
public class MyFragmentTest extends AppTestCase {

	@Test
	public void meTabShowsUserAndOpensEachScreen() {
		Store.User u = signedIn("13700000001", "张三");
		ZongLiaoApplication.config.setCompanyName("纵聊科技");
		TabMenuActivity tabs = start(TabMenuActivity.class);
		click(tabs, R.id.tab_my);
		idleFor(0);
		View me = tabs.findViewById(R.id.my_name);
		assertTrue(me.isShown());
		assertEquals("张三", text(tabs, R.id.my_name));
		assertEquals("纵聊科技", text(tabs, R.id.unit_data_tv));
		assertEquals(u.cust_id, text(tabs, R.id.tribe_number_tv));

		int[] rows = { R.id.me_layout, R.id.unit_data_layout, R.id.personal_dynamics_tv, R.id.my_wallet_tv, R.id.red_tv,
				R.id.my_collect_tv, R.id.tribal_management_tv, R.id.my_movement_tv, R.id.vote_and_research_tv, R.id.setting_tv };
		Class<?>[] screens = { MeDetailActivity.class, CompanyDetailActivity.class, DynamicActivity.class, MyWalletActivity.class,
				RedActivity.class, MyCollectListActivity.class, TribalManagementActivity.class, MyMovementActivity.class,
				VoteSurveyListActivity.class, SettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(tabs, rows[i]);
			nextStarted(tabs, screens[i]);
		}
	}

	@Test
	public void tabsSwitchAndTheTalkTabCarriesTheUnreadCount() {
		signedIn("13700000002", "李四");
		QyxTopMsg talk = new QyxTopMsg();
		talk.from_cust_id = 10099;
		talk.chat_type = 1;
		talk.msgcount = 3;
		talk.from_name = "王五";
		talk.content = "你好";
		talk.category = "1";
		new TopListMsgManager().saveOrUpdate(talk);
		final TabMenuActivity tabs = start(TabMenuActivity.class);
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return tabs.findViewById(R.id.unread_count).isShown();
			}
		});
		assertEquals("3", text(tabs, R.id.unread_count));
		click(tabs, R.id.dynamic_layout); // the talk tab leads into the friends' dynamics too
		nextStarted(tabs, DynamicActivity.class);
		click(tabs, R.id.tab_tribe);
		assertTrue(tabs.findViewById(R.id.tab_tribe).isSelected());
		assertTrue(!tabs.findViewById(R.id.tab_talk).isSelected());
	}
}
