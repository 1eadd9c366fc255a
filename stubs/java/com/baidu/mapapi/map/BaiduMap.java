// Stand-in for the Baidu map SDK (com.baidu.mapapi): the map model. It holds what the code puts on it (markers, own
// position, centre and zoom) so that it can be read back; the location layer switch has nothing to show here.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final List<MarkerOptions> overlays = new ArrayList<MarkerOptions>();
	private MyLocationData locationData;
	private MapStatus mapStatus = new MapStatus(null, 12f);

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	/**
	 * Applied at once with no animation, unlike the SDK map, which moves there gradually.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void addOverlay(MarkerOptions options) {
		overlays.add(options);
	}

	public List<MarkerOptions> getOverlays() {
		return overlays;
	}

	void clear() {
		overlays.clear();
		locationData = null;
	}
}
