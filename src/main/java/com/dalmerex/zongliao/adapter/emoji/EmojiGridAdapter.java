package com.dalmerex.zongliao.adapter.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalmerex.zongliao.utilities.emoji.Emoji;

/**
 * One page of the emoji panel: a grid of emoji images.
 */
public class EmojiGridAdapter extends BaseAdapter {

	private Context mContext;
	private Emoji[] mEmojis;

	public EmojiGridAdapter(Context context, Emoji[] emojis) {
		mContext = context;
		mEmojis = emojis;
	}

	@Override
	public int getCount() {
		return mEmojis.length;
	}

	@Override
	public Emoji getItem(int position) {
		return mEmojis[position];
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
			int size = (int) (40 * mContext.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		image.setImageResource(mEmojis[position].resourceId);
		return image;
	}
}
