/*
 * Binds a list of RadarEntity items to grid cells, each showing a small avatar looked up by the
 * entity's id together with the entity's name. The activity hands in the list for page 1 and
 * appends later pages, and cells are reused through a holder kept in each view's tag.
 */
package com.dalmerex.zongliao.activity.radar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;

import java.util.ArrayList;

public class RadarFriendsAdapter extends BaseAdapter {
	/**
	 * Holds the list given by the caller, not a copy, so addData grows that same list.
	 */
	private ArrayList<RadarEntity> mArrayList = new ArrayList<RadarEntity>();
	private LayoutInflater mInflater = null;
	
	public RadarFriendsAdapter(Context _Context, ArrayList<RadarEntity> _ArrayList) {
		this.mArrayList = _ArrayList;
		this.mInflater = LayoutInflater.from(_Context);
	}
	
	public void setData(ArrayList<RadarEntity> _ArrayList) {
		this.mArrayList = _ArrayList;
		this.notifyDataSetChanged();
	}
	
	public void addData(ArrayList<RadarEntity> _ArrayList) {
		this.mArrayList.addAll(_ArrayList);
		this.notifyDataSetChanged();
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
		// The id is just the position, for example 0 for the first cell.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RadarEntity _Entity = mArrayList.get(position);
		RadarViewHolder mViewHolder;
		// A new cell is inflated only when no recycled one is given; its views are found once and
		// kept in the tag, and reused cells read them back from there.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.radarfriends_item_layout, null);
			mViewHolder = new RadarViewHolder();
			mViewHolder.mAngleImageView = (MaskImageView)convertView.findViewById(R.id.radar_iv);
			mViewHolder.name = (TextView)convertView.findViewById(R.id.radar_name);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (RadarViewHolder)convertView.getTag();
		}
		mViewHolder.mAngleImageView.SetUrl(ZLUtils.getAvatarUrl(ModuleType.PERSONAL, _Entity.getId()+"", ImageType.IAMGE_SMALL, ""));
		mViewHolder.name.setText(_Entity.getName());
		return convertView;
	}
	
	private class RadarViewHolder{
		private MaskImageView mAngleImageView;
		private TextView name;
	}
}
