/*
 * Shows a member list in which each FriendEntity row has an avatar, a name and an optional school
 * line. addData appends to the current list in place and setData replaces it; both notify so rows
 * redraw.
 */
package com.dalmerex.zongliao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;

import java.util.ArrayList;

public class TribalMemberListAdatper extends BaseAdapter{

	
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<FriendEntity> list;
	public TribalMemberListAdatper(Context context, ArrayList<FriendEntity> _list) {
		this.mContext=context;
		this.mInflater=LayoutInflater.from(context);
		this.list=_list;
		
	}
	
	/**
	 * Appends into the list given at construction or by setData, so whoever holds that list sees
	 * the additions; a null list throws here.
	 */
	public void addData(ArrayList<FriendEntity> _list){
		this.list.addAll(_list);
		notifyDataSetChanged();
	}
	public void setData(ArrayList<FriendEntity> _list){
		this.list = _list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendEntity user=list.get(position);
		UserViewHodler holder;
		if (convertView == null) {
			holder = new UserViewHodler();

			convertView = mInflater.inflate(R.layout.tribal_meber_list_item_layout,
					null);
			holder.avatar = (MaskImageView) convertView
					.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.user_name);
			holder.rank_title_tv = (TextView) convertView.findViewById(R.id.rank_title_tv);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHodler) convertView.getTag();
		}
		// The default avatar is set before the URL, so a recycled row never keeps the previous
		// member's picture.
		holder.avatar.SetSrc(R.drawable.default_avatar);
		// custId is parsed as a number, so "010000" also gets the fixed label, and a non-numeric
		// custId throws NumberFormatException.
		if(10000==Long.valueOf(user.custId)){
			holder.name.setText("总聊小助手");
		}else{
			holder.name.setText(user.custName);
		}
		
		// The school line is hidden with GONE when schoolName is null or empty, so rows without
		// one take no space for it.
		if(!TextUtils.isEmpty(user.schoolName)){
			holder.rank_title_tv.setText(user.schoolName);
			holder.rank_title_tv.setVisibility(View.VISIBLE);
		}else{
			holder.rank_title_tv.setVisibility(View.GONE);
		}
		
		holder.avatar.SetUrl(ZLUtils.getAvatarUrl(ModuleType.PERSONAL, user.custId,
				ImageType.IAMGE_SMALL, ""));
		return convertView;
	
	}
		/**
		 * Holds the avatar, name and school views found once when the row is inflated.
		 */
		class UserViewHodler {
			private MaskImageView avatar;
			private  TextView name;
			private TextView rank_title_tv;
		}

	}
