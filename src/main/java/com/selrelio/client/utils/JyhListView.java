/*
 * Paints one extra header view over the top of an expandable list and updates it whenever the list
 * scrolls or is laid out. On each scroll and layout, configureHeaderView maps the first visible
 * flat position to a group and a child. It asks the adapter whether the header should show, lets
 * the adapter fill it, and records the answer in mHeaderVisible. dispatchDraw then paints the
 * header above the rows only while that flag is set. The header is never added as a child: the
 * list measures, lays out and draws it itself.
 */
package com.selrelio.client.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that pins a header view for the expanded group at the top while its
 * children scroll. The adapter decides through JyhHeaderAdapter when the header shows and fills it.
 */
public class JyhListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface JyhHeaderAdapter {
		/** 1: show the pinned header, 0: hide it */
		int getJyhHeaderState(int groupPosition, int childPosition);

		void configureJyhHeader(View header, int groupPosition, int childPosition, int alpha);
	}

	private View mHeaderView;
	/**
	 * Written only by configureHeaderView and read by dispatchDraw, so it reflects the last scroll
	 * or layout.
	 */
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;
	private JyhHeaderAdapter mAdapter;

	public JyhListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list listens to its own scrolls so the header is checked again on every scroll; a
		// later setOnScrollListener call would replace this listener and stop those updates.
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			// Fading edges are turned off once a header is set; setting the header back to null
			// does not turn them on again.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that does not implement JyhHeaderAdapter leaves mAdapter null, and
		// configureHeaderView then always hides the header.
		mAdapter = adapter instanceof JyhHeaderAdapter ? (JyhHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child, so it is measured here with the list's own specs; the
			// size kept here is used by every later layout of the header.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			// The header is checked again after each layout, because the rows under it can change
			// without a scroll.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	private void configureHeaderView(int position) {
		// The header hides when there is nothing to drive it: no header view, no JyhHeaderAdapter,
		// no adapter at all, or zero groups.
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null
				|| getExpandableListAdapter().getGroupCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		// Turns the flat position, which counts group rows and expanded child rows together, into
		// a packed group/child pair; child comes out -1 when the position is a group row itself.
		long packed = getExpandableListPosition(position);
		int group = ExpandableListView.getPackedPositionGroup(packed);
		int child = ExpandableListView.getPackedPositionChild(packed);
		// The null packed position, for a row that belongs to no group, gives a negative group, so
		// the header hides.
		if (group < 0) {
			mHeaderVisible = false;
			return;
		}
		// Only state 1 shows the header, and any other value hides it; the adapter always gets
		// alpha 255 when it fills the header.
		if (mAdapter.getJyhHeaderState(group, child) == 1) {
			mAdapter.configureJyhHeader(mHeaderView, group, child, 255);
			// The header is laid out again after the adapter fills it, at the size from the last
			// onMeasure, since filling can change its contents.
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			mHeaderVisible = true;
		} else {
			mHeaderVisible = false;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// The header is drawn after the rows so it covers them, at the bounds set by its own
			// layout call, from the list's top-left corner.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// invalidate makes dispatchDraw run again, so a change of visibility or of header contents
		// reaches the screen.
		configureHeaderView(firstVisibleItem);
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
