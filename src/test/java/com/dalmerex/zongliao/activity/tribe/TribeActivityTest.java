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

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.TribeApi;

/** T8: activities published for a tribe wait for review; an accepted one is listed and opens from the tribe's detail. */
public class TribeActivityTest extends TribeTestCase {

	static JSONObject activity(int id, String title) throws Exception {
		return new JSONObject().put("activity_id", id).put("title", title).put("chat_id", 9000 + id).put("pic_url_b", "").put("pic_url_o", "")
				.put("registration_end", "2030-01-01").put("activity_start", "2030-01-02").put("activity_end", "2030-01-03");
	}

	@Test
	public void reviewActivitiesThenOpenOne() throws Exception {
		Store.User me = signedIn("13800000001", "阿明");
		final TribeApi.Tribe t = tribe(me, "登山部落", 30, 120);
		store.tribes.addActivityApply(t.id, activity(501, "春季登山"));
		store.tribes.addActivityApply(t.id, activity(502, "秋季登山"));
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TribalMovementManagerActivity.class).putExtra("tribal_id", "" + t.id);
		TribalMovementManagerActivity manager = start(TribalMovementManagerActivity.class, i);
		waitText(manager, "新活动审核");
		((ListView) manager.findViewById(R.id.listview)).getChildAt(0).performClick();
		TribalMovementApplyListActivity applies = open(manager, TribalMovementApplyListActivity.class);
		waitText(applies, "秋季登山");
		ListView rows = (ListView) applies.findViewById(R.id.listview);
		for (int n = 0; n < rows.getChildCount(); n++)
			if (texts(rows.getChildAt(n)).contains("春季登山"))
				rows.getChildAt(n).findViewById(R.id.accept_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return t.activities.size() == 1 && t.activityApplies.size() == 1;
			}
		});
		manager = start(TribalMovementManagerActivity.class, i);
		waitText(manager, "春季登山");
		assertTrue(!texts(manager.getWindow().getDecorView()).contains("秋季登山"));

		// the tribe's detail shows it; a tap opens the movement with its id and chat
		i = new Intent(manager, TribalDetailActivity.class).putExtra("tribal_id", "" + t.id).putExtra("chat_id", "" + t.chat_id);
		TribalDetailActivity detail = start(TribalDetailActivity.class, i);
		waitText(detail, "春季登山");
		GridView grid = (GridView) detail.findViewById(R.id.tribal_movement_gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent movement = nextStarted(detail, MovementDetailActivity.class);
		assertEquals("501", movement.getStringExtra("movement_id"));
		assertEquals("9501", movement.getStringExtra("chat_id"));
	}
}
