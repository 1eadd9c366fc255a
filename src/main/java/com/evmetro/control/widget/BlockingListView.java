/*
 * While the flag is set, layout passes skip the children and leave the rows where they were drawn;
 * clearing the flag lets the next layout place them.
 */
package com.evmetro.control.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that can skip laying out its children, so a batch of changes (such as prepending
 * older messages and restoring the scroll position) shows without a jump in between.
 */
public class BlockingListView extends ListView {

	private boolean mBlockLayoutChildren = false;

	public BlockingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Clear the flag after the batch, or the list stops updating its rows.
	 */
	public void setBlockLayoutChildren(boolean block) {
		mBlockLayoutChildren = block;
	}

	@Override
	protected void layoutChildren() {
		if (!mBlockLayoutChildren) {
			super.layoutChildren();
		}
	}
}
