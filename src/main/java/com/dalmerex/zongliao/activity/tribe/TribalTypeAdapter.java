/*
 * Binds a list of tribe type entries to list rows, with each row showing only the entry's typeName
 * in one text view. The caller supplies the list at construction and can swap it later through
 * setData, which triggers a redraw. getView reuses recycled rows by keeping a holder with the
 * looked-up text view in each row's tag.
 */
package com.dalmerex.zongliao.activity.tribe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmerex.zongliao.R;

import java.util.ArrayList;

public class TribalTypeAdapter extends BaseAdapter {
	private ArrayList<TribalTypeEntity> mArrayList = new ArrayList<TribalTypeEntity>();
	private LayoutInflater mInflater = null;

	public TribalTypeAdapter(Context mContext,
			ArrayList<TribalTypeEntity> list) {
		mArrayList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Keeps the passed list by reference instead of copying it, so the adapter reads that same
	 * list object from then on.
	 */
	public void setData(ArrayList<TribalTypeEntity> list) {
		mArrayList = list;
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
		TribalTypeEntity mTribalTypeEntity = mArrayList.get(position);
		RadarViewHolder holder = null;
		// A row layout is inflated and its text view looked up only when no recycled row is
		// offered; recycled rows get their holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_tribal_type_layout,
					null);
			holder = new RadarViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (RadarViewHolder) convertView.getTag();
		}
		
		holder.name.setText(mTribalTypeEntity.typeName);

		return convertView;
	}

	private class RadarViewHolder {
		private TextView name;
	}

}
