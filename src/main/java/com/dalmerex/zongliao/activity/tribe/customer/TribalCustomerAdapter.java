/*
 * Displays a read-only list of tribe members, binding name, avatar URL and registration date into
 * recycled rows. It keeps a reference to the caller's list: setData swaps that reference and
 * addData appends to the list the caller passed in, each followed by notifyDataSetChanged.
 */
package com.dalmerex.zongliao.activity.tribe.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;

import java.util.ArrayList;

public class TribalCustomerAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<CustomerEntity> mArrayList = new ArrayList<CustomerEntity>();

	public TribalCustomerAdapter(Context _Context, ArrayList<CustomerEntity> _ArrayList) {
		mArrayList = _ArrayList;
		mInflater = LayoutInflater.from(_Context);
	}

	public void addData(ArrayList<CustomerEntity> _ArrayList) {
		mArrayList.addAll(_ArrayList);
		notifyDataSetChanged();
	}

	public void setData(ArrayList<CustomerEntity> _ArrayList) {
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
		// The position doubles as the item id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerEntity customerEntity = mArrayList.get(position);
		TribalViewHolder holder = null;
		// A row view is inflated only when no recycled one is given, and the holder kept in its
		// tag spares repeated findViewById calls.
		if (convertView == null) {
			holder = new TribalViewHolder();
			convertView = mInflater.inflate(R.layout.item_tribal_customer_layout,
					null);
			holder.name = (TextView) convertView
					.findViewById(R.id.name);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.status_iv = (ImageView) convertView.findViewById(R.id.status_iv);
			holder.imageView = (MaskImageView) convertView
					.findViewById(R.id.tribal_detail_iv);
			convertView.setTag(holder);
		} else {
			holder = (TribalViewHolder) convertView.getTag();
		}

		holder.name.setText(customerEntity.cust_name);
		holder.imageView.SetUrl(customerEntity.avatar_l4);
		// Only register_date is shown here, whereas the apply adapter shows the register and last
		// login dates joined by a slash.
		holder.date.setText(customerEntity.register_date);
		return convertView;
	}

	private class TribalViewHolder {
		private TextView name;
		private TextView date;
		private ImageView status_iv;
		private MaskImageView imageView;
	}
}
