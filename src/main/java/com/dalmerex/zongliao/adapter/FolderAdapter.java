/*
 * Shows a folder and file listing of SendFile entries with single selection. setSelectedItem
 * clears every is_selected flag, marks one entry and refreshes, and getView picks each row's icons
 * from is_file and is_selected. The list passed to the constructor is held by reference, so flags
 * set here are visible to its owner.
 */
package com.dalmerex.zongliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.entities.SendFile;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {

	public FolderAdapter(ArrayList<SendFile> _listItems,Context mContext) {
		this._list = _listItems;
		this._mContext = mContext;
	}
	
	private ArrayList<SendFile> _list = null;

	/**
	 * The position must be a valid index; afterwards exactly one entry has is_selected set to 1.
	 */
	public void setSelectedItem(int position){
		int lenght = _list.size();
		for (int i = 0; i < lenght; i++) {
			_list.get(i).is_selected=0;
		}
		_list.get(position).is_selected= 1;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		
		return _list.size();
	}

	@Override
	public SendFile getItem(int position) {
		
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	private Context _mContext;
	
	class Holder {
		private TextView nameTextView;
		private ImageView imageView;
		private ImageView is_file_image;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder vHodler = null;
		
		SendFile fileItem = getItem(position);
		if (convertView == null) {
			vHodler = new Holder();
			convertView = LayoutInflater.from(_mContext).inflate(R.layout.file_sd_card_item, null);
			vHodler.nameTextView = (TextView) convertView.findViewById(R.id.file_name);
			vHodler.imageView = (ImageView) convertView.findViewById(R.id.selected_image);
			vHodler.is_file_image = (ImageView) convertView.findViewById(R.id.is_file_image);
			convertView.setTag(vHodler);
		}else{
			vHodler = (Holder) convertView.getTag();
		}
		
		// Visibility and the unchecked drawable are reset first because a recycled row keeps
		// whatever the previous entry set.
		vHodler.imageView.setVisibility(View.VISIBLE);
		vHodler.imageView.setImageDrawable(_mContext.getResources().getDrawable(R.drawable.ic_file_uncheck));
		// is_file 0 marks a folder: the extra is_file_image indicator is shown and the folder icon
		// replaces the default, while files hide the indicator.
		if (fileItem.is_file == 0) {
			vHodler.is_file_image.setVisibility(View.VISIBLE);
			vHodler.imageView.setImageDrawable(_mContext.getResources().getDrawable(R.drawable.ic_folder));
		}
		else{
			vHodler.is_file_image.setVisibility(View.GONE);
			vHodler.imageView.setImageDrawable(_mContext.getResources().getDrawable(R.drawable.ic_file_uncheck));
		}
		// Selection is applied last, so a selected row shows the checked icon even when it is a
		// folder.
		if (fileItem.is_selected == 1)
			vHodler.imageView.setImageDrawable(_mContext.getResources().getDrawable(R.drawable.ic_file_checked));
		
		vHodler.nameTextView.setText(fileItem.fileName);
		
		return convertView;
	}

}
