/*
 * Shows friends as rows of avatar and name from a list of FriendEntity. addData appends to the
 * current list in place and setData replaces it; both call notifyDataSetChanged so the list
 * redraws.
 */
package com.dalmerex.zongliao.adapter;

import android.content.Context;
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

public class UserListAdatper extends BaseAdapter{

	
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<FriendEntity> list;
	public UserListAdatper(Context context, ArrayList<FriendEntity> _list) {
		this.mContext=context;
		this.mInflater=LayoutInflater.from(context);
		this.list=_list;
		
	}
	
	/**
	 * Adds to the very list object the adapter holds, so the caller's list grows too; a null list
	 * throws here.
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
		// A null list, as setData may store, yields zero rows.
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

			convertView = mInflater.inflate(R.layout.user_list_item_layout,
					null);
			holder.avatar = (MaskImageView) convertView
					.findViewById(R.id.user_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.user_name);			
			convertView.setTag(holder);
		} else {
			holder = (UserViewHodler) convertView.getTag();
		}
		// Resetting to the default avatar first keeps a recycled row from showing the previous
		// friend's picture.
		holder.avatar.SetSrc(R.drawable.default_avatar);
		// custId is parsed as a long, so "010000" also matches the fixed label and a non-numeric
		// custId throws NumberFormatException.
		if(10000==Long.valueOf(user.custId)){
			holder.name.setText("总聊小助手");
		}else{
			holder.name.setText(user.custName);
		}
		
		
		// The URL is rebuilt from custId with the small image type and an empty last argument on
		// every bind.
		holder.avatar.SetUrl(ZLUtils.getAvatarUrl(ModuleType.PERSONAL, user.custId,
				ImageType.IAMGE_SMALL, ""));
		return convertView;
	
	}
		class UserViewHodler {
			private MaskImageView avatar;
			private  TextView name;
		}

	}
