/*
 * Backs the title list by showing each TitleEntity's title in one TextView per row. Row views are
 * reused through a holder stored as the view's tag.
 */
package com.dalmerex.zongliao.activity.tribe.title;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmerex.zongliao.R;

import java.util.ArrayList;

public class TitleListAdapter extends BaseAdapter {

	ArrayList<TitleEntity> mArrayList;
	private LayoutInflater mInflater;

	public TitleListAdapter(ArrayList<TitleEntity> _ArrayList, Context _Context) {
		// Keeps the caller's list itself, so addData appends into that same list object.
		mArrayList = _ArrayList;
		mInflater = LayoutInflater.from(_Context);
	}

	public void addData(ArrayList<TitleEntity> _ArrayList) {
		mArrayList.addAll(_ArrayList);
		notifyDataSetChanged();
	}

	public void setData(ArrayList<TitleEntity> _ArrayList) {
		mArrayList = _ArrayList;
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
		// Ids are just positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TitleEntity data = mArrayList.get(position);
		NoticeViewHolder viewHolder;
		// A fresh row is inflated and its TextView looked up once. Recycled rows reuse the holder
		// from the tag instead.
		if (convertView == null) {
			viewHolder = new NoticeViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_tribal_title_layout, null);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.title_name_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NoticeViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(data.title);
		return convertView;
	}

	private class NoticeViewHolder {
		private TextView title;
	}
}
