/*
 * Checks the tribe tab of TabMenuActivity. The list shows only tribes the user has joined and
 * reloads when CREATE_TRIBAL_ACTION is broadcast. It loads 100-row pages as the last row is
 * scrolled to, and stops at an empty page by setting the fragment's is_last. After a reload
 * broadcast, paging must work again, which the second test proves by reaching a 102nd tribe.
 */
package com.dalmerex.zongliao.activity.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.TabMenuActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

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

	@Test
	public void theLastRowLoadsTheNextPageAgainAfterAReload() throws Exception {
		Store.User me = signedIn("13800000001", "阿明");
		// With 101 tribes, the first page fills with 100 and the 101st needs a second page.
		for (int i = 1; i <= 101; i++)
			tribe(me, "部落" + i + "号", 39.9, 116.4);
		TabMenuActivity tab = start(TabMenuActivity.class);
		click(tab, R.id.tab_tribe);
		ListView list = (ListView) tab.findViewById(R.id.listview);
		scrollToEnd(list, 100); // page 1: 100 rows under the header
		scrollToEnd(list, 101); // page 2: the 101st
		// The third page is empty, and that is what should mark the list as finished.
		scrollToEnd(list, 101); // page 3 is empty: the end
		// The tribe tab's fragment is the third entry of the activity's private fragments array.
		// Its is_last field is read directly.
		final Object fragment = ((Object[]) field(TabMenuActivity.class, "fragments").get(tab))[2];
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (Boolean) field(fragment.getClass(), "is_last").get(fragment);
			}
		});
		// Before the broadcast, is_last is true. The reload has to reset it, or the scroll to the
		// end below would never fetch page 2.
		tribe(me, "部落102号", 39.9, 116.4);
		tab.sendBroadcast(new Intent("com.dalmerex.zongliao.activity.tribal.CREATE_TRIBAL_ACTION"));
		scrollToEnd(list, 100);
		scrollToEnd(list, 102);
		// Position 102 is the 102nd tribe, because one header row comes first.
		assertEquals("部落102号", ((TribalEntity) list.getItemAtPosition(102)).getTitle());
	}

	/** waits for rows tribes in the list, then scrolls to its last row and stops there, as a fling would */
	void scrollToEnd(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() - list.getHeaderViewsCount() == rows;
			}
		});
		// Selecting the last adapter position puts the last row on screen, as the end of a scroll
		// would.
		list.setSelection(list.getCount() - 1);
		// This lets the list lay out the new selection before the scroll listener checks which row
		// is last.
		idleFor(17);
		((android.widget.AbsListView.OnScrollListener) field(android.widget.AbsListView.class, "mOnScrollListener").get(list)).onScrollStateChanged(list,
				android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static java.lang.reflect.Field field(Class<?> c, String name) throws Exception {
		// getDeclaredField searches only the given class and not its superclasses, which is why
		// the caller passes AbsListView.class for the listener field.
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
