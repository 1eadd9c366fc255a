// Stand-in for the outside com.aswife library (not available): the cache of loaded images, which
// is universal-image-loader's memory and disc cache.
package com.aswife.cache;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

public class HttpStreamCache {
	private static HttpStreamCache sInstance;

	public static synchronized HttpStreamCache getInstance() {
		if (sInstance == null) sInstance = new HttpStreamCache();
		return sInstance;
	}

	/** Forgets the image of url, so that the next load fetches it again. */
	public void ClearCacheBitmap(String url) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) return;
		MemoryCacheUtil.removeFromCache(url, loader.getMemoryCache());
		DiscCacheUtil.removeFromCache(url, loader.getDiscCache());
	}

	/** The local file that holds (or will hold) the cached image of url. */
	public String GetFilePath(String url) {
		return ImageLoader.getInstance().getDiscCache().get(url).getAbsolutePath();
	}
}
