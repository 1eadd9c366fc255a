/*
 * Backs a list view with Movement items. Each row shows the title, the picture, and either the
 * join time or a distance in kilometres, depending on the showDate flag chosen at construction.
 * Rows are inflated once and reused through a view holder kept in the view's tag. addData and
 * setData change the list and then notify the view to redraw.
 */
package com.dalmerex.zongliao.activity.movement;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.entities.Movement;

import java.util.ArrayList;

public class MovementAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	
	/**
	 * Holds the caller's list itself, so addData also grows the list the caller passed in.
	 */
	private ArrayList<Movement> movements;

	public MovementAdapter(Context context, ArrayList<Movement> movements,boolean showDate) {
		if (context != null) {
			this.mInflater = LayoutInflater.from(context);
		}
		this.movements=movements;
		this.showDate=showDate;
	}
	
	public void addData(ArrayList<Movement> movements){
		this.movements.addAll(movements);
		this.notifyDataSetChanged();
	}
	
	
	public void setData(ArrayList<Movement> movements){
		this.movements=movements;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return movements.size();
	}

	@Override
	public Object getItem(int position) {
		return movements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MovementViewHolder holder;
		Movement movement = movements.get(position);
		// A recycled row already carries its holder in the tag, so the findViewById lookups happen
		// only when a row is first inflated.
		if(convertView==null){
			convertView=this.mInflater.inflate(R.layout.movement_item_layout, null) ;
			holder =new MovementViewHolder();
			holder.title_tv=(TextView) convertView.findViewById(R.id.title_tv);
			holder.dis_tv=(TextView) convertView.findViewById(R.id.dis_tv);
			holder.iv=(MaskImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(holder);
		}else{
			holder = (MovementViewHolder) convertView.getTag();
		}
		holder.title_tv.setText(movement.title);
		if (showDate) {
			holder.dis_tv.setText(movement.join_time);
		}else {
			if (!TextUtils.isEmpty(movement.distance)) {
				// The distance is read as whole metres in a string: "1500" gives 1.5 and shows
				// "1.5km".
				long distance = Long.valueOf(movement.distance);
				double dis = distance/1000.0;
				holder.dis_tv.setText(new StringBuilder().append(dis).append("km"));
			} else {
				// Cleared on purpose, because a reused row could still show the previous item's
				// distance.
				holder.dis_tv.setText("");
			}
		}
		holder.iv.SetUrl(movement.pic_url_o);
		return convertView;
	}
	
	private class MovementViewHolder{
		private TextView title_tv;
		private TextView dis_tv;
		private MaskImageView iv;
	}
	/**
	 * Although it is declared last, this initializer runs before the constructor body, so the
	 * value passed to the constructor wins.
	 */
	private boolean showDate=false;

}
