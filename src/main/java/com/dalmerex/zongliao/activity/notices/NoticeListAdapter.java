/*
 * Backs the notice list. Each row shows the author, title and date of the NoticeEntity at its
 * position, and rows are reused through a view holder stored as the view's tag.
 */
package com.dalmerex.zongliao.activity.notices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.entities.NoticeEntity;

import java.util.ArrayList;

public class NoticeListAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, not copied.
	 */
	ArrayList<NoticeEntity> mArrayList;
	private LayoutInflater mInflater;

	public NoticeListAdapter(ArrayList<NoticeEntity> _ArrayList, Context _Context) {
		mArrayList = _ArrayList;
		mInflater = LayoutInflater.from(_Context);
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
		// The position doubles as the id; the entities' own ids are not used here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeEntity noticeEntity = mArrayList.get(position);
		NoticeViewHolder viewHolder;
		// A new row is inflated and its three text views are looked up once, then stored as the
		// tag. Recycled rows read the views back from the tag and only get new text.
		if (convertView == null) {
			viewHolder = new NoticeViewHolder();
			convertView = mInflater.inflate(R.layout.movement_notice_item_layout, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title_tv);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date_tv);
			viewHolder.authName = (TextView) convertView.findViewById(R.id.auth_name_tv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NoticeViewHolder) convertView.getTag();
		}
		viewHolder.authName.setText(noticeEntity.authName);
		viewHolder.title.setText(noticeEntity.title);
		viewHolder.date.setText(noticeEntity.date);
		return convertView;
	}

	private class NoticeViewHolder {
		private TextView title;
		private TextView authName;
		private TextView date;
	}

}
