/*
 * BaseAdapter that shows PaymentRecordEntity items, one row per entry, with a date text and a
 * money text. Rows reuse recycled views through a view holder stored in each view's tag.
 */
package com.dalmerex.zongliao.activity.tribe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmerex.zongliao.R;

import java.util.ArrayList;

public class TribalPaymentRecordAdapter extends BaseAdapter 
{
	private LayoutInflater mInflater;
	private ArrayList<PaymentRecordEntity> mArrayList=new ArrayList<PaymentRecordEntity>();
	
	public TribalPaymentRecordAdapter(Context context,ArrayList<PaymentRecordEntity> mArrayList) 
	{
		// Keeps the caller's list by reference, replacing the empty default; a null list would
		// make getCount throw.
		this.mArrayList=mArrayList;
		this.mInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() 
	{
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		PaymentRecordViewHolder holder;
		// The layout is inflated and its two TextViews are looked up only for new row views;
		// recycled views take the holder from their tag.
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.paymentrecord_list_item_layout, null);
			holder=new PaymentRecordViewHolder();
			
			holder.date=(TextView)convertView.findViewById(R.id.date_tv);
			holder.money=(TextView)convertView.findViewById(R.id.money_tv);
			convertView.setTag(holder);
		}else{
			holder=(PaymentRecordViewHolder)convertView.getTag();
		}
		holder.date.setText(mArrayList.get(position).getDate());
		holder.money.setText(mArrayList.get(position).getMoney());
		return convertView;
	}
	
	private class PaymentRecordViewHolder{
		private TextView date;
		private TextView money;
	}
}
