// Stand-in for the outside com.aswife library (not available): a list adapter that can drop the
// images of the MaskImageViews its rows registered, e.g. when the screen closes.
package com.aswife.adapter;

import android.widget.BaseAdapter;

import com.aswife.ui.MaskImageView;

import java.util.ArrayList;

public abstract class ASWifeAdapter extends BaseAdapter {
	private final ArrayList<MaskImageView> mRecyclable = new ArrayList<MaskImageView>();

	public void AddRecycleMaskImageView(MaskImageView view) {
		mRecyclable.add(view);
	}

	/** Drops the image of every registered view; forget=true also forgets the views. */
	public void RecycleMaskImageView(boolean forget) {
		for (MaskImageView view : mRecyclable) {
			if (view != null) view.Recycle();
		}
		if (forget) mRecyclable.clear();
	}
}
