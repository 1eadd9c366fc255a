/*
 * List adapter with one row per TribalEntity showing its content, title and picture; inflated rows
 * are reused through a view holder stored in each row's tag.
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

public class TribalManagementAdapter extends BaseAdapter {
	ArrayList<TribalEntity> mArrayList;
	private LayoutInflater mInflater;
	
	/**
	 * The caller's list is kept by reference, not copied, so it must not be null (getCount calls
	 * size on it), and notifyDataSetChanged is needed after the caller changes it.
	 */
	public TribalManagementAdapter(ArrayList<TribalEntity> _ArrayList,Context _Context) {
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
		// Ids are plain positions, so they do not stay the same when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TribalEntity tribalEntity = mArrayList.get(position);
		NoticeViewHolder viewHolder = null;
		// A new row inflates the layout and caches its four child views, while a recycled row
		// reuses them; every field is set again below, so nothing from the row's previous item
		// remains.
		if (convertView == null) {
			viewHolder = new NoticeViewHolder();
			convertView = mInflater.inflate(R.layout.tribal_management_item_layout, null);
			viewHolder.title = (TextView)convertView.findViewById(R.id.title_tv);
			viewHolder.intro = (TextView)convertView.findViewById(R.id.intro_tv); 
			viewHolder.count = (TextView)convertView.findViewById(R.id.count_tv); 
			viewHolder.tribal_iv = (MaskImageView)convertView.findViewById(R.id.tribal_iv);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NoticeViewHolder)convertView.getTag();
		}
		viewHolder.intro.setText(tribalEntity.getContent());
		viewHolder.title.setText(tribalEntity.getTitle());
		viewHolder.count.setText("12/100");
		viewHolder.tribal_iv.SetUrl(tribalEntity.getPic());
		return convertView;
	}
	
	private class NoticeViewHolder {
		private TextView title,intro,count;
		private MaskImageView tribal_iv;
	}
}
