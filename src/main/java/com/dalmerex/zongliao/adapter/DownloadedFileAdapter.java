/*
 * Adapter listing downloaded files, where each row has a type icon, name, size, add date and a
 * check mark. setSelectFile writes the is_selected flag on the SendFile objects themselves and
 * refreshes the list. getView reads that flag back to pick the check icon, so after setSelectFile
 * exactly one file shows as checked.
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
import com.dalmerex.zongliao.entities.FileType;
import com.dalmerex.zongliao.entities.SendFile;

import java.util.ArrayList;

public class DownloadedFileAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Backing list; setSelectFile changes the is_selected flags of its items in place.
	 */
	private ArrayList<SendFile> mList;

	public DownloadedFileAdapter(ArrayList<SendFile> _list, Context _context) {
		mContext = _context;
		mList = _list;
	}

	/**
	 * @Description: 设置已选中文件
	 * 
	 */
	public void setSelectFile(int index) {
		// Every flag is cleared before the chosen one is set, so the selection is single; for
		// example, selecting index 2 after index 0 leaves only item 2 marked. An index outside the
		// list makes the final get throw after all flags are already cleared.
		int lenght = mList.size();
		for (int i = 0; i < lenght; i++) {
			mList.get(i).is_selected = 0;
		}
		mList.get(index).is_selected = 1;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		SendFile _SendFile = getItem(position);
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.download_file_list_item, null);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.download_file_name);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.download_file_image);
			holder.select_image = (ImageView) convertView
					.findViewById(R.id.download_select_file_image);
			holder.sizeTextView = (TextView) convertView
					.findViewById(R.id.download_file_size);
			holder.addDateTextView = (TextView) convertView
					.findViewById(R.id.download_file_add_date);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The unchecked icon is set first because a recycled row may still show the checked icon
		// of another file.
		holder.select_image.setImageDrawable(mContext.getResources().getDrawable(
				R.drawable.ic_file_uncheck));
		if(_SendFile.is_selected == 1){
			holder.select_image.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_file_checked));
		}
		// 按文件类型显示图标
		switch (FileType.getFileType(_SendFile.fileName)) {
		// The switch has no default, so a type code without a case keeps whatever icon the
		// recycled row last showed.
		case 10:
			holder.imageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_file_no_file_record));
			break;
		case 0:
			holder.imageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_file_doc));
			break;
		case 2:
			holder.imageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_file_html));
			break;
		case 6:
			holder.imageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_file_image));
			break;
		case 3:
			holder.imageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_file_mp3));
			break;
		case 7:
			holder.imageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_file_pdf));
			break;
		case 5:
			holder.imageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_file_ppt));
			break;
		case 1:
			holder.imageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_file_txt));
			break;
		case 8:
			holder.imageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_file_xls));
			break;
		case 4:
			holder.imageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_file_zip));
			break;
		case 11:
			holder.imageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_file_video));
			break;
		case 9:
			holder.imageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_file_unknow));
			break;
		}
		// Name, size and date are shown as stored on SendFile, with no formatting here.
		holder.nameTextView.setText(_SendFile.fileName);
		holder.sizeTextView.setText(_SendFile.fileSize);
		holder.addDateTextView.setText(_SendFile.fileAddDate);
		return convertView;

	}

	class Holder {
		private TextView nameTextView;
		private TextView sizeTextView;
		private TextView addDateTextView;
		private ImageView imageView;
		private ImageView select_image;
	}
}
