/*
 * Renders nearby tribes as list rows with a picture, title, content text and distance, reusing
 * recycled rows through a holder stored in each row's tag. The list given at construction is kept
 * by reference, and addData appends later pages into that same list before asking the list view to
 * redraw.
 */
package com.dalmerex.zongliao.activity.tribe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;

import java.util.ArrayList;

public class TribeNearbyAdapter extends BaseAdapter {
	private ArrayList<TribalEntity> mArrayList = new ArrayList<TribalEntity>();
	private LayoutInflater mInflater;

	public TribeNearbyAdapter(Context context, ArrayList<TribalEntity> mList) {
		mArrayList = mList;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Because the list is held by reference, appending here also grows the list object that was
	 * passed in at construction.
	 */
	public void addData(ArrayList<TribalEntity> arrayList) {
		mArrayList.addAll(arrayList);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TribalEntity mTribalEntity = null;
		TribalViewHolder mViewHolder = null;
		mTribalEntity = mArrayList.get(position);
		if (convertView == null) {
			mViewHolder = new TribalViewHolder();
			convertView = mInflater.inflate(
					R.layout.tribe_nearby_list_item_layout, null);
			mViewHolder.name = (TextView) convertView
					.findViewById(R.id.tribal_title);
			mViewHolder.content = (TextView) convertView
					.findViewById(R.id.tribal_content);
			mViewHolder.distance = (TextView) convertView
					.findViewById(R.id.distance_tv);
			
			mViewHolder.imageView = (MaskImageView) convertView.findViewById(R.id.tribal_iv);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (TribalViewHolder) convertView.getTag();
		}
		// The distance is converted to an int, divided by 1000 as a double and shown with a km
		// suffix, so 2500 shows as 2.5km and 1000 as 1.0km.
		int lDistance = Integer.valueOf(mTribalEntity.getDistance());
		double mDistance = (double)lDistance /1000;
		mViewHolder.name.setText(mTribalEntity.getTitle());
		mViewHolder.content.setText(mTribalEntity.getContent());
		mViewHolder.distance.setText(mDistance+"km");
		
		mViewHolder.imageView.SetUrl(mTribalEntity.getPic());

		return convertView;
	}

	private class TribalViewHolder {
		private MaskImageView  imageView;
		private TextView name, content ,distance;
	}
}
