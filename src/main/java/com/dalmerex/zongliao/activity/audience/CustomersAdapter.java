/*
 * Supplies one row per RadarEntity to the audience list, showing the person's name and a small
 * avatar loaded from a URL built from their id. The constructor keeps the list it is given rather
 * than copying it, and addData appends to that same list and then tells the view to redraw.
 */
package com.dalmerex.zongliao.activity.audience;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.radar.RadarEntity;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;

import java.util.ArrayList;

public class CustomersAdapter extends BaseAdapter {
	/**
	 * This initial list is replaced by whatever the constructor receives.
	 */
	private ArrayList<RadarEntity> arrayList = new ArrayList<RadarEntity>();
	private LayoutInflater inflater;

	public CustomersAdapter(Context ctx, ArrayList<RadarEntity> arrayList) {
			this.arrayList = arrayList;
		inflater = LayoutInflater.from(ctx);
	}

	public void addData(ArrayList<RadarEntity> arrayList) {
		this.arrayList.addAll(arrayList);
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
		// The row position serves as the id; the activity reads the entity through getItem
		// instead.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomersViewHolder holder = null;
		// A new row is inflated only when there is none to reuse; reused rows get their views back
		// from the holder in the tag.
		if (convertView == null) {
			holder = new CustomersViewHolder();
			convertView = inflater.inflate(R.layout.item_customer_layout, null);
			holder.angleImageView = (MaskImageView) convertView.findViewById(R.id.radar_iv);
			holder.name=(TextView) convertView.findViewById(R.id.radar_name);
			convertView.setTag(holder);
		} else {
			holder = (CustomersViewHolder) convertView.getTag();
		}
		holder.name.setText(arrayList.get(position).getName());
		// The avatar URL is derived from the person's id, so rows need no image field in
		// RadarEntity.
		holder.angleImageView.SetUrl(ZLUtils.getAvatarUrl(ModuleType.PERSONAL, arrayList.get(position).getId() + "", ImageType.IAMGE_SMALL, ""));
		
		return convertView;
	}

	private class CustomersViewHolder {
		private MaskImageView angleImageView;
		private TextView name;
	}

}
