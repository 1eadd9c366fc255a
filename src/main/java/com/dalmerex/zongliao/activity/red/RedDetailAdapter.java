/*
 * Adapter for the claim records of one red envelope, one row per RedEnvelopRecordsEntity with
 * name, time, amount and avatar. Rows are reused through a holder kept in the view's tag. A badge
 * marks each record whose isbest is 1.
 */
package com.dalmerex.zongliao.activity.red;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.utilities.ZLUtils;

import java.util.ArrayList;

public class RedDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater=null;
	private ArrayList<RedEnvelopRecordsEntity> entities=new ArrayList<RedEnvelopRecordsEntity>();
	public RedDetailAdapter(Context _Context, ArrayList<RedEnvelopRecordsEntity> _entities) {
		// Kept by reference and never checked, so getCount calls size on whatever list the caller
		// passed.
		entities=_entities;
		inflater=LayoutInflater.from(_Context);
	}
	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RedEnvelopRecordsEntity redEntity=entities.get(position);
		RedDetailViewHodler hodler=null;
		if(convertView==null){
			hodler=new RedDetailViewHodler();
			convertView=inflater.inflate(R.layout.item_red_record_layout, null);
			hodler.name=(TextView) convertView.findViewById(R.id.name_tv);
			hodler.date=(TextView) convertView.findViewById(R.id.date_tv);
			hodler.money=(TextView) convertView.findViewById(R.id.money_tv);
			hodler.imageView=(MaskImageView) convertView.findViewById(R.id.avatar);
			hodler.is_bast=(TextView) convertView.findViewById(R.id.is_bast);
			convertView.setTag(hodler);
		}
		else
			hodler=(RedDetailViewHodler) convertView.getTag();
		hodler.name.setText(redEntity.cust_name);
		hodler.date.setText(redEntity.create_time);
		// The amount string gets the yuan suffix, so "1.50" shows as "1.50元".
		hodler.money.setText(redEntity.money+"元");
		hodler.imageView.SetUrl(ZLUtils.getAvatarUrl(4, redEntity.cust_id, "l4", ""));
		// Visibility is set in both branches because a recycled row may still show the badge from
		// an earlier record; any value other than 1 hides it.
		if(redEntity.isbest==1){
			hodler.is_bast.setVisibility(View.VISIBLE);
		}else{
			hodler.is_bast.setVisibility(View.GONE);
		}
		return convertView;
	}
	private class RedDetailViewHodler{
		private MaskImageView imageView;
		private TextView name;
		private TextView date;
		private TextView money;
		private TextView is_bast;
	}

}
