// Stand-in for the Baidu map SDK (com.baidu.mapapi): start-up of the map renderer.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/** Nothing to start: the stand-in map draws nothing. */
	public static void initialize(Context context) {
	}
}
