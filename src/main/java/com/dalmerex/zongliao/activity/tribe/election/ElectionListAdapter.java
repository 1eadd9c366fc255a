/*
 * Adapts the election list to rows inflated from movement_notice_item_layout, each showing creator
 * name, election name and add time. It keeps the list it is given as is: setData swaps the
 * reference, and addData appends to it in place; both then notify the list. A view holder kept in
 * each row's tag saves repeated view lookups.
 */
package com.dalmerex.zongliao.activity.tribe.election;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmerex.zongliao.R;

import java.util.ArrayList;

public class ElectionListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The caller's list object itself, so addData also grows the list passed to the constructor or
	 * setData.
	 */
	ArrayList<ElectionEntity> mArrayList;

	public ElectionListAdapter(ArrayList<ElectionEntity> arrayList, Context context) {
		mArrayList = arrayList;
		mInflater = LayoutInflater.from(context);
	}
	
	public void addData(ArrayList<ElectionEntity> arrayList) {
		mArrayList.addAll(arrayList);
		notifyDataSetChanged();
	}
	
	public void setData(ArrayList<ElectionEntity> arrayList) {
		mArrayList = arrayList;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mArrayList.size();
	}

	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	public long getItemId(int position) {
		// A row's id is simply its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ElectionEntity entity = (ElectionEntity) mArrayList.get(position);
		
		NoticeViewHolder holder;
		// Views are inflated and looked up only when no recycled view is given; recycled rows
		// reuse the holder from their tag.
		if (convertView == null) {
			holder = new NoticeViewHolder();
			convertView = mInflater.inflate(R.layout.movement_notice_item_layout, null);
			
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			holder.date = (TextView) convertView.findViewById(R.id.date_tv);
			holder.authName = (TextView) convertView.findViewById(R.id.auth_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (NoticeViewHolder) convertView.getTag();
		}
		
		holder.authName.setText(entity.cust_name);
		holder.title.setText(entity.election_name);
		holder.date.setText(entity.add_time);
		return convertView;
	}
	
	private class NoticeViewHolder{
		private TextView authName;
		private TextView title;
		private TextView date;
	}
}
