/*
 * Tracks raw finger movement in onTouchEvent and turns it into one of two things, each damped by
 * OFFSET_RADIO. A pull down at the top makes the header taller; a pull up at the end makes the
 * footer's bottom margin larger. On release the gesture may start a refresh or a load-more, and
 * one shared Scroller animates the stretched part back, with computeScroll applying each step to
 * the header or the footer as mScrollBack says. mPullRefreshing and mPullLoading stop a second
 * request from starting until the owner calls stopRefresh or stopLoadMore. The class keeps the
 * list's real scroll listener slot for itself, records the item count there and forwards events to
 * any listener set through setOnScrollListener.
 */
package com.dalmerex.zongliao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.evmetro.control.utilities.DensityUtils;

/**
 * A ListView with pull-to-refresh and load-more. Pulling down at the top past the header's height
 * and letting go calls {@link IXListViewListener#onRefresh()}; pulling up at the end, or tapping
 * the footer, calls {@link IXListViewListener#onLoadMore()}. The owner ends them with
 * {@link #stopRefresh()} / {@link #stopLoadMore()}. Header and footer are built in code; the
 * header is the list's first header view and the footer its last footer view, neither selectable,
 * so item positions count the header.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger movement is divided by this, so a 90 px drag grows the header or footer by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Length in ms of the snap-back animation for the header or footer.
	 */
	private static final int SCROLL_DURATION = 400;
	/**
	 * Values of mScrollBack; they tell computeScroll which part the running Scroller animation
	 * drives.
	 */
	private static final int SCROLLBACK_HEADER = 0, SCROLLBACK_FOOTER = 1;

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;
	/**
	 * One Scroller serves both header and footer, so a new startScroll replaces whatever animation
	 * was running.
	 */
	private Scroller mScroller;
	private int mScrollBack;
	/**
	 * Raw Y of the last touch event; -1 means no gesture is tracked, so the next event takes its
	 * own Y as the start and yields a zero delta.
	 */
	private float mLastY = -1;
	/**
	 * Item count from the last onScroll, header and footer rows included; onTouchEvent compares
	 * the last visible position with it to detect the end of the list.
	 */
	private int mTotalItemCount;

	// header: a wrapper whose inner part grows from 0 to the pulled height
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	/**
	 * Height the header must pass on release to start a refresh, and the height it rests at while
	 * refreshing.
	 */
	private int mHeaderHeight;
	/**
	 * True from a release past mHeaderHeight until stopRefresh; it blocks a second onRefresh and
	 * keeps the header open.
	 */
	private boolean mPullRefreshing = false;

	// footer: its bottom margin grows when pulled up
	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private TextView mFooterHint;
	/**
	 * Off until setPullLoadEnable(true), so the footer starts hidden.
	 */
	private boolean mEnablePullLoad = false;
	/**
	 * Cleared by removeFooterView; together with mEnablePullLoad it decides whether the footer
	 * shows.
	 */
	private boolean mFooterShown = true;
	/**
	 * True while a load-more runs; it blocks another onLoadMore until stopLoadMore or
	 * removeFooterView.
	 */
	private boolean mPullLoading = false;
	/**
	 * Lets setAdapter add the footer only on its first call.
	 */
	private boolean mIsFooterReady = false;
	/**
	 * Bottom margin the footer must pass on release to start a load-more.
	 */
	private int mPullLoadDelta;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		// Set through super because the overridden setOnScrollListener only stores a listener for
		// forwarding.
		super.setOnScrollListener(this);
		mHeaderHeight = DensityUtils.dp2px(context, 60);
		mPullLoadDelta = DensityUtils.dp2px(context, 50);

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeaderHint = new TextView(context);
		mHeaderHint.setGravity(Gravity.CENTER);
		// The hint is always mHeaderHeight tall; only its container's height changes, so a partly
		// pulled header shows part of it.
		mHeaderHint.setMinHeight(mHeaderHeight);
		mHeaderHint.setText("下拉刷新");
		mHeaderContent.addView(mHeaderHint, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, mHeaderHeight));
		// The inner part starts at height 0, so the header takes no space until pulled; the BOTTOM
		// gravity set above keeps the hint at its lower edge as it grows.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added as a non-selectable header in the constructor, so it is always the row at list
		// position 0.
		addHeaderView(header, null, false);

		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterHint = new TextView(context);
		mFooterHint.setGravity(Gravity.CENTER);
		mFooterHint.setMinHeight(DensityUtils.dp2px(context, 48));
		mFooterHint.setText("查看更多");
		mFooterContent.addView(mFooterHint, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The footer content starts GONE; updateFooterVisibility shows it only when load-more is
		// enabled and the footer has not been removed.
		mFooterContent.setVisibility(View.GONE);
		// The outer wrapper is what the list holds; the inner content is what gets hidden and
		// given a bottom margin, so the wrapper keeps its place in the list while the content is
		// gone.
		mFooterView = new LinearLayout(context);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// A tap goes through the same startLoadMore checks as a pull, so it does nothing while
		// disabled, removed or already loading.
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, as the last footer view
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/** Turns load-more on or off; when on, the footer shows "查看更多". */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Turning it off also clears the loading flag, so a later enable can start a new load
		// without stopLoadMore; turning it on resets the hint from a loading or release text.
		if (!enable) {
			mPullLoading = false;
		} else {
			mFooterHint.setText("查看更多");
		}
		updateFooterVisibility();
	}

	/** Shows the footer again (there may be more to load). */
	public void showFooterView() {
		mFooterShown = true;
		updateFooterVisibility();
	}

	/** Hides the footer when everything is shown; load-more stays off until showFooterView(). */
	public void removeFooterView() {
		mFooterShown = false;
		// Also clears the loading flag, so after showFooterView a pull or tap can start a
		// load-more at once.
		mPullLoading = false;
		updateFooterVisibility();
	}

	private void updateFooterVisibility() {
		mFooterContent.setVisibility(mEnablePullLoad && mFooterShown ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		// Acts only while a refresh runs, so a repeated call changes nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText("下拉刷新");
			// With mPullRefreshing now false, resetHeaderHeight animates the header from its rest
			// height down to 0.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			// Only the flag and the text change here; the footer margin was already animated back
			// to 0 when the finger lifted.
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	private boolean canLoadMore() {
		// Load-more needs all three: enabled, footer shown, and none running.
		return mEnablePullLoad && mFooterShown && !mPullLoading;
	}

	private void startLoadMore() {
		if (!canLoadMore()) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		// The visible height is the LayoutParams height of the inner part rather than its measured
		// height, so a new value can be read back at once.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamped at 0 so an upward drag never gives a negative height, which LayoutParams would
		// read as MATCH_PARENT or WRAP_CONTENT.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			// The hint flips at mHeaderHeight, the same threshold onTouchEvent uses on release;
			// while refreshing, the loading text stays.
			mHeaderHint.setText(getHeaderVisibleHeight() > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
		}
		// Keeps the list at its top so the growing header stays in view.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// There is nothing to animate when the header is closed, or when it is refreshing at or
		// under its rest height; with mHeaderHeight 60 and a refresh running, 100 px animates to
		// 60 while 40 px stays at 40.
		if (height == 0 || (mPullRefreshing && height <= mHeaderHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		// The Scroller runs Y from the current height to the final one; computeScroll takes
		// getCurrY as the new height each frame, and invalidate starts that frame loop.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private int getFooterBottomMargin() {
		// The cast holds because mFooterContent was added to a LinearLayout with
		// LinearLayout.LayoutParams.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		// delta is positive for an upward drag, because onTouchEvent negates it, so pulling up
		// adds to the margin.
		int height = getFooterBottomMargin() + (int) delta;
		// The hint follows the pull only when a load-more could start; during a load it keeps the
		// loading text. With mPullLoadDelta 50, a margin of 60 shows the release text.
		if (canLoadMore()) {
			mFooterHint.setText(height > mPullLoadDelta ? "松开载入更多" : "查看更多");
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		// Any positive margin animates back to 0; unlike the header, the footer has no rest height
		// while loading.
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event after a reset, or one arriving without a prior ACTION_DOWN, sets the
		// start point.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the move when its row is visible and it is either already open or
			// the finger moves down; an upward move can therefore close an open header before the
			// list itself scrolls.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// A 36 px downward move grows the header by 20 px.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == mTotalItemCount - 1
					&& mFooterContent.getVisibility() == View.VISIBLE
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// Otherwise the footer takes the move when the last row, the footer wrapper, is
				// visible, the footer shows, and it is already stretched or the finger moves up;
				// the sign flips so an upward move (negative deltaY) grows the margin.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Any other action, such as UP or CANCEL, ends the gesture: it clears mLastY and decides
		// whether to refresh or load.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only on a release past mHeaderHeight and only once; the flag is
				// set before onRefresh, so a stopRefresh called from inside it finds a refresh to
				// stop.
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderHint.setText("正在加载...");
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Animates to mHeaderHeight when a refresh is now running, or closed otherwise.
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// startLoadMore makes its own checks, so a margin past mPullLoadDelta while
				// load-more is off only snaps back.
				if (getFooterBottomMargin() > mPullLoadDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling and clicks go on alongside the
		// pull handling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Until the animation ends, each frame's Y becomes the header height or footer margin, and
		// postInvalidate asks for the next frame.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Recorded for onTouchEvent's end-of-list test before being forwarded.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
