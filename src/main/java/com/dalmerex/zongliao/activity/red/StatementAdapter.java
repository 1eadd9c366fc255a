/*
 * Adapts a list of RedEntity records to rows showing the packet's creator, its amount in yuan and
 * its date. The list passed to the constructor is kept by reference, and addData appends to that
 * same list and refreshes the view.
 */
package com.dalmerex.zongliao.activity.red;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmerex.zongliao.R;

import java.util.ArrayList;

public class StatementAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<RedEntity> arrayList = new ArrayList<RedEntity>();

	public StatementAdapter(Context context, ArrayList<RedEntity> arrayList) {
		mInflater = LayoutInflater.from(context);
		this.arrayList = arrayList;
	}

	/**
	 * Appends in place and notifies the list view to redraw; a null argument makes addAll throw.
	 */
	public void addData(ArrayList<RedEntity> data) {
		arrayList.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RedViewHolder holder = null;
		// Rows are recycled: a row is inflated and its three TextViews cached in a holder tag only
		// when convertView is null.
		if (convertView == null) {
			holder = new RedViewHolder();
			convertView = mInflater.inflate(R.layout.item_statement_layout, null);
			holder.moneyTv = (TextView) convertView.findViewById(R.id.red_money_tv);
			holder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.money_tv);
			convertView.setTag(holder);
		} else {
			holder = (RedViewHolder) convertView.getTag();
		}
		RedEntity e = arrayList.get(position);
		// The title is the creator's name followed by "的红包" (red packet of), and the amount gets
		// the "元" suffix.
		holder.titleTv.setText(e.create_cust_name + "的红包");
		holder.moneyTv.setText(e.money + "元");
		holder.dateTv.setText(e.datetime);

		return convertView;
	}

	private class RedViewHolder {
		private TextView moneyTv, dateTv, titleTv;
	}

}
