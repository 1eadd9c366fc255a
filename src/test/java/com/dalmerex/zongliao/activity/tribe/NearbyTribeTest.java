/*
 * Checks that the nearby-tribe screen orders tribes by distance from a fixed device position and
 * pages them. Thirteen tribes are seeded: twelve close by and one far away. Loading a second page
 * must bring in the far tribe as the thirteenth row, and tapping that row must open its detail
 * with its ids.
 */
package com.dalmerex.zongliao.activity.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalmerex.zongliao.R;

import org.junit.Test;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.TribeApi;

/** T3: tribes near the device's position, nearest first, 12 a page; one opens its detail. */
public class NearbyTribeTest extends TribeTestCase {

	@Test
	public void nearbyListsByDistanceAndPages() throws Exception {
		// These system properties stand in for the device location, so each tribe's distance is
		// measured from latitude 30.0, longitude 120.0.
		System.setProperty("zongliao.location.lat", "30.0");
		System.setProperty("zongliao.location.lng", "120.0");
		signedIn("13800000001", "阿明");
		Store.User boss = other("13800000002", "老王");
		// The tribes are created from 12 down to 1, so if 部落1 comes out first, the order came from
		// distance and not from creation order.
		for (int i = 12; i >= 1; i--)
			tribe(boss, "部落" + i, 30.0 + i * 0.01, 120.0);
		// This tribe is a whole degree of latitude away, so it sorts after all twelve nearby ones
		// and only appears on the second page.
		TribeApi.Tribe far = tribe(boss, "远方部落", 31.0, 120.0);
		final TribeNearbyActivity nearby = start(TribeNearbyActivity.class);
		waitText(nearby, "部落1|");
		final ListView list = (ListView) nearby.findViewById(R.id.trial_list);
		String first = texts(list.getChildAt(list.getHeaderViewsCount()));
		// texts joins the row's text views with "|": title, intro, then a decimal distance in km.
		assertTrue(first, first.matches("部落1\\|部落1的简介\\|[0-9.]+km\\|"));
		nearby.onLoadMore();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = list.getAdapter();
				return a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 13;
			}
		});
		// Adapter position 12 past the headers is the thirteenth tribe, the one loaded by
		// onLoadMore.
		TribalEntity last = (TribalEntity) list.getAdapter().getItem(12 + list.getHeaderViewsCount());
		assertEquals("远方部落", last.getTitle());
		// The entity keeps its raw distance as a whole number, and for this tribe it is above
		// 100000, even though rows show km.
		assertTrue(Integer.parseInt(last.getDistance()) > 100000);
		list.performItemClick(null, 12 + list.getHeaderViewsCount(), 0);
		Intent detail = nextStarted(nearby, TribalDetailActivity.class);
		assertEquals("" + far.id, detail.getStringExtra("tribal_id"));
		assertEquals("" + far.chat_id, detail.getStringExtra("chat_id"));
	}
}
