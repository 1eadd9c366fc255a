/*
 * Keeps a current item index plus a pixel offset, scrollingOffset, for positions between items.
 * Drags from the GestureDetector and every frame of a fling or settle animation go through
 * doScroll. doScroll turns the accumulated offset into whole item steps, moves currentItem through
 * setCurrentItem, which fires the change listeners, and keeps the remainder as the offset. When a
 * fling ends, or the finger lifts without one, justify animates to the nearest item, and
 * finishScrolling then clears the offset. onDraw paints the items around the current one, shifted
 * by the offset.
 */
package com.dalmerex.zongliao.widget.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: the items of a {@link WheelAdapter} in a vertical column, the current one in the
 * middle between two lines. Dragging or flinging turns the wheel; when it stops it settles on the
 * nearest item. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

	private static final int SETTLE_DURATION = 300;
	/**
	 * Rows the view is measured to show; onDraw paints one more above and below so rows coming in
	 * during a scroll are already drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/**
	 * Row height in pixels, always twice the text size set through setTextSize.
	 */
	private int itemHeight;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	/**
	 * Pixels the rows are shifted from the current item's centered place; positive moves them
	 * down.
	 */
	private int scrollingOffset;
	/**
	 * Last Scroller Y read in computeScroll; fling and settle both start at 0, so the difference
	 * is each frame's move.
	 */
	private int lastScrollY;
	/**
	 * True from the first drag or fling until finishScrolling; justify does nothing while it is
	 * false.
	 */
	private boolean isScrollingPerformed;
	/**
	 * True during the settle animation, so the Scroller's end leads to finishScrolling rather than
	 * another justify.
	 */
	private boolean justifying;

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemPaint.setColor(0xFF999999);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(0xFF111111);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setFakeBoldText(true);
		linePaint.setColor(0xFFCCCCCC);
		// Default size: 18 sp in pixels, which also sets itemHeight.
		setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch during a fling or settle stops the animation where it is, and a drag
				// continues from that offset.
				if (isScrollingPerformed) {
					scroller.forceFinished(true);
					justifying = false;
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				isScrollingPerformed = true;
				// distanceY is the previous Y minus the current one, so its negation is the
				// downward finger move.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				isScrollingPerformed = true;
				lastScrollY = 0;
				justifying = false;
				// The fling runs on a virtual Y from 0 with very wide bounds, and computeScroll
				// feeds its deltas to doScroll; the wheel's limits therefore come from doScroll,
				// not from the Scroller.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2,
						Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Keeps currentItem valid for a shorter adapter, so index 30 with 30 items becomes 29; the
		// field is set directly and no listener fires.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** Text drawn to the right of the current item, e.g. "年". */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/** Text size in pixels; an item is twice as high. */
	public void setTextSize(int px) {
		itemPaint.setTextSize(px);
		valuePaint.setTextSize(px);
		itemHeight = px * 2;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects an item (wrapped on a cyclic wheel, ignored out of range otherwise). */
	public void setCurrentItem(int index) {
		// On a cyclic wheel an out-of-range index wraps both ways: with 12 items, -1 becomes 11
		// and 13 becomes 1.
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		// The offset is cleared here; doScroll sets its own remainder again after calling this.
		scrollingOffset = 0;
		// Listeners run only on a real change, with the old and new indexes.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private String itemText(int index) {
		// Wraps like setCurrentItem; gives null when there are no items, or outside the range on a
		// non-cyclic wheel, and onDraw leaves those rows empty.
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Allows the widest item plus one character, each the width of "0", and twice the label
		// width for the label beside the value; years need five zero-widths.
		int maxLength = adapter == null ? 2 : Math.max(1, adapter.getMaximumLength());
		float width = valuePaint.measureText("0") * (maxLength + 1);
		if (label != null) {
			width += valuePaint.measureText(label) * 2;
		}
		int w = resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int centerY = getHeight() / 2;
		int half = itemHeight / 2;
		float labelWidth = label == null ? 0 : valuePaint.measureText(label);
		// Items are centered in the width the label leaves, so value and label together sit near
		// the middle.
		float textX = (width - labelWidth) / 2f;
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		// Distance from a row's center to its text baseline, which centers the text vertically on
		// that row.
		float baseline = -(fm.ascent + fm.descent) / 2f;
		// range is 3, so items from currentItem - 3 to currentItem + 3 are tried.
		int range = VISIBLE_ITEMS / 2 + 1;
		for (int i = -range; i <= range; i++) {
			String text = itemText(currentItem + i);
			if (text == null) {
				continue;
			}
			// Each row sits i rows from the center, moved by the current offset.
			float y = centerY + i * itemHeight + scrollingOffset + baseline;
			canvas.drawText(text, textX, y, i == 0 ? valuePaint : itemPaint);
		}
		// The two lines mark the top and bottom of the current row.
		canvas.drawLine(0, centerY - half, width, centerY - half, linePaint);
		canvas.drawLine(0, centerY + half, width, centerY + half, linePaint);
		if (label != null) {
			// The label starts 4 px past the right half of the current value. valuePaint is shared
			// with the items, so its alignment goes back to CENTER afterwards.
			float valueWidth = valuePaint.measureText(itemText(currentItem) == null ? "" : itemText(currentItem));
			valuePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, textX + valueWidth / 2f + 4, centerY + baseline, valuePaint);
			valuePaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true even when disabled or without an adapter keeps the whole gesture on this
		// view.
		if (adapter == null || !isEnabled()) {
			return true;
		}
		// On ACTION_UP with no fling handled by the detector, the wheel settles at once; after a
		// fling, computeScroll calls justify when the fling ends.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/** Moves the wheel by delta pixels (positive = down, towards earlier items). */
	private void doScroll(int delta) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		scrollingOffset += delta;
		// Counts whole rows crossed, truncated toward zero: with itemHeight 40 and an offset of
		// 95, that is 2 steps to currentItem - 2, with 15 px left over.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// On a non-cyclic wheel the steps are cut so the wheel stops exactly at the end item,
			// and the extra pixels stay in the offset.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		// The offset past an end is then capped at a third of a row, 13 px for itemHeight 40.
		int offset = scrollingOffset - steps * itemHeight;
		if (!cyclic) {
			// past either end the wheel only gives a little
			if (pos == 0 && offset > itemHeight / 3) {
				offset = itemHeight / 3;
			} else if (pos == count - 1 && offset < -itemHeight / 3) {
				offset = -itemHeight / 3;
			}
		}
		// Fires the listeners when pos changes and zeroes the offset, which is why the offset is
		// set again next.
		setCurrentItem(pos);
		scrollingOffset = offset;
		invalidate();
	}

	/** Settles on the nearest item. */
	private void justify() {
		if (!isScrollingPerformed) {
			return;
		}
		int offset = scrollingOffset;
		int target;
		// Chooses the nearest row: past half a row it completes the move to the neighbor,
		// otherwise it returns. With itemHeight 40, an offset of 25 gives 15 and an offset of 10
		// gives -10.
		if (offset > itemHeight / 2) {
			target = itemHeight - offset;
		} else if (offset < -itemHeight / 2) {
			target = -itemHeight - offset;
		} else {
			target = -offset;
		}
		if (target == 0) {
			finishScrolling();
			return;
		}
		justifying = true;
		// The settle starts from 0 like a fling, so computeScroll's deltas add to the current
		// offset.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, target, SETTLE_DURATION);
		invalidate();
	}

	private void finishScrolling() {
		scrollingOffset = 0;
		justifying = false;
		isScrollingPerformed = false;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int currY = scroller.getCurrY();
			// The per-frame difference goes through doScroll, so an animation moves the wheel
			// exactly as a drag would.
			doScroll(currY - lastScrollY);
			lastScrollY = currY;
			// When a settle ends the wheel finishes; when a fling ends it settles.
			if (scroller.isFinished()) {
				if (justifying) {
					finishScrolling();
				} else {
					justify();
				}
			} else {
				postInvalidate();
			}
		}
	}
}
