/*
 * Checks how join_identity changes what each user sees. identityShown opens the tribe detail,
 * checks whether the notice row is visible and returns the join_identity it forwards when the
 * election row is tapped. observerCells counts the observer grid's cells for a given identity. One
 * test moves the signed-in user from visitor to member to manager through server calls and checks
 * each screen at each step.
 */
package com.dalmerex.zongliao.activity.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.tribe.election.ElectionListActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.TribeApi;

/** What a visitor, a member and a staffer see by join_identity. */
public class TribeRulesTest extends TribeTestCase {

	/** the detail as the signed-in user sees it, and the join_identity it forwards to its rows */
	int identityShown(TribeApi.Tribe t, boolean noticesShown) {
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TribalDetailActivity.class);
		TribalDetailActivity d = start(TribalDetailActivity.class, i.putExtra("tribal_id", "" + t.id).putExtra("chat_id", "" + t.chat_id));
		waitText(d, "登山部落");
		assertEquals(noticesShown, d.findViewById(R.id.notice_layout).isShown());
		click(d, R.id.tribal_detail_election_layout);
		// -9 is only a fallback for a missing extra, so a missing value can never equal a real
		// identity.
		return nextStarted(d, ElectionListActivity.class).getIntExtra("join_identity", -9);
	}

	int observerCells(TribeApi.Tribe t, int identity) {
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TribalObserverActivity.class);
		TribalObserverActivity o = start(TribalObserverActivity.class, i.putExtra("tribal_id", "" + t.id).putExtra("join_identity", identity));
		final GridView g = (GridView) o.findViewById(R.id.tribal_observer_gridview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return g.getAdapter() != null;
			}
		});
		return g.getAdapter().getCount();
	}

	@Test
	public void screensByIdentity() throws Exception {
		Store.User boss = other("13800000002", "老王"), li = other("13800000003", "小李");
		TribeApi.Tribe t = tribe(boss, "登山部落", 30, 120);
		// 小李 is made an observer first, so the grid always holds exactly one observer cell.
		call(boss, TRIBE, "addTribeAudience", "tribe_id", "" + t.id, "receive_cust_id", li.cust_id);
		Store.User me = signedIn("13800000001", "阿明");
		assertEquals(TribeApi.NONE, identityShown(t, false));
		call(boss, TRIBE, "addTribeCusts", "tribe_id", "" + t.id, "receive_cust_id", me.cust_id);
		assertEquals(TribeApi.MEMBER, identityShown(t, true));
		// A member's grid has no control cells, so its one cell is the observer.
		assertEquals(1, observerCells(t, TribeApi.MEMBER)); // the observer only
		Intent e = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ElectionListActivity.class).putExtra("tribal_id", "" + t.id)
				.putExtra("join_identity", TribeApi.MEMBER);
		// A member gets no title button on the election list.
		assertFalse(start(ElectionListActivity.class, e).findViewById(R.id.title_right_layout).isShown());
		call(boss, TRIBE, "addTribeManager", "tribe_id", "" + t.id, "cust_ids", me.cust_id);
		assertEquals(TribeApi.MANAGER, identityShown(t, true));
		// For a manager, the same single observer plus add and delete cells gives 3.
		assertEquals(3, observerCells(t, TribeApi.MANAGER)); // with the add and delete cells
		assertTrue(start(ElectionListActivity.class, e.putExtra("join_identity", TribeApi.MANAGER)).findViewById(R.id.title_right_layout).isShown());
	}
}
