/*
 * Feeds a ListView with SelectedFriendEntity rows, each showing an avatar, a name, and a selected
 * or not-selected icon taken from the entity's isSelected flag. Callers replace the list with
 * setData, or flip and query one person by custId with setSelectUser and isSelected. Both setData
 * and setSelectUser call notifyDataSetChanged so visible rows redraw.
 */
package com.dalmerex.zongliao.activity.tribe.election;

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

public class CandateAdapter extends BaseAdapter{

	private ArrayList<SelectedFriendEntity> list;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public CandateAdapter(Context _mContext,ArrayList<SelectedFriendEntity> _list)
	{
		mInflater = LayoutInflater.from(_mContext);
		list = _list;
		mContext = _mContext;
	}
	
	public void setData(ArrayList<SelectedFriendEntity> _list)
	{
		list = _list;
		notifyDataSetChanged();
	}
	
	/**
	 * Only the first entry whose friend.custId matches is changed; with no match nothing changes
	 * but the list still refreshes.
	 */
	public void setSelectUser(String custId,boolean is_selected)
	{
		for(int i=0;i<list.size();i++)
		{
			if(list.get(i).friend.custId.equals(custId))
			{
				list.get(i).isSelected = is_selected;
				break;
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns the flag of the first matching entry, or false when no entry has that custId.
	 */
	public boolean isSelected(String custId)
	{
		boolean isSelected = false;
		for(int i=0;i<list.size();i++)
		{
			if(list.get(i).friend.custId.equals(custId))
			{
				return list.get(i).isSelected;
			}
		}
		return isSelected;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the view asks for no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return list == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectedFriendEntity entity = list.get(position);
		PickFriendsViewHolder holder = null;
		// Rows are reused: a new view and holder are made only when convertView is null, otherwise
		// the holder saved in the tag is used, so every field below must be set on each call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_candidate_layout, null);
			holder = new PickFriendsViewHolder();
			holder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
			holder.seleced_friend_iv = (ImageView) convertView.findViewById(R.id.selected_iv);
			holder.name = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		}
		else{
			holder = (PickFriendsViewHolder) convertView.getTag();
		}
		
		// The id "10000" is shown with a fixed name instead of its custName.
		if(entity.friend.custId.equals("10000")){
			holder.name.setText("总聊小助手");
		}else{
			holder.name.setText(entity.friend.custName);
		}
		
		holder.avatar.SetUrl(ZLUtils.getAvatarUrl(ModuleType.PERSONAL, entity.friend.custId,ImageType.IAMGE_SMALL, ""));
		
		// The icon is set in both branches so a reused row never keeps the previous entity's
		// state.
		if(entity.isSelected)
		{
			holder.seleced_friend_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selected_user));
		}else
		{
			holder.seleced_friend_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.not_selected_user));
		}
		
		return convertView;
	}
	
	private class PickFriendsViewHolder
	{
		private MaskImageView avatar;
		private ImageView seleced_friend_iv;
		private TextView name;
	}
}
