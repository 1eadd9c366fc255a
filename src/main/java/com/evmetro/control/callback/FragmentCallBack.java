/*
 * Has a single method that passes a string and a count; the implementer decides what to do with
 * them.
 */
package com.evmetro.control.callback;

/**
 * Implemented by the activity hosting the tab fragments; a fragment reports its unread count.
 */
public interface FragmentCallBack {
	void updateMsgCount(String str, int count);
}
