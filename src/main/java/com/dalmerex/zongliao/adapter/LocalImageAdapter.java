/*
 * Fills a photo grid from one PhotoAibum. Each cell is a PhotoGridItem that shows the MediaStore
 * micro thumbnail for the entry's photo ID and takes its check state from the entry's select flag.
 * setSelectImage keeps a single selected entry and refreshes the grid, which rebinds every visible
 * cell.
 */
package com.dalmerex.zongliao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.evmetro.control.choosemorepic.PhotoAibum;
import com.evmetro.control.choosemorepic.PhotoItem;
import com.dalmerex.zongliao.choosemorepic.PhotoGridItem;

public class LocalImageAdapter extends BaseAdapter {

	private Context context;
	private PhotoAibum aibum;
	/**
	 * Reassigned on every getView call, so it refers to the most recently bound cell.
	 */
	private PhotoGridItem item;

	public LocalImageAdapter(Context context,PhotoAibum aibum) {
		super();
		this.context = context;
		this.aibum = aibum;
	}

	/**
	 * 设置选中的那一个图片
	 * @param i
	 */
	public void setSelectImage(int i){
		// All flags are cleared before one is set, so exactly one photo is selected afterwards; i
		// must be a valid index.
		int lenght = aibum.getBitList().size();
		for (int j = 0; j < lenght; j++) {
			aibum.getBitList().get(j).setSelect(false);
		}
		aibum.getBitList().get(i).setSelect(true);
		this.notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return aibum.getBitList().size();
	}

	@Override
	public PhotoItem getItem(int arg0) {
		return aibum.getBitList().get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		if (arg1 == null) {
			item = new PhotoGridItem(context);
			// New cells fill the full width and height the grid gives them.
			item.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.FILL_PARENT));

		} else {
			item = (PhotoGridItem) arg1;
		}
		
		// The thumbnail is fetched synchronously through the content resolver on each bind,
		// including for recycled cells.
		Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), aibum.getBitList().get(arg0).getPhotoID(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
		item.SetBitmap(bitmap);
		boolean aBoolean = aibum.getBitList().get(arg0).isSelect();
		item.setChecked(aBoolean);
		return item;
	}

}
