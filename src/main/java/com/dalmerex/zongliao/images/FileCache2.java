/*
 * Loads a remote picture into an ImageView. A MaskImageView is handed the URL and left to load it
 * itself. A plain ImageView goes through the Universal Image Loader instead, with memory and disk
 * caching, and a shared map remembers the last URL asked for each view. A finished load is shown
 * only if its URL is still the last one asked for that view.
 */
package com.dalmerex.zongliao.images;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.aswife.ui.MaskImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.Map;
import java.util.WeakHashMap;

public class FileCache2 {

	/**
	 * Caching in memory and on disk means a repeated URL is served without a new download.
	 */
	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	/** The last URL asked for each plain ImageView, so a late answer for an older URL is dropped. */
	private static final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();

	/**
	 * Shows the picture at url in imageView. The library's own image views (MaskImageView, and so
	 * RoundedImageView) load it themselves (keeping their progress listeners and caches); a plain
	 * ImageView gets the picture decoded to at most size x size pixels through the image loader.
	 */
	public static void RoundFixedSizeImg(final ImageView imageView, int size, final String url) {
		// Such views manage their own loading, so they never enter the requested map.
		if (imageView instanceof MaskImageView) {
			((MaskImageView) imageView).SetUrl(url);
			return;
		}
		// The map is read again inside the listener, possibly on another thread, so every access
		// locks it. Its weak keys let a view that is no longer used drop out of the map.
		synchronized (requested) {
			requested.put(imageView, url);
		}
		// ImageSize(size, size) is a decode target: a 1000 x 1000 source asked at size 100 is
		// decoded near 100 x 100 pixels.
		ImageLoader.getInstance().loadImage(url, new ImageSize(size, size), options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						String last;
						synchronized (requested) {
							last = requested.get(imageView);
						}
						// Drops stale answers. If a view first asks for A and then for B, A's
						// answer arrives with B as the last URL and is ignored. A null url or
						// bitmap is never shown.
						if (loadedImage != null && url != null && url.equals(last)) {
							imageView.setImageBitmap(loadedImage);
						}
					}
				});
	}
}
