/*
 * Runs the title lifecycle across three screens. AddTitleActivity refuses to save without members.
 * It then takes two members from ChooseTribalMemberActivity plus a title text and writes both to
 * the server's ranks map. TitleMemberActivity removes the title from one member on a long press. A
 * long press on the title in TitleListActivity then deletes it for everyone left.
 */
package com.dalmerex.zongliao.activity.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.tribe.title.AddTitleActivity;
import com.dalmerex.zongliao.activity.tribe.title.TitleListActivity;
import com.dalmerex.zongliao.activity.tribe.title.TitleMemberActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.TribeApi;

/** T10: a title given to two members, one member's title removed, then the whole title deleted. */
public class TitleTest extends TribeTestCase {

	@Test
	public void addListAndDeleteTitles() throws Exception {
		Store.User me = signedIn("13800000001", "阿明");
		final Store.User li = other("13800000002", "小李"), zhang = other("13800000003", "小张");
		final TribeApi.Tribe t = tribe(me, "登山部落", 30, 120);
		// Both users must be tribe members, because the member chooser lists only the tribe's
		// members.
		call(me, TRIBE, "addTribeCusts", "tribe_id", "" + t.id, "receive_cust_id", li.cust_id);
		call(me, TRIBE, "addTribeCusts", "tribe_id", "" + t.id, "receive_cust_id", zhang.cust_id);
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TitleListActivity.class).putExtra("tribal_id", "" + t.id);
		final TitleListActivity titles = start(TitleListActivity.class, i);
		click(titles, R.id.title_right_layout);
		Intent addIntent = nextStarted(titles, AddTitleActivity.class);
		final AddTitleActivity add = start(AddTitleActivity.class, addIntent);
		click(add, R.id.title_right_layout);
		// Saving before any member is selected stops with this toast, which is the app's own text.
		assertEquals("请现在头衔成员", lastToast());
		click(add, R.id.selected_member_layout);
		pick(add, ChooseTribalMemberActivity.class, "小李", "小张");
		waitText(add, "小张");
		type(add, R.id.title_et, "长老");
		click(add, R.id.title_right_layout);
		waitFinished(add);
		// ranks maps a member's cust_id to their title, so both picked members now hold 长老.
		assertEquals("长老", t.ranks.get(li.cust_id));
		// Delivering the result by hand makes the title list reload.
		shadowOf(titles).receiveResult(addIntent, Activity.RESULT_OK, null);
		waitText(titles, "长老");

		// members of the title: one loses it
		clickRow((ListView) titles.findViewById(R.id.trial_list), "长老");
		Intent membersIntent = nextStarted(titles, TitleMemberActivity.class);
		final TitleMemberActivity members = start(TitleMemberActivity.class, membersIntent);
		waitText(members, "小张");
		longClickRow((ListView) members.findViewById(R.id.trial_list), "小李");
		clickInDialog("是");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !t.ranks.containsKey(li.cust_id) && !texts(members.findViewById(R.id.trial_list)).contains("小李");
			}
		});
		// the whole title
		longClickRow((ListView) titles.findViewById(R.id.trial_list), "长老");
		clickInDialog("是");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return t.ranks.isEmpty() && !texts(titles.findViewById(R.id.trial_list)).contains("长老");
			}
		});
		assertFalse(t.ranks.containsKey(zhang.cust_id));
	}
}
