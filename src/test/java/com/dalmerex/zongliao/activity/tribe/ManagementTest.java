/*
 * Checks TribalManagementActivity, the list of tribes the user created or staffs, and the menu of
 * one of them. It first expects the empty state, then expects a tribe created while the screen is
 * stopped to appear when the screen comes back. Next it reaches the screen from the me tab, where
 * a tribe the user only joined as a member must not be listed. Each of the eight menu rows must
 * start its own screen carrying the tribe's id, or the tribe's chat id for fees.
 */
package com.dalmerex.zongliao.activity.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.TabMenuActivity;
import com.dalmerex.zongliao.activity.notices.NoticeListActivity;
import com.dalmerex.zongliao.activity.tribe.customer.TribalCustomerListActivity;
import com.dalmerex.zongliao.activity.tribe.election.ElectionListActivity;
import com.dalmerex.zongliao.activity.tribe.movement.TribalMovementManagerActivity;
import com.dalmerex.zongliao.activity.tribe.operator.OperatorListActivity;
import com.dalmerex.zongliao.activity.tribe.title.TitleListActivity;

import org.junit.Test;

import stubserver.Store;
import stubserver.TribeApi;

/** T6: the tribes the user created or staffs, from the me tab, and the management menu of one. */
public class ManagementTest extends TribeTestCase {

	@Test
	public void managedTribesAndMenu() throws Exception {
		final Store.User me = signedIn("13800000001", "阿明");
		Store.User boss = other("13800000002", "老王");
		// none yet: one is created from this screen and listed on return
		org.robolectric.android.controller.ActivityController<TribalManagementActivity> none = org.robolectric.Robolectric.buildActivity(TribalManagementActivity.class).setup();
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// The empty hint shows only after the load answers, so poll for it.
				return none.get().findViewById(R.id.no_data_tv).isShown();
			}
		});
		click(none.get(), R.id.title_right_layout);
		nextStarted(none.get(), CreateTribalActivity.class);
		// The tribe is created only while the activity is stopped, so seeing it after the restart
		// proves the list reloads on return.
		none.pause().stop();
		TribeApi.Tribe mine = tribe(me, "登山部落", 30, 120);
		none.restart().start().resume();
		waitText(none.get(), "登山部落");
		TribeApi.Tribe staffed = tribe(boss, "钓鱼部落", 30, 120);
		TribeApi.Tribe joined = tribe(boss, "读书部落", 30, 120);
		call(boss, TRIBE, "addTribeManager", "tribe_id", "" + staffed.id, "cust_ids", me.cust_id);
		// me becomes staff of one tribe and a plain member of the other.
		call(boss, TRIBE, "addTribeCusts", "tribe_id", "" + joined.id, "receive_cust_id", me.cust_id);
		TabMenuActivity tab = start(TabMenuActivity.class);
		click(tab, R.id.tab_my);
		click(tab, R.id.tribal_management_tv);
		TribalManagementActivity manage = open(tab, TribalManagementActivity.class);
		waitText(manage, "钓鱼部落");
		String shown = texts(manage.getWindow().getDecorView());
		// Some row must show the text "2/500".
		assertTrue(shown, shown.contains("登山部落") && shown.contains("2/500"));
		assertFalse(shown.contains("读书部落"));
		clickRow((ListView) manage.findViewById(R.id.trial_list), "登山部落");
		Intent i = nextStarted(manage, TribalManagementDetialActivity.class);
		assertEquals(mine.id, i.getIntExtra("tribal_id", 0));
		TribalManagementDetialActivity menu = start(TribalManagementDetialActivity.class, i);
		assertTrue(texts(menu.getWindow().getDecorView()).contains("登山部落"));
		// rows[n] and screens[n] go together: each layout must start the screen at the same index.
		int[] rows = {R.id.update_tribal_layout, R.id.tribal_money_layout, R.id.tribal_member_management_layout, R.id.movement_management_layout,
				R.id.tribal_notification_management_layout, R.id.tribal_election_management_layout, R.id.tribal_title_management_layout, R.id.tribal_staff_management_layout};
		Class<?>[] screens = {CreateTribalActivity.class, TribalFeeManagerActivity.class, TribalCustomerListActivity.class, TribalMovementManagerActivity.class,
				NoticeListActivity.class, ElectionListActivity.class, TitleListActivity.class, OperatorListActivity.class};
		for (int n = 0; n < rows.length; n++) {
			click(menu, rows[n]);
			Intent next = nextStarted(menu, screens[n]);
			// The screens carry the tribe id under either "tribal_id" or "parent_id", whichever
			// the intent has.
			String id = next.hasExtra("tribal_id") ? next.getStringExtra("tribal_id") : next.getStringExtra("parent_id");
			// The screen's simple name is the failure message, so a mismatch names the row; the
			// fee screen is compared by chat id and all others by tribe id.
			assertEquals(screens[n].getSimpleName(), screens[n] == TribalFeeManagerActivity.class ? "" + mine.chat_id : "" + mine.id,
					screens[n] == TribalFeeManagerActivity.class ? next.getStringExtra("chat_id") : id);
		}
	}
}
