package com.dalmerex.zongliao.activity.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.tribe.election.ElectionListActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.TribeApi;

/** What a visitor, a member and a staffer see by join_identity, and what the server refuses. */
public class TribeRulesTest extends TribeTestCase {

	/** the detail as the signed-in user sees it, and the join_identity it forwards to its rows */
	int identityShown(TribeApi.Tribe t, boolean noticesShown) {
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TribalDetailActivity.class);
		TribalDetailActivity d = start(TribalDetailActivity.class, i.putExtra("tribal_id", "" + t.id).putExtra("chat_id", "" + t.chat_id));
		waitText(d, "登山部落");
		assertEquals(noticesShown, d.findViewById(R.id.notice_layout).isShown());
		click(d, R.id.tribal_detail_election_layout);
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
		call(boss, TRIBE, "addTribeAudience", "tribe_id", "" + t.id, "receive_cust_id", li.cust_id);
		Store.User me = signedIn("13800000001", "阿明");
		assertEquals(TribeApi.NONE, identityShown(t, false));
		call(boss, TRIBE, "addTribeCusts", "tribe_id", "" + t.id, "receive_cust_id", me.cust_id);
		assertEquals(TribeApi.MEMBER, identityShown(t, true));
		assertEquals(1, observerCells(t, TribeApi.MEMBER)); // the observer only
		Intent e = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ElectionListActivity.class).putExtra("tribal_id", "" + t.id)
				.putExtra("join_identity", TribeApi.MEMBER);
		assertFalse(start(ElectionListActivity.class, e).findViewById(R.id.title_right_layout).isShown());
		call(boss, TRIBE, "addTribeManager", "tribe_id", "" + t.id, "cust_ids", me.cust_id);
		assertEquals(TribeApi.MANAGER, identityShown(t, true));
		assertEquals(3, observerCells(t, TribeApi.MANAGER)); // with the add and delete cells
		assertTrue(start(ElectionListActivity.class, e.putExtra("join_identity", TribeApi.MANAGER)).findViewById(R.id.title_right_layout).isShown());
	}

	int code(JSONObject o) throws Exception {
		return o.getInt("code");
	}

	@Test
	public void serverRefusals() throws Exception {
		Store.User boss = other("13800000002", "老王"), li = other("13800000003", "小李"), zhang = other("13800000004", "小张");
		TribeApi.Tribe t = tribe(boss, "登山部落", 30, 120);
		String id = "" + t.id;
		assertEquals(2000, code(call(li, TRIBE, "applyJoin", "tribe_id", id)));
		assertEquals(2002, code(call(li, TRIBE, "applyJoin", "tribe_id", id))); // pending already
		assertEquals(2002, code(call(li, TRIBE, "acceptJoin", "tribe_id", id, "to_cust_id", li.cust_id))); // not staff
		assertEquals(2000, code(call(boss, TRIBE, "deleteJoin", "tribe_id", id, "to_cust_id", li.cust_id))); // application refused
		assertTrue(t.applies.isEmpty());
		assertEquals(2000, code(call(boss, TRIBE, "addTribeCusts", "tribe_id", id, "receive_cust_id", li.cust_id + "," + zhang.cust_id)));
		assertEquals(2002, code(call(li, TRIBE, "applyJoin", "tribe_id", id))); // a member already
		assertEquals(2002, code(call(li, TRIBE, "deleteJoin", "tribe_id", id, "to_cust_id", zhang.cust_id))); // a member removes only himself
		assertEquals(2002, code(call(boss, TRIBE, "deleteJoin", "tribe_id", id, "to_cust_id", boss.cust_id))); // the creator stays
		assertEquals(2002, code(call(li, TRIBE, "addTribeNotice", "tribe_id", id, "notice_title", "t", "content", "c")));
		assertEquals(2002, code(call(li, TRIBE, "saveTribeInfoByField", "tribe_id", id, "field", "tribe_name", "value", "x")));
		assertEquals(2002, code(call(boss, TRIBE, "saveTribeInfoByField", "tribe_id", id, "field", "tribe_type", "value", "x")));
		assertEquals(2002, code(call(boss, TRIBE, "addTribeRank", "tribe_id", id, "rank_title", "长老", "cust_ids", "99999")));
		assertEquals(2002, code(call(boss, TRIBE, "addPaymentRecord", "chat_id", "" + t.chat_id, "pay_money", "abc")));
		Store.User out = other("13800000005", "路人");
		assertEquals(2002, code(call(out, TRIBE, "getTribeNoticeList", "tribe_id", id)));
		assertEquals(2002, code(call(out, TRIBE, "addPaymentRecord", "chat_id", "" + t.chat_id, "pay_money", "10")));
		assertEquals(2002, code(call(out, TRIBE, "getTribeDetail", "tribe_id", "424242")));
		Store.User stale = new Store.User();
		stale.cust_id = out.cust_id;
		stale.token = "expired";
		assertEquals(4001, code(call(stale, TRIBE, "getJoinTribeList", "page", "1")));
		// quitting drops the member's title and staff role with the membership
		call(boss, TRIBE, "addTribeManager", "tribe_id", id, "cust_ids", zhang.cust_id);
		call(boss, TRIBE, "addTribeRank", "tribe_id", id, "rank_title", "长老", "cust_ids", zhang.cust_id);
		assertEquals(2000, code(call(zhang, TRIBE, "deleteJoin", "tribe_id", id, "to_cust_id", zhang.cust_id)));
		assertFalse(t.managers.contains(zhang.cust_id) || t.ranks.containsKey(zhang.cust_id) || t.members.containsKey(zhang.cust_id));
		assertEquals(0, call(zhang, TRIBE, "getJoinTribeList", "page", "1").getJSONArray("data").length());
	}
}
