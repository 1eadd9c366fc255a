/*
 * Lists audio files as SendFile rows that show name, size and added date with a fixed mp3 icon,
 * plus a check icon for single selection. setSelectedItem clears every is_selected flag in the
 * shared list, marks the chosen position and refreshes, and getView reads those flags when it
 * draws each row. Holder keeps the row's views in the view tag so recycled rows skip the lookups.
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

public class LocalMusicAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The default empty list is replaced by the constructor argument, which is held by reference.
	 */
	private ArrayList<SendFile> mList = new ArrayList<SendFile>();
	
	public LocalMusicAdapter(Context _mContext, ArrayList<SendFile> _mList) {
		super();
		this.mContext = _mContext;
		this.mList = _mList;
	}
	
	/**
	 * The position must be a valid index; afterwards exactly one entry has is_selected set to 1.
	 */
	public void setSelectedItem(int position){
		int lenght = mList.size();
		for (int i = 0; i < lenght; i++) {
			mList.get(i).is_selected=0;
		}
		mList.get(position).is_selected= 1;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public SendFile getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
 class Holder{
	 private ImageView select_image;
	private ImageView imageView;
	private TextView nameTextView;
	private TextView sizeTextView;
	private TextView addDateTextView;
 }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		SendFile fileItem = getItem(position);
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.local_music_list_item,null);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.file_name);
			holder.imageView = (ImageView)convertView.findViewById(R.id.file_image);
			holder.select_image = (ImageView)convertView.findViewById(R.id.select_file_image);
			holder.sizeTextView = (TextView) convertView.findViewById(R.id.file_size);
			holder.addDateTextView = (TextView) convertView.findViewById(R.id.file_add_date);
			convertView.setTag(holder);
		}else {
			holder =(Holder) convertView.getTag();
		}
		// Reset to unchecked first so a recycled row does not keep the previous entry's check
		// mark.
		holder.select_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_uncheck));
		if (fileItem.is_selected == 1)
			holder.select_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_checked));
		
		holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_mp3));
		holder.nameTextView.setText(fileItem.fileName);
		// Size and date are shown exactly as they are stored on the entry.
		holder.sizeTextView.setText(fileItem.fileSize);
		holder.addDateTextView.setText(fileItem.fileAddDate);
		return convertView;
	}

}
