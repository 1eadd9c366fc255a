/*
 * Adapter that shows one row per photo album, with a small thumbnail, the album name and its photo
 * count. The list passed to the constructor becomes the backing list, and rows reuse their views
 * through the Holder tag.
 */
package com.dalmerex.zongliao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmetro.control.choosemorepic.PhotoAibum;
import com.dalmerex.zongliao.R;

import java.util.ArrayList;

/**
 * 
 * @Description: 选择相册适配器
 * 
 */
public class ChooseAlbumAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<PhotoAibum> aibumList = new ArrayList<PhotoAibum>();

	public ChooseAlbumAdapter(Context _Context,
			ArrayList<PhotoAibum> _AibumList) {
		this.mContext = _Context;
		this.aibumList = _AibumList;
	}

	@Override
	public int getCount() {
		return aibumList.size();
	}

	@Override
	public PhotoAibum getItem(int position) {
		return aibumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled rows reuse their Holder, so only a view's first use pays for inflation and
	 * findViewById.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		PhotoAibum _PhotoAibum = getItem(position);
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.choose_album_list_item, null);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.album_name);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.album_first_image);
			holder.countTextView = (TextView) convertView
					.findViewById(R.id.album_image_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// getBitmap() is passed as the image id for MediaStore's thumbnail lookup, and kind 3 is
		// MediaStore's MICRO_KIND; the lookup runs on every getView call.
		Bitmap _BitmapTemp = MediaStore.Images.Thumbnails.getThumbnail(mContext
				.getContentResolver(), aibumList.get(position).getBitmap(), 3,
				null);
		holder.imageView.setImageBitmap(_BitmapTemp);
		holder.nameTextView.setText(_PhotoAibum.getName());
		// The count is wrapped in parentheses, so an album of 12 photos shows "(12)".
		holder.countTextView.setText("(" + _PhotoAibum.getCount() + ")");
		return convertView;

	}

	class Holder {
		private TextView nameTextView;
		private TextView countTextView;
		private ImageView imageView;

	}
}
