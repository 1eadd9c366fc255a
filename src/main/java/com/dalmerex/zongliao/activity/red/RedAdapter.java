/*
 * Turns RedEntity records into rows for the received or sent list. It reuses row views through a
 * holder kept in each view's tag. The type given at construction decides the second text: the
 * sender's name when it is 1, otherwise the kind of envelope.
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

public class RedAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<RedEntity> arrayList=new ArrayList<RedEntity>();
	private int type;
	public RedAdapter(Context _Context,ArrayList<RedEntity> _ArrayList, int _type){
		mInflater=LayoutInflater.from(_Context);
		// Keeps the caller's list itself, so addData below appends into that same list.
		arrayList=_ArrayList;
		type=_type;
	}
	public void addData(ArrayList<RedEntity> _ArrayList){
		// Appends, then notifies so the ListView redraws with the extra rows.
		arrayList.addAll(_ArrayList);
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
		RedEntity redEntity=arrayList.get(position);
		RedViewHolder holder;
		if(convertView==null){
			holder=new RedViewHolder();
			convertView=mInflater.inflate(R.layout.item_red_layout, null);
			holder.moneyTv=(TextView) convertView.findViewById(R.id.red_money_tv);
			holder.typeTv=(TextView) convertView.findViewById(R.id.red_type_tv);
			holder.dateTv=(TextView) convertView.findViewById(R.id.red_date_tv);
			holder.overTv=(TextView) convertView.findViewById(R.id.red_over_tv);
			convertView.setTag(holder);
		}
		else
			holder=(RedViewHolder)convertView.getTag();
		holder.moneyTv.setText(redEntity.money+"元");
		// Every branch sets typeTv, which matters because a recycled row would otherwise keep text
		// from an earlier record.
		if(type==1)
			holder.typeTv.setText(redEntity.create_cust_name);
		else
			if(redEntity.red_envelop_type==1)
				holder.typeTv.setText("普通红包");
			else
				holder.typeTv.setText("拼手气红包");
		holder.dateTv.setText(redEntity.datetime);
		// Remaining over total: remaincount 3 and count 10 show "3/10".
		holder.overTv.setText(redEntity.remaincount+"/"+redEntity.count);
		return convertView;
	}
	
	private class RedViewHolder{
		private TextView moneyTv;//金额
		private TextView typeTv;//类型
		private TextView dateTv;//时间
		private TextView overTv;//余红包
	}

}
