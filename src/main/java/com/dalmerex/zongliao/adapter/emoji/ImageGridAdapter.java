/*
 * Base for the panel grids: it turns an array of items into square-free image cells of a fixed row
 * height. Subclasses give only the row height and a resourceId mapping. Cells are recycled
 * ImageViews.
 */
package com.dalmerex.zongliao.adapter.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * One page of a picture panel: a grid of images, each row the given height (dp).
 */
abstract class ImageGridAdapter<T> extends BaseAdapter {

	private Context mContext;
	private T[] mItems;
	private int mHeightDp;

	ImageGridAdapter(Context context, T[] items, int heightDp) {
		mContext = context;
		mItems = items;
		mHeightDp = heightDp;
	}

	/**
	 * Maps one item to the drawable resource its cell shows; getView calls it for every bind.
	 */
	abstract int resourceId(T item);

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public T getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		// Items have no ids of their own, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell arrives as convertView; it is only created and sized when there is none.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(mContext);
			// Converts dp to pixels and truncates: 40 dp at density 1.5 gives 60 px, and 70 dp at
			// density 2.0 gives 140 px.
			int size = (int) (mHeightDp * mContext.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		// Set on every call, including for recycled cells, because a reused view still shows its
		// previous item.
		image.setImageResource(resourceId(mItems[position]));
		return image;
	}
}
