package com.dalmerex.zongliao.adapter.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalmerex.zongliao.utilities.emoji.YutumeiGif;

/**
 * One page of the built-in GIF panel: a grid of GIF previews.
 */
public class YutumeiGridAdapter extends BaseAdapter {

	private Context mContext;
	private YutumeiGif[] mGifs;

	public YutumeiGridAdapter(Context context, YutumeiGif[] gifs) {
		mContext = context;
		mGifs = gifs;
	}

	@Override
	public int getCount() {
		return mGifs.length;
	}

	@Override
	public YutumeiGif getItem(int position) {
		return mGifs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(mContext);
			int size = (int) (70 * mContext.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		image.setImageResource(mGifs[position].resourceId);
		return image;
	}
}
