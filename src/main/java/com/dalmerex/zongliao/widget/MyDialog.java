/*
 * Builds a centred, rounded dialog in code. Builder collects the title, message, optional
 * ListView, button texts and listeners. create() reads them once to lay out a vertical stack of
 * title, message, list and button bar, and returns a new MyDialog on every call. Values set after
 * create() do not reach a dialog already made, and getDialog returns only the latest one.
 */
package com.dalmerex.zongliao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evmetro.control.utilities.DensityUtils;

/**
 * The app's confirm dialog: a title, a message or a list, and up to two buttons. The buttons only
 * call their listeners (with BUTTON_POSITIVE / BUTTON_NEGATIVE); the listener closes the dialog.
 * A button without a listener just closes it.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private ListView listView;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		/**
		 * Set by create(); each call replaces it.
		 */
		private MyDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/** A list shown below the message, e.g. a context menu. */
		public Builder setListView(ListView listView) {
			this.listView = listView;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		/** The dialog made by the last create(), or null before. */
		public MyDialog getDialog() {
			return dialog;
		}

		public MyDialog create() {
			final MyDialog d = new MyDialog(context);
			// Requested before setContentView, as the platform requires; the title is drawn below
			// as an ordinary TextView instead.
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setCornerRadius(dp(8));
			root.setBackgroundDrawable(bg);
			int pad = dp(16);
			// A null or empty title or message is left out entirely, so a list-only dialog starts
			// straight with the list.
			if (title != null && title.length() > 0) {
				TextView tv = text(title, 18, 0xFF333333);
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				tv.setPadding(pad, pad, pad, dp(8));
				root.addView(tv, matchWrap());
			}
			if (message != null && message.length() > 0) {
				TextView tv = text(message, 16, 0xFF555555);
				tv.setPadding(pad, dp(8), pad, pad);
				root.addView(tv, matchWrap());
			}
			if (listView != null) {
				// A View can have only one parent. A list still attached elsewhere, such as to a
				// dialog from an earlier create(), is detached first, because adding it otherwise
				// throws IllegalStateException.
				if (listView.getParent() instanceof ViewGroup) {
					((ViewGroup) listView.getParent()).removeView(listView);
				}
				root.addView(listView, matchWrap());
			}
			// The divider and button bar exist only when at least one button text is set.
			if (positiveText != null || negativeText != null) {
				View line = new View(context);
				line.setBackgroundColor(0xFFDDDDDD);
				root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				LinearLayout buttons = new LinearLayout(context);
				buttons.setOrientation(LinearLayout.HORIZONTAL);
				// Positive goes left and negative goes right. weight() gives width 0 with weight
				// 1, so two buttons share the width equally and a single button fills it.
				if (positiveText != null) {
					buttons.addView(button(d, positiveText, positiveListener,
							DialogInterface.BUTTON_POSITIVE), weight());
				}
				// The 1 px vertical divider appears only between two buttons.
				if (positiveText != null && negativeText != null) {
					View v = new View(context);
					v.setBackgroundColor(0xFFDDDDDD);
					buttons.addView(v, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				if (negativeText != null) {
					buttons.addView(button(d, negativeText, negativeListener,
							DialogInterface.BUTTON_NEGATIVE), weight());
				}
				root.addView(buttons, matchWrap());
			}
			d.setContentView(root);
			Window window = d.getWindow();
			// The transparent window background lets the rounded corners of root show.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams lp = window.getAttributes();
			// The dialog takes 85 percent of the screen width: 918 px on a screen 1080 px wide.
			lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
			window.setAttributes(lp);
			dialog = d;
			return d;
		}

		private TextView button(final MyDialog d, String label,
				final DialogInterface.OnClickListener listener, final int which) {
			TextView tv = text(label, 16, 0xFF1E88E5);
			tv.setGravity(Gravity.CENTER);
			tv.setMinHeight(dp(48));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener and which are captured when create() runs, so a later
					// setPositiveButton or setNegativeButton call does not change this button.
					if (listener != null) {
						listener.onClick(d, which);
					} else {
						d.dismiss();
					}
				}
			});
			return tv;
		}

		private TextView text(String s, int sp, int color) {
			TextView tv = new TextView(context);
			tv.setText(s);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
			tv.setTextColor(color);
			return tv;
		}

		private LinearLayout.LayoutParams matchWrap() {
			return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		private LinearLayout.LayoutParams weight() {
			return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		}

		private int dp(float v) {
			return DensityUtils.dp2px(context, v);
		}
	}
}
