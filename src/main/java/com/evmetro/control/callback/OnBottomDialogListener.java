/*
 * The method takes no arguments, so each option needs its own listener instance.
 */
package com.evmetro.control.callback;

/**
 * A tap on one option of a bottom dialog.
 */
public interface OnBottomDialogListener {
	void onClicked();
}
