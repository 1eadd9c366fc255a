/*
 * Adapts a list of Movement entries to ListView rows, showing each activity's title, picture and
 * registration end date. The list is held by reference. setData swaps it and addData appends to
 * it, and each then calls notifyDataSetChanged to redraw. getView recycles rows through a view
 * holder kept in each row's tag.
 */
package com.dalmerex.zongliao.activity.tribe.movement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.entities.Movement;

import java.util.ArrayList;

public class TribalMovementAdapter extends BaseAdapter {
	private ArrayList<Movement> mArrayList = new ArrayList<Movement>();
	private LayoutInflater mInflater;

	public TribalMovementAdapter(Context context, ArrayList<Movement> list) {
		// The caller's list is kept, not copied, so both sides see the same entries. It must not
		// be null, because getCount and addData use it directly.
		this.mArrayList = list;
		mInflater = LayoutInflater.from(context);
	}

	public void addData(ArrayList<Movement> list) {
		mArrayList.addAll(list);
		notifyDataSetChanged();
	}

	public void setData(ArrayList<Movement> list) {
		this.mArrayList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids follow list order, not the activity.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		final Movement movement = mArrayList.get(position);
		TribalViewHolder holder = null;
		// A null view means a new row: it is inflated once, its child views are cached in a
		// holder, and the holder is stored as the tag. A recycled view reuses that holder instead
		// of repeating the findViewById lookups.
		if (view == null) {
			holder = new TribalViewHolder();
			view = mInflater.inflate(R.layout.item_tribal_customer_layout,
					null);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.date = (TextView) view.findViewById(R.id.date);
			holder.status_iv = (ImageView) view.findViewById(R.id.status_iv);
			holder.imageView = (MaskImageView) view
					.findViewById(R.id.tribal_detail_iv);

			view.setTag(holder);
		} else {
			holder = (TribalViewHolder) view.getTag();
		}
		// Text and picture are set on every call so that a recycled row never keeps the previous
		// entry's values.
		holder.name.setText(movement.title);
		holder.imageView.SetUrl(movement.pic_url_o);
		holder.date.setText(movement.registration_end);
		return view;
	}

	private class TribalViewHolder {
		private TextView name;
		private TextView date;
		private MaskImageView imageView;
		private ImageView status_iv;
	}
}
