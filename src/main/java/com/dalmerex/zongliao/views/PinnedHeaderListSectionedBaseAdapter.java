/*
 * Maps a flat list position onto a section and a row within it. Every section takes one header
 * slot followed by getCountForSection rows, and locate walks the sections, subtracting their sizes
 * until the position falls inside one. The final overrides route getItem, getItemId, getView and
 * the view type through locate, so subclasses only answer per-section questions.
 */
package com.dalmerex.zongliao.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter made of sections: each section shows a header row followed by its items. Subclasses
 * give the sections; this class lays them out as one flat list.
 */
public abstract class PinnedHeaderListSectionedBaseAdapter extends BaseAdapter {

	private static final int HEADER_VIEW_TYPE = 0;
	private static final int ITEM_VIEW_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public final int getCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	/** {section, position in section}; position -1 is the section's header */
	private int[] locate(int position) {
		for (int section = 0; section < getSectionCount(); section++) {
			int size = getCountForSection(section) + 1;
			if (position < size) {
				return new int[] { section, position - 1 };
			}
			position -= size;
		}
		return new int[] { -1, -1 };
	}

	@Override
	public final Object getItem(int position) {
		int[] p = locate(position);
		return p[1] < 0 ? null : getItem(p[0], p[1]);
	}

	@Override
	public final long getItemId(int position) {
		int[] p = locate(position);
		return p[1] < 0 ? 0 : getItemId(p[0], p[1]);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int[] p = locate(position);
		return p[1] < 0 ? getSectionHeaderView(p[0], convertView, parent) : getItemView(p[0], p[1], convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		// Headers and rows report different view types, so the list recycles header views only
		// into headers and row views only into rows.
		return locate(position)[1] < 0 ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
