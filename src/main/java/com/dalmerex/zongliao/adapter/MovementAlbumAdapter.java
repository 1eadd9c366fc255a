/*
 * Shows album images as MaskImageView cells loaded from each AlbumEntity url. Tapping any cell
 * opens PictureShowActivity with the tapped url as "content" and every url in the album under both
 * "imgList" and "imgListSmall", which carry identical lists.
 */
package com.dalmerex.zongliao.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.entities.AlbumEntity;
import com.dalmerex.zongliao.views.PictureShowActivity;

import java.util.ArrayList;

public class MovementAlbumAdapter extends BaseAdapter {
	private Context mContext;
	
	private ArrayList<AlbumEntity> list = new ArrayList<AlbumEntity>();
	
	private LayoutInflater mInflater;	//布局装载器对象   
	
	public MovementAlbumAdapter(Context context, ArrayList<AlbumEntity> _List) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		list = _List;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listener created below captures this row's entity.
		final AlbumEntity mEntity = list.get(position);
		MovementAlbumViewHodler viewHodler = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.movement_album_item_layout, null);
			viewHodler = new MovementAlbumViewHodler();
			viewHodler.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
			convertView.setTag(viewHodler);
		}else{
			viewHodler = (MovementAlbumViewHodler) convertView.getTag();
		}

		if(!TextUtils.isEmpty(mEntity.url)){
			viewHodler.avatar.SetUrl(mEntity.url);
		}
		// A fresh listener is attached on every bind and replaces the one from the view's previous
		// position, so a recycled cell opens its current entity.
		viewHodler.avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The url lists are built at click time from the current list, so they include
				// entries added after the row was drawn; both lists receive the same urls in list
				// order.
				ArrayList<String> imgs = new ArrayList<String>();
				ArrayList<String> imgs_small = new ArrayList<String>();
				int size = list.size();
				for(int i=0; i<size; i++){
					imgs.add(list.get(i).url);
					imgs_small.add(list.get(i).url);
				}
				Intent show = new Intent(mContext, PictureShowActivity.class);
				show.putExtra("content", mEntity.url);
				show.putStringArrayListExtra("imgList", imgs);
				show.putStringArrayListExtra("imgListSmall", imgs_small);
				mContext.startActivity(show);
			}
		});
		return convertView;
	}
	
	 private class MovementAlbumViewHodler { 
		 private MaskImageView avatar;
	 }

}
