/*
 * Image-loading listener that keeps a per-instance duration in milliseconds, taken from its
 * constructor.
 */
package com.dalmerex.zongliao.images;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

class AnimateDisplayListener extends SimpleImageLoadingListener {

	public AnimateDisplayListener(int millsec) {
		this._time = millsec;
	}

	/**
	 * Field initializers run before the constructor body, so the 1000 default is always replaced
	 * by the constructor's argument.
	 */
	private int _time = 1000;

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
	}
}
