/*
 * Animates a view's height by writing the interpolated value into its layout params on each frame
 * and requesting layout. The view must already have layout params.
 */
package com.dalmerex.zongliao.views;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a view's height from one value to another (in pixels), as used to push the
 * emoji panel up and down.
 */
public class PushAnimation extends Animation {

	private View mView;
	private float mFrom;
	private float mTo;

	public PushAnimation(View view, float from, float to) {
		mView = view;
		mFrom = from;
		mTo = to;
		setDuration(250);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Going from 0 to 400, an interpolatedTime of 0.5 gives 200. The cast truncates toward
		// zero.
		mView.getLayoutParams().height = (int) (mFrom + (mTo - mFrom) * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
