/*
 * Backs a friend-picker list with one row per SelectedFriendEntity, showing avatar, name and a
 * selected or not-selected mark. Callers change and query selection by custId, which edits the
 * entity objects in the current list in place, so whoever holds that list sees the same isSelected
 * flags. setData replaces the whole list, and each change ends in notifyDataSetChanged so getView
 * redraws the marks.
 */
package com.dalmerex.zongliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.entities.SelectedFriendEntity;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;

import java.util.ArrayList;

public class PickFriendsAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private ArrayList<SelectedFriendEntity> list;
	private Context mContext;
	public PickFriendsAdapter(Context _mContext,ArrayList<SelectedFriendEntity> _list){
		this.mInflater = LayoutInflater.from(_mContext);
		this.list = _list;
		this.mContext = _mContext;
	}
	
	public void setData(ArrayList<SelectedFriendEntity> _list){
		this.list = _list;
		notifyDataSetChanged();
	}
	
	/**
	 * Only the first entry whose friend's custId matches is changed. An unknown custId changes
	 * nothing but still triggers a redraw.
	 */
	public void setSelectUser(String custId,boolean is_selected){
		for(int i=0;i<list.size();i++){
			if(list.get(i).friend.custId.equals(custId)){
				list.get(i).isSelected = is_selected;
				break;
			}
		}
		notifyDataSetChanged();
		
	}
	
	/**
	 * Returns the flag of the first matching entry, or false when no entry has that custId.
	 */
	public boolean isSelected(String custId){
		for(int i=0;i<list.size();i++){
			if(list.get(i).friend.custId.equals(custId))
				return list.get(i).isSelected;
		}
		return false;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is not asked for any position.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list==null?0:position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectedFriendEntity fEntity = list.get(position);
		PickFriendsViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pick_friends_list_item_layout,null);
			holder = new PickFriendsViewHolder();
			holder.avatar = (MaskImageView) convertView.findViewById(R.id.friend_avatar_iv);
			holder.seleced_friend_iv = (ImageView) convertView.findViewById(R.id.selected_friend_iv);
			holder.name = (TextView) convertView.findViewById(R.id.friend_name_tv);
			convertView.setTag(holder);
		} else
			holder = (PickFriendsViewHolder) convertView.getTag();

		// Resets the avatar background to the default drawable before the URL is set, because a
		// recycled row still carries the previous friend's image.
		holder.avatar.setBackgroundDrawable(
				mContext.getResources().getDrawable(R.drawable.default_avatar));
		
		// A custId of "10000" is shown with a fixed label instead of custName.
		if(fEntity.friend.custId.equals("10000"))
			holder.name.setText("总聊小助手");
		else
			holder.name.setText(fEntity.friend.custName);
		holder.avatar.SetUrl(ZLUtils
				.getAvatarUrl(ModuleType.PERSONAL,fEntity.friend.custId,
						ImageType.IAMGE_SMALL, ""));	
		
		// Both branches set a drawable, so a recycled row never keeps the mark of the entity it
		// showed before.
		if(fEntity.isSelected)
			holder.seleced_friend_iv.setImageDrawable(
					mContext.getResources().getDrawable(R.drawable.selected_user));
		else
			holder.seleced_friend_iv.setImageDrawable(
					mContext.getResources().getDrawable(R.drawable.not_selected_user));
		
		
		return convertView;
	}
	
	/**
	 * Keeps the three child views on the row through setTag, so recycled rows skip findViewById.
	 */
	private class PickFriendsViewHolder{
		private MaskImageView avatar;
		private ImageView seleced_friend_iv;
		private TextView name;
	}
}
