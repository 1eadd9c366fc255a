/*
 * Follows tribe activities from publishing to display. Two activities are published through the
 * server for the tribe, and both wait for review. The manager screen's review row opens the apply
 * list, where only one is accepted. The test then checks that only that one is listed and that it
 * opens MovementDetailActivity from the tribe's detail grid, with the ids from the social store.
 */
package com.dalmerex.zongliao.activity.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.movement.MovementDetailActivity;
import com.dalmerex.zongliao.activity.tribe.movement.TribalMovementApplyListActivity;
import com.dalmerex.zongliao.activity.tribe.movement.TribalMovementManagerActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.TribeApi;

/** T8: activities published for a tribe wait for review; an accepted one is listed and opens from the tribe's detail. */
public class TribeActivityTest extends TribeTestCase {

	/** a movement the user publishes for the tribe: it waits for the tribe's review */
	int publish(Store.User u, TribeApi.Tribe t, String title) throws Exception {
		// The server resolves cover_id "1" through this map, so the cover must be registered
		// before addActivity is called.
		store.social.covers.put("1", servers.api.base() + "/files/none.jpg");
		// Both visible_type_id and tribe_id carry the tribe id. The returned activity_id is what
		// the detail's intent must carry later.
		return call(u, "eliteall.activity", "addActivity", "title", title, "registration_end", "2030-01-01", "activity_start", "2030-01-02", "activity_end",
				"2030-01-03", "activity_money", "0", "all_join", "10", "content", "intro", "activity_address", "山下", "visible_type_id", "" + t.id, "tribe_id",
				"" + t.id, "cover_id", "1").getJSONObject("data").getInt("activity_id");
	}

	@Test
	public void reviewActivitiesThenOpenOne() throws Exception {
		Store.User me = signedIn("13800000001", "阿明");
		final TribeApi.Tribe t = tribe(me, "登山部落", 30, 120);
		int spring = publish(me, t, "春季登山");
		publish(me, t, "秋季登山");
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TribalMovementManagerActivity.class).putExtra("tribal_id", "" + t.id);
		TribalMovementManagerActivity manager = start(TribalMovementManagerActivity.class, i);
		// This row of the manager screen leads to the pending reviews.
		waitText(manager, "新活动审核");
		((ListView) manager.findViewById(R.id.listview)).getChildAt(0).performClick();
		TribalMovementApplyListActivity applies = open(manager, TribalMovementApplyListActivity.class);
		waitText(applies, "秋季登山");
		ListView rows = (ListView) applies.findViewById(R.id.listview);
		// Only rows that are laid out can be scanned this way. Each row has its own accept button,
		// so the matching row's button is the one to tap.
		for (int n = 0; n < rows.getChildCount(); n++)
			if (texts(rows.getChildAt(n)).contains("春季登山"))
				rows.getChildAt(n).findViewById(R.id.accept_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Accepting moves 春季登山 into the tribe's activities and leaves 秋季登山 as the one
				// pending apply.
				return t.activities.size() == 1 && t.activityApplies.size() == 1;
			}
		});
		// The manager screen is started again so it reloads and lists only accepted activities.
		manager = start(TribalMovementManagerActivity.class, i);
		waitText(manager, "春季登山");
		assertTrue(!texts(manager.getWindow().getDecorView()).contains("秋季登山"));

		// the tribe's detail shows it; a tap opens the movement with its id and chat
		i = new Intent(manager, TribalDetailActivity.class).putExtra("tribal_id", "" + t.id).putExtra("chat_id", "" + t.chat_id);
		TribalDetailActivity detail = start(TribalDetailActivity.class, i);
		waitText(detail, "春季登山");
		GridView grid = (GridView) detail.findViewById(R.id.tribal_movement_gridview);
		// The first grid cell is the one accepted activity.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent movement = nextStarted(detail, MovementDetailActivity.class);
		assertEquals("" + spring, movement.getStringExtra("movement_id"));
		// The chat id comes from the movement record in the social store, not from the tribe.
		assertEquals("" + store.social.movements.get(spring).chat_id, movement.getStringExtra("chat_id"));
	}
}
