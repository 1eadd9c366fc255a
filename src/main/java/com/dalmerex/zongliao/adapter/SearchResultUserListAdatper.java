/*
 * Shows user search results as rows of avatar and name, reusing inflated rows through a holder
 * kept in the row's tag. The list passed to the constructor is the only data source, and there is
 * no setter, so new results mean a new adapter or changes to that same list object.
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
import com.dalmerex.zongliao.entities.ZLUserEntity;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;

import java.util.ArrayList;

public class SearchResultUserListAdatper extends BaseAdapter{

	
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<ZLUserEntity> list;
	public SearchResultUserListAdatper(Context context, ArrayList<ZLUserEntity> _list) {
		this.mContext=context;
		this.mInflater=LayoutInflater.from(context);
		this.list=_list;
		
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked to read from it.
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
		ZLUserEntity user=list.get(position);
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
		// The avatar URL is rebuilt from cust_id on every bind, with the small image type and an
		// empty last argument. Unlike the friend adapters, no default image is set first.
		holder.avatar.SetUrl(ZLUtils.getAvatarUrl(ModuleType.PERSONAL, user.cust_id,
				ImageType.IAMGE_SMALL, ""));
		holder.name.setText(user.cust_name);
		return convertView;
	
	}
		/**
		 * Holds the avatar and name views found once when the row is inflated.
		 */
		class UserViewHodler {
			private MaskImageView avatar;
			private  TextView name;
		}
	}
