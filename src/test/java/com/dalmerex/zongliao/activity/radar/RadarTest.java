/*
 * Checks the radar screen. It takes the device location from system properties, stores the
 * converted position for the signed-in user, and fills a grid with nearby users, nearest first and
 * page by page. Thirteen neighbours sit along the latitude at 0.002° steps, plus one user in
 * another city who must never appear. The first page holds 12 entries with the signed-in user
 * first. Scrolling to the last of them and going idle loads the other two. Tapping the own entry
 * opens the profile screen, and tapping any other opens that user's detail.
 */
package com.dalmerex.zongliao.activity.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.GridView;

import com.dalmerex.zongliao.CoreTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.contacts.UserDetailActivity;
import com.dalmerex.zongliao.activity.personl.MeDetailActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import stubserver.Store;

/** P9: the radar locates the user, sends the position and lists the users near by, nearest first, page by page. */
public class RadarTest extends CoreTestCase {

	@Test
	public void usersNearByAreListedAndOpened() {
		// The test supplies the device location through these two properties before the screen
		// starts.
		System.setProperty("zongliao.location.lat", "39.915119");
		System.setProperty("zongliao.location.lng", "116.403963");
		Store.User me = signedIn("13800000001", "张三");
		for (int i = 1; i <= 13; i++) {
			Store.User u = store.addUser("1390000000" + i, "123456", "邻居" + i);
			// Neighbour i is placed at 39.91 + 0.002·i, so neighbour 1 is nearest and 13 is
			// farthest, and the grid order follows the numbering.
			store.positions.put(u.cust_id, new double[] { 39.91 + i * 0.002, 116.40 });
		}
		Store.User far = store.addUser("13911111111", "123456", "上海人");
		store.positions.put(far.cust_id, new double[] { 31.23, 121.47 });

		final RadarFriendsActivity radar = start(RadarFriendsActivity.class);
		final GridView grid = (GridView) radar.findViewById(R.id.radar_gridview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first page is 12 entries: the signed-in user plus neighbours 1 to 11.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 12;
			}
		});
		double[] sent = store.positions.get(me.cust_id);
		assertEquals(39.909, sent[0], 0.01); // GCJ-02 from the device's bd09
		assertEquals(116.397, sent[1], 0.01);
		assertEquals("张三", ((RadarEntity) grid.getAdapter().getItem(0)).getName());
		assertEquals("邻居1", ((RadarEntity) grid.getAdapter().getItem(1)).getName());

		// Selecting index 11, the last of the page, and reporting the idle state makes the grid
		// load the next page: 12 + neighbours 12 and 13 = 14, while the far user stays out.
		grid.setSelection(11);
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 14;
			}
		});
		assertEquals("邻居13", ((RadarEntity) grid.getAdapter().getItem(13)).getName());
		assertFalse(texts(grid).contains("上海人"));

		// Position 0 is the signed-in user and opens MeDetailActivity; any other position opens
		// UserDetailActivity with the entry's id as cust_id.
		grid.performItemClick(null, 0, 0);
		nextStarted(radar, MeDetailActivity.class);
		grid.performItemClick(null, 1, 1);
		assertEquals(String.valueOf(((RadarEntity) grid.getAdapter().getItem(1)).getId()),
				nextStarted(radar, UserDetailActivity.class).getStringExtra("cust_id"));
		assertTrue(radar.findViewById(R.id.no_data).getVisibility() != android.view.View.VISIBLE);
	}
}
