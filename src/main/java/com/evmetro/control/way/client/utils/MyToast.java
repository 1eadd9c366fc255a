/*
 * Holds toast settings and builds a fresh Toast on every show(), from either a custom view or the
 * text. Set gravity or view before calling show(); later changes apply only to later shows.
 */
package com.evmetro.control.way.client.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * A toast kept by the application and shown again with new content: the text or view, gravity
 * and duration set on it are used by each show().
 */
public class MyToast {

	private final Context context;
	private String text;
	private int duration;
	private View view;
	/**
	 * A gravity of -1 means none was set, so show() leaves the platform's default position.
	 */
	private int gravity = -1, xOffset, yOffset;

	private MyToast(Context context, String text, int durationMs) {
		this.context = context;
		this.text = text;
		this.duration = durationMs;
	}

	/** durationMs above two seconds shows the toast long, otherwise short. */
	public static MyToast makeText(Context context, String text, int durationMs) {
		return new MyToast(context, text, durationMs);
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		this.gravity = gravity;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void show() {
		// Maps milliseconds to the two platform lengths: 2000 or less is short, and anything above
		// is long, so 3000 gives LENGTH_LONG.
		int length = duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		Toast toast;
		// A set view takes precedence, and the text is then not shown.
		if (view != null) {
			toast = new Toast(context);
			toast.setView(view);
			toast.setDuration(length);
		} else {
			toast = Toast.makeText(context, text, length);
		}
		if (gravity != -1) {
			toast.setGravity(gravity, xOffset, yOffset);
		}
		toast.show();
	}
}
