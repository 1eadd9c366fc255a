// Stand-in for the outside com.aswife library (not available): an ImageView that shows an image
// from a URL (http or file://), loaded through universal-image-loader.
package com.aswife.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.aswife.listener.OnProgressListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class MaskImageView extends ImageView {
	private boolean mCompress = true;
	private OnProgressListener mProgressListener;

	public MaskImageView(Context context) {
		super(context);
	}

	public MaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void SetUrl(String url) {
		SetUrl(url, true);
	}

	/** cache: keep the image in the memory and disc cache (false for pictures that are already local files). */
	public void SetUrl(String url, boolean cache) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(cache).cacheOnDisc(cache)
				.imageScaleType(mCompress ? ImageScaleType.IN_SAMPLE_POWER_OF_2 : ImageScaleType.NONE).build();
		ImageLoader.getInstance().displayImage(url, this, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (mProgressListener != null) mProgressListener.OnSuccess(view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (mProgressListener != null) mProgressListener.OnFail(String.valueOf(failReason.getType()));
			}
		});
	}

	/** As SetUrl; the image is dropped again when the owning ASWifeAdapter recycles its views. */
	public void SetRecyclableUrl(String url, boolean cache) {
		SetUrl(url, cache);
	}

	/** false: show the picture at its full size instead of scaled down to the view. */
	public void SetIsCompress(boolean compress) {
		mCompress = compress;
	}

	/** Shows a resource and stops any image still loading into this view. */
	public void SetSrc(int resId) {
		ImageLoader.getInstance().cancelDisplayTask(this);
		setImageResource(resId);
	}

	/** Listener for the next loads into this view. */
	public void OnProgress(OnProgressListener listener) {
		mProgressListener = listener;
	}

	/** Stops loading and lets go of the shown image. */
	public void Recycle() {
		ImageLoader.getInstance().cancelDisplayTask(this);
		setImageDrawable(null);
	}
}
