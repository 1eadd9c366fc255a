/*
 * Supplies a list of TribalEntity items to a list view, one row per entity showing its title,
 * picture and selected state. getView inflates the row layout only when no recycled row is given.
 * It caches the row's views in a TribalEntityViewHolder stored as the view's tag, so reused rows
 * only rebind data. addData appends to the held list and setData swaps in another; both call
 * notifyDataSetChanged so the list redraws.
 */
package com.dalmerex.zongliao.activity.movement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.tribe.TribalEntity;

import java.util.ArrayList;

/**
 * 选择部落的适配器
 *
 */
public class ChooseTribalAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Held by reference, so addData grows the very list object the caller passed in.
	 */
	private ArrayList<TribalEntity> TribalEntitys;

	public ChooseTribalAdapter(Context _Context, ArrayList<TribalEntity> _ArrayList) {
		this.mInflater = LayoutInflater.from(_Context);
		this.TribalEntitys = _ArrayList;
	}

	public void addData(ArrayList<TribalEntity> _ArrayList) {
		// A null argument makes addAll throw NullPointerException.
		this.TribalEntitys.addAll(_ArrayList);
		notifyDataSetChanged();
	}

	public void setData(ArrayList<TribalEntity> _ArrayList) {
		this.TribalEntitys = _ArrayList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return TribalEntitys.size();
	}

	@Override
	public Object getItem(int arg0) {
		return TribalEntitys.get(arg0);
	}

	@Override
	public long getItemId(int positon) {
		// The position doubles as the id, so ids refer to places in the list, not to particular
		// entities.
		return positon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		TribalEntityViewHolder holder;
		TribalEntity mTribalEntity = TribalEntitys.get(position);
		// A null convertView means no row is available to reuse, so this is the only place a row
		// is inflated and tagged.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pick_talk_item, null);
			holder = new TribalEntityViewHolder();
			holder.image = (MaskImageView) convertView.findViewById(R.id.talk_image);
			holder.selectedMark = (ImageView) convertView.findViewById(R.id.talk_selected_mark);
			holder.textView = (TextView) convertView.findViewById(R.id.talk_name);
			convertView.setTag(holder);
			
			
		} else {
			holder = (TribalEntityViewHolder) convertView.getTag();
		}
		holder.textView.setText(mTribalEntity.getTitle());
		holder.image.SetUrl(mTribalEntity.getPic());
		// The mark follows the entity's isSelected field, so changing the field and calling
		// notifyDataSetChanged updates the row.
		holder.selectedMark.setSelected(mTribalEntity.isSelected);
		return convertView;
	}

	private class TribalEntityViewHolder {
		
		private MaskImageView image;
		
		private ImageView selectedMark;

		private TextView textView;
	}
}
