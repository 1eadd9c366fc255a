/*
 * Binds a list of FeeEntity records to rows that show the customer name, the amount prefixed with
 * ¥, and the avatar. The constructor stores the list it is given, so addData appends to the
 * caller's list while setData swaps in a new one; both then call notifyDataSetChanged. Rows are
 * recycled through a holder kept in each view's tag.
 */
package com.dalmerex.zongliao.activity.tribe.fee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;

import java.util.ArrayList;

public class FeeListAdapter extends BaseAdapter {
	ArrayList<FeeEntity> mArrayList;
	private LayoutInflater mInflater;

	public FeeListAdapter(ArrayList<FeeEntity> list,
			Context context) {
		mArrayList = list;
		mInflater = LayoutInflater.from(context);
	}

	
	public void addData(ArrayList<FeeEntity> list)
	{
		this.mArrayList.addAll(list);
		notifyDataSetChanged();
	}
	
	public void setData(ArrayList<FeeEntity> list)
	{
		this.mArrayList =list;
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

		// The position doubles as the id, so ids change after setData or a reorder.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FeeEntity mEntity = mArrayList.get(position);

		NoticeViewHolder holder = null;
		// A row is inflated only when there is no view to recycle; otherwise the holder in the tag
		// spares the findViewById lookups.
		if (convertView == null) {
			holder = new NoticeViewHolder();

			convertView = mInflater.inflate(
					R.layout.item_fee_layout, null);

			holder.name_tv = (TextView) convertView
					.findViewById(R.id.name_tv);

			holder.moeny_tv = (TextView) convertView
					.findViewById(R.id.money_tv);

			holder.avatar = (MaskImageView) convertView
					.findViewById(R.id.avatar);

			convertView.setTag(holder);
		} else {
			holder = (NoticeViewHolder) convertView.getTag();
		}
		
		
		holder.name_tv.setText(mEntity.cust_name);
		holder.moeny_tv.setText("¥"+mEntity.pay_money);
		// The URL is set on every bind, so a recycled row shows the current record's avatar.
		holder.avatar.SetUrl(mEntity.avatar);
		return convertView;
	}


	private class NoticeViewHolder {
		private TextView name_tv;
		private TextView moeny_tv;
		private MaskImageView avatar;
	}
}
