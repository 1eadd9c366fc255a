/*
 * Callback with two outcomes: a Baidu BDLocation on success, and nothing on failure.
 */
package com.dalmerex.zongliao.callback;

import com.baidu.location.BDLocation;

/**
 * Result of a location request.
 */
public interface IGetLocationListener {
	void onSuccess(BDLocation location);

	void onFail();
}
