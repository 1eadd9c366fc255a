/*
 * Exercises two manager screens for a tribe. On the observer grid, friends are picked through
 * ElectionCandidateActivity and added, then one is removed in delete mode, with server state and
 * grid cells checked together. On the member list, paging must stop after every member is shown
 * without repeats, and a friend picked from the title button must be added to the tribe.
 */
package com.dalmerex.zongliao.activity.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.tribe.election.ElectionCandidateActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.TribeApi;

/** T5: a manager adds and removes observers, lists members page by page and adds one. */
public class ObserverMemberTest extends TribeTestCase {

	@Test
	public void observersAddedAndRemoved() throws Exception {
		Store.User me = signedIn("13800000001", "阿明");
		Store.User li = other("13800000002", "小李"), zhang = other("13800000003", "小张"), zhao = other("13800000004", "小赵");
		// The picker lists friends from the local FRIENDS table, so these three must be written
		// there before they can be picked.
		friends(li, zhang, zhao);
		final TribeApi.Tribe t = tribe(me, "登山部落", 30, 120);
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TribalObserverActivity.class);
		TribalObserverActivity obs = start(TribalObserverActivity.class, i.putExtra("tribal_id", "" + t.id).putExtra("join_identity", 3));
		final GridView grid = (GridView) obs.findViewById(R.id.tribal_observer_gridview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		// With no observers yet, the grid holds only its two control cells.
		assertEquals(2, grid.getAdapter().getCount()); // the add and delete cells
		grid.performItemClick(null, 0, 0);
		pick(obs, ElectionCandidateActivity.class, "小李", "小张", "小赵");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three observers plus the two control cells gives 5.
				return t.audience.size() == 3 && grid.getAdapter().getCount() == 5;
			}
		});
		waitText(grid, "小赵");
		// delete mode, then tap an observer: removed on the server and from the grid
		final String tapped = texts(grid.getChildAt(1)).replace("|", "");
		// Position 4 is the last of the five cells. Here it switches the grid into delete mode, so
		// the next tap on cell 1 removes that observer and does not open anything.
		grid.performItemClick(null, 4, 0);
		grid.performItemClick(null, 1, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With two observers left plus the two control cells, the count is 4.
				return t.audience.size() == 2 && grid.getAdapter().getCount() == 4;
			}
		});
		assertEquals("删除成功", lastToast());
		assertFalse(texts(grid).contains(tapped));
	}

	@Test
	public void membersPagedWithoutRepeatsAndAdded() throws Exception {
		Store.User me = signedIn("13800000001", "阿明");
		final TribeApi.Tribe t = tribe(me, "登山部落", 30, 120);
		// Twelve extra members plus the creator gives 13, one more than fits on the first page.
		for (int n = 1; n <= 12; n++)
			t.members.put(other("1390000000" + n, "成员" + n).cust_id, "2026-01-01");
		Store.User li = other("13800000002", "小李");
		friends(li);
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TribalMemberListActivity.class);
		final TribalMemberListActivity list = start(TribalMemberListActivity.class, i.putExtra("tribal_id", "" + t.id).putExtra("join_identity", 3));
		final ListView lv = (ListView) list.findViewById(R.id.trial_list);
		waitText(list, "阿明");
		list.onLoadMore();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 13;
			}
		});
		// A third load finds nothing new, so the screen reports that everything is shown and must
		// not append duplicates.
		list.onLoadMore();
		waitToast("已显示全部");
		assertEquals(13, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		click(list, R.id.title_right_layout);
		pick(list, ElectionCandidateActivity.class, "小李");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 小李 was the thirteenth user created after the creator. This id check therefore
				// relies on the store handing out consecutive ids and matches li.cust_id.
				return t.members.containsKey("" + (Integer.parseInt(t.creator) + 13));
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After the add, the list reloads from its first page, which holds 12 rows even
				// though the tribe now has 14 members.
				return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 12;
			}
		});
		assertTrue(t.members.containsKey(li.cust_id));
	}
}
