package com.dalmerex.zongliao.activity.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.TabMenuActivity;

import org.junit.Test;

import stubserver.Store;
import stubserver.TribeApi;

/** T1: the tribe tab lists the tribes the user has joined and opens one. */
public class TribeListTest extends TribeTestCase {

	@Test
	public void tribeTabListsJoinedTribesAndOpensOne() throws Exception {
		Store.User me = signedIn("13800000001", "阿明");
		Store.User boss = other("13800000002", "老王");
		TribeApi.Tribe mine = tribe(me, "登山部落", 39.9, 116.4);
		tribe(boss, "钓鱼部落", 39.9, 116.4);
		TabMenuActivity tab = start(TabMenuActivity.class);
		click(tab, R.id.tab_tribe);
		waitText(tab, "登山部落");
		assertFalse(texts(tab.getWindow().getDecorView()).contains("钓鱼部落"));
		// joined elsewhere: the create broadcast reloads the list
		call(boss, TRIBE, "addTribeCusts", "tribe_id", "" + store.tribes.byId.keySet().toArray()[1], "receive_cust_id", me.cust_id);
		tab.sendBroadcast(new Intent("com.dalmerex.zongliao.activity.tribal.CREATE_TRIBAL_ACTION"));
		waitText(tab, "钓鱼部落");
		ListView list = (ListView) tab.findViewById(R.id.listview);
		clickRow(list, "登山部落");
		Intent detail = nextStarted(tab, TribalDetailActivity.class);
		assertEquals("" + mine.id, detail.getStringExtra("tribal_id"));
		assertEquals("" + mine.chat_id, detail.getStringExtra("chat_id"));
	}
}
