/*
 * A ListView adapter over a list of tribes. Each row shows a tribe's title and picture, and row
 * views are reused. The list given to the constructor is held by reference, not copied, and
 * addData appends to that same list and then asks the list to redraw.
 */
package com.dalmerex.zongliao.activity.movement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.tribe.TribalEntity;

import java.util.ArrayList;

public class MovementPowerAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<TribalEntity> TribalEntitys;

	public MovementPowerAdapter(Context _Context,
			ArrayList<TribalEntity> _ArrayList) {
		mInflater = LayoutInflater.from(_Context);
		TribalEntitys = _ArrayList;

	}
	public void addData(ArrayList<TribalEntity> _ArrayList) {
		// Appends to the list passed to the constructor, so the caller's list grows as well.
		TribalEntitys.addAll(_ArrayList);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return TribalEntitys.size();
	}
	@Override
	public Object getItem(int position) {
		return TribalEntitys.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Item ids are list positions, not tribe ids.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TribalEntity mTribalEntity = TribalEntitys.get(position);
		TribalEntityViewHolder holder;
		// Views are looked up only when a row is first inflated. Recycled rows get their holder
		// back from the tag and only have their text and image reset.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_movement_power_layout, null);
			holder = new TribalEntityViewHolder();
			holder.title_tv = (TextView) convertView
					.findViewById(R.id.name_tv);
			holder.iv = (MaskImageView) convertView.findViewById(R.id.avatar);
			convertView.setTag(holder);
		} else {
			holder = (TribalEntityViewHolder) convertView.getTag();
		}
		holder.title_tv
				.setText(mTribalEntity.getTitle());
		// The image is set from the tribe's picture URL on every bind, so a recycled row never
		// keeps the previous tribe's picture.
		holder.iv.SetUrl(mTribalEntity.getPic());
		return convertView;
	}
	private class TribalEntityViewHolder {
		private TextView title_tv;
		private MaskImageView iv;
	}

}
