// Stand-in for the Baidu map SDK (com.baidu.mapapi): the geocoder. Having no place database, it answers a reverse
// search with an address text built from the coordinates (e.g. "北纬39.915119° 东经116.403963°"), on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng p = option.location;
		if (p == null)
			return false;
		final String address = String.format(Locale.US, "%s%.6f° %s%.6f°", p.latitude >= 0 ? "北纬" : "南纬",
				Math.abs(p.latitude), p.longitude >= 0 ? "东经" : "西经", Math.abs(p.longitude));
		main.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(p, address));
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
