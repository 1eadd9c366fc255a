/*
 * A full-screen image viewer built in code. onCreate reads the intent extras, lays a ViewPager
 * under a page counter, and starts on the page whose address equals content. PicturePagerAdapter
 * makes one ImageView per page and loads it through ImageLoader. It tries the big image first and
 * the matching small image when the big one is empty or fails to load. imgList and imgListSmall
 * are paired by index.
 */
package com.dalmerex.zongliao.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 看大图：imgList 为大图地址（网址或本地路径），imgListSmall 为对应的小图（大图载不出时显示），
 * 从等于 content 的那张开始，左右滑动翻页，点图片退出。
 */
public class PictureShowActivity extends Activity {

	private ArrayList<String> imgList;
	private ArrayList<String> imgListSmall;
	private TextView indexText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String content = getIntent().getStringExtra("content");
		imgList = getIntent().getStringArrayListExtra("imgList");
		imgListSmall = getIntent().getStringArrayListExtra("imgListSmall");
		// With no list, the single page is content itself, even when content is null; that page
		// then shows its small image or stays blank.
		if (imgList == null || imgList.isEmpty()) {
			imgList = new ArrayList<String>();
			imgList.add(content);
		}
		if (imgListSmall == null)
			imgListSmall = new ArrayList<String>();

		FrameLayout root = new FrameLayout(this);
		ViewPager pager = new ViewPager(this);
		pager.setId(android.R.id.primary);
		indexText = new TextView(this);
		indexText.setId(android.R.id.text1);
		root.addView(pager);
		root.addView(indexText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);

		pager.setAdapter(new PicturePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// indexOf gives -1 when content is not in the list, so the viewer then opens on the first
		// image.
		int start = Math.max(0, imgList.indexOf(content));
		pager.setCurrentItem(start);
		showIndex(start);
	}

	private void showIndex(int position) {
		// The counter is one-based: page index 2 of 5 shows "3/5".
		indexText.setText((position + 1) + "/" + imgList.size());
	}

	/** 本地路径要加 file:// 才能交给 ImageLoader */
	private static String toUri(String path) {
		return path.startsWith("/") ? "file://" + path : path;
	}

	private class PicturePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity check
			// is enough here.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageView imageView = new ImageView(PictureShowActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView);
			String big = imgList.get(position);
			// A small list shorter than imgList leaves the later pages without a fallback.
			final String small = position < imgListSmall.size() ? imgListSmall.get(position) : null;
			if (TextUtils.isEmpty(big))
				big = small;
			if (!TextUtils.isEmpty(big)) {
				ImageLoader.getInstance().displayImage(toUri(big), imageView, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// The retry is skipped when the failed URI was already the small image, so
						// a failing small image is not loaded a second time.
						if (!TextUtils.isEmpty(small) && !imageUri.equals(toUri(small)))
							ImageLoader.getInstance().displayImage(toUri(small), imageView);
					}
				});
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
