/*
 * Takes no arguments, so each menu entry needs its own implementation.
 */
package com.dalmerex.zongliao.callback;

/**
 * A tap on one entry of a popup menu.
 */
public interface IOnclicke {
	void onClicke();
}
