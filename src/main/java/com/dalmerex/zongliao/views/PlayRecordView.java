/*
 * Draws up to three concentric quarter arcs from one side edge. While playing, mStep is posted to
 * the view's own message queue and advances mWaves every 300 ms. stopPlay removes mStep and
 * restores all three arcs, which is also the idle look.
 */
package com.dalmerex.zongliao.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 语音消息的喇叭图标：播放时声波一格一格地循环，停止时显示全部声波。
 * 收到的消息喇叭朝左，自己发的朝右。
 */
public class PlayRecordView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mIsReceived = true;
	private boolean mPlaying = false;
	private int mWaves = 3;

	private Runnable mStep = new Runnable() {
		@Override
		public void run() {
			// 3 % 3 + 1 = 1, so after three arcs the count wraps back to one.
			mWaves = mWaves % 3 + 1;
			invalidate();
			postDelayed(this, 300);
		}
	};

	public PlayRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void startPlay(boolean isReceived) {
		mIsReceived = isReceived;
		// Posting only when not already playing keeps a single mStep in the queue; repeated calls
		// would otherwise stack runnables and speed the animation up.
		if (!mPlaying) {
			mPlaying = true;
			mWaves = 1;
			post(mStep);
		}
		invalidate();
	}

	public void stopPlay(boolean isReceived) {
		mIsReceived = isReceived;
		mPlaying = false;
		removeCallbacks(mStep);
		mWaves = 3;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mStep);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = getHeight();
		float w = getWidth();
		// Radii are step, 2·step and 3·step. A 60 by 90 view gives step 20, a stroke of about 6.7
		// and radii 20, 40 and 60.
		float step = Math.min(w, h) / 3f;
		mPaint.setStrokeWidth(step / 3f);
		float cx = mIsReceived ? 0 : w;
		float cy = h / 2f;
		// Arcs sweep 90 degrees. Starting at -45 they open to the right from the left edge;
		// starting at 135 they open to the left from the right edge.
		float start = mIsReceived ? -45 : 135;
		for (int i = 1; i <= mWaves; i++) {
			float r = step * i;
			canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), start, 90, false, mPaint);
		}
	}
}
