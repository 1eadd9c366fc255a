/*
 * Fills a shared BottomDialog.Sheet with an optional grey message, one confirm option and the
 * cancel row, in that order, and shows it.
 */
package com.dalmerex.zongliao.widget;

import android.content.Context;

import com.evmetro.control.callback.OnBottomDialogListener;

/**
 * A confirmation sheet at the bottom of the screen: a message, one confirm option and a cancel
 * row.
 */
public class BottomDialog2 {

	/**
	 * @param confirm text of the confirm option; "" gives "确定"
	 * @param cancel text of the cancel row; "" gives "取消"
	 * @param confirmColor text colour of the confirm option; -1 keeps the default (red)
	 */
	public static void showBottomDialog(Context context, String message, String confirm,
			String cancel, int confirmColor, OnBottomDialogListener listener) {
		BottomDialog.Sheet sheet = new BottomDialog.Sheet(context);
		if (message != null && message.length() > 0) {
			sheet.addMessage(message);
		}
		// A null confirm also falls back to "确定". A null listener makes the option only close the
		// sheet.
		sheet.addOption(confirm == null || confirm.length() == 0 ? "确定" : confirm,
				confirmColor == -1 ? 0xFFE53935 : confirmColor, listener);
		sheet.setCancel(cancel);
		sheet.show();
	}
}
