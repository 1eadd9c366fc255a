// Stand-in for the Baidu location SDK (com.baidu.location): the location device. Its position is set by the system
// properties zongliao.location.lat / zongliao.location.lng (degrees in the coordinate type asked for, bd09ll here),
// read at each fix, falling back to 39.915119 / 116.403963. Each start() and each requestLocation() while started
// delivers one fix to every registered listener on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean started;

	/**
	 * The context is ignored here; the SDK client uses it to bind to its location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** The stand-in device locates the same way whatever is asked. */
	public void setLocOption(LocationClientOption option) {
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		deliverFix();
	}

	public void requestLocation() {
		if (started)
			deliverFix();
	}

	private void deliverFix() {
		main.post(new Runnable() {
			public void run() {
				double lat = Double.parseDouble(System.getProperty("zongliao.location.lat", "39.915119"));
				double lng = Double.parseDouble(System.getProperty("zongliao.location.lng", "116.403963"));
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(new BDLocation(lat, lng, BDLocation.TypeGpsLocation));
			}
		});
	}
}
