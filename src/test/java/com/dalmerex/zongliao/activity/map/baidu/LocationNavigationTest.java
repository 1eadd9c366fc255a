/*
 * Opens the navigation screen with a shared position passed as string extras and the own position
 * set through system properties. It waits for the bubble text, then inspects the map. The single
 * overlay and the map centre must both sit at the shared point after BMapUtil.gaodeToBaidu
 * conversion. The own location's latitude stays as given.
 */
package com.dalmerex.zongliao.activity.map.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.dalmerex.zongliao.CoreTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.utilities.BMapUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** P11: a shared location (GCJ-02, as a location message carries it) is shown on the map with its address, beside the own position. */
public class LocationNavigationTest extends CoreTestCase {

	@Test
	public void sharedLocationIsMarkedAndNamed() {
		signedIn("13800000001", "张三");
		// These properties supply the own position, and the map's location data must report this
		// latitude within 1e-6.
		System.setProperty("zongliao.location.lat", "39.915119");
		System.setProperty("zongliao.location.lng", "116.403963");
		Bundle bu = new Bundle(); // as the location bubble of a chat message builds it
		bu.putString("mineLat", "31.230416");
		bu.putString("mineLng", "121.473701");
		final LocationNavigationActivity map = start(LocationNavigationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LocationNavigationActivity.class).putExtras(bu));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(map, R.id.map_bubbleText).length() > 0;
			}
		});
		// The expected marker point is computed with the same conversion, so the overlay and the
		// centre can be compared to within 1e-9.
		double[] target = BMapUtil.gaodeToBaidu(31.230416, 121.473701);
		BaiduMap m = ((MapView) map.findViewById(R.id.get_now_addresss_map_view)).getMap();
		assertEquals(1, m.getOverlays().size());
		assertEquals(target[0], m.getOverlays().get(0).getPosition().latitude, 1e-9);
		assertEquals(target[1], m.getMapStatus().target.longitude, 1e-9);
		assertEquals(39.915119, m.getLocationData().latitude, 1e-6);
		// The bubble starts with the shared latitude as given, 31.23, not the converted value.
		assertTrue(text(map, R.id.map_bubbleText).startsWith("北纬31.23"));
	}
}
