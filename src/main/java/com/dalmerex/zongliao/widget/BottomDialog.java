/*
 * Builds bottom action sheets in code through the package-private Sheet. Callers create a Sheet,
 * add an optional message and the options in display order, call setCancel once, and then call
 * show. The options sit in one white rounded box separated by thin lines, and the cancel row is a
 * second box below it. Every row dismisses the dialog on tap; an option then calls its listener if
 * it has one. BottomDialog2 reuses Sheet for its confirm sheet.
 */
package com.dalmerex.zongliao.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmetro.control.callback.OnBottomDialogListener;
import com.evmetro.control.utilities.DensityUtils;

/**
 * An action sheet at the bottom of the screen: one or two options and a cancel row. A tap closes
 * the sheet and then calls the option's listener.
 */
public class BottomDialog {

	static final int TEXT_COLOR = 0xFF333333;

	/**
	 * @param item2 null leaves the second option out
	 * @param item1Color text colour of the first option; -1 keeps the default
	 * @param l2 listener of the second option, may be null
	 */
	public static void showBottomDialog(Context context, String item1, String item2, String cancel,
			int item1Color, OnBottomDialogListener l1, OnBottomDialogListener l2) {
		Sheet sheet = new Sheet(context);
		// -1 is also the int value of opaque white (0xFFFFFFFF), so that colour cannot be chosen
		// for the first option.
		sheet.addOption(item1, item1Color == -1 ? TEXT_COLOR : item1Color, l1);
		if (item2 != null) {
			sheet.addOption(item2, TEXT_COLOR, l2);
		}
		sheet.setCancel(cancel);
		sheet.show();
	}

	/** Three options and a cancel row (the share sheet). */
	public static void showBottomDialog(Context context, String item1, String item2, String item3, String cancel,
			OnBottomDialogListener l1, OnBottomDialogListener l2, OnBottomDialogListener l3) {
		Sheet sheet = new Sheet(context);
		sheet.addOption(item1, TEXT_COLOR, l1);
		sheet.addOption(item2, TEXT_COLOR, l2);
		sheet.addOption(item3, TEXT_COLOR, l3);
		sheet.setCancel(cancel);
		sheet.show();
	}

	/** The red envelope history sheet: received (l1) or sent (l2) envelopes. */
	public static void showBottomDialog(Context context, OnBottomDialogListener l1,
			OnBottomDialogListener l2) {
		// Delegates with the default colour and both options present.
		showBottomDialog(context, "收到的红包", "发出的红包", "取消", -1, l1, l2);
	}

	/** Builds the sheet's views in code; shared by the bottom dialogs of this package. */
	static class Sheet {
		final Context context;
		final Dialog dialog;
		final LinearLayout group;
		final LinearLayout root;

		Sheet(Context context) {
			this.context = context;
			dialog = new Dialog(context);
			// Requesting a window feature must happen before setContentView, which show() calls
			// later.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			int pad = dp(10);
			root.setPadding(pad, pad, pad, pad);
			group = new LinearLayout(context);
			group.setOrientation(LinearLayout.VERTICAL);
			// Options go into group, which is already added to root, so they always stay above the
			// cancel row whatever order the calls come in.
			group.setBackgroundDrawable(box());
			root.addView(group, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		int dp(float v) {
			return DensityUtils.dp2px(context, v);
		}

		GradientDrawable box() {
			GradientDrawable d = new GradientDrawable();
			d.setColor(Color.WHITE);
			d.setCornerRadius(dp(8));
			return d;
		}

		/** A grey line of text above the options (no action). */
		void addMessage(String message) {
			TextView tv = row(message, 0xFF888888);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			int pad = dp(15);
			tv.setPadding(pad, pad, pad, pad);
			// Drops the 50 dp minimum that row() sets, so the message is only as tall as its text
			// and padding.
			tv.setMinHeight(0);
			addToGroup(tv);
		}

		void addOption(String text, int color, final OnBottomDialogListener listener) {
			TextView tv = row(text, color);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismiss runs before the listener, so the sheet is already closing when the
					// listener starts.
					dialog.dismiss();
					if (listener != null) {
						listener.onClicked();
					}
				}
			});
			addToGroup(tv);
		}

		void setCancel(String cancel) {
			// Null or empty text falls back to "取消". Each call adds another row to root, so
			// setCancel should be called once.
			TextView tv = row(cancel == null || cancel.length() == 0 ? "取消" : cancel, TEXT_COLOR);
			tv.setBackgroundDrawable(box());
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = dp(8);
			root.addView(tv, lp);
		}

		private TextView row(String text, int color) {
			TextView tv = new TextView(context);
			tv.setText(text);
			tv.setTextColor(color);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tv.setGravity(Gravity.CENTER);
			tv.setMinHeight(dp(50));
			return tv;
		}

		private void addToGroup(View v) {
			// A 1 px divider goes before every row but the first: three options give option, line,
			// option, line, option.
			if (group.getChildCount() > 0) {
				View line = new View(context);
				line.setBackgroundColor(0xFFDDDDDD);
				group.addView(line, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			group.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		void show() {
			dialog.setContentView(root);
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			// The transparent window background leaves only the rounded boxes and root padding
			// visible. Bottom gravity and MATCH_PARENT width pin the sheet across the foot of the
			// screen.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			dialog.show();
		}
	}
}
