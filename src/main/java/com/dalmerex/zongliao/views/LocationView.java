/*
 * A TextView that shows address text. setAddress is a plain setText, so null or empty text clears
 * it.
 */
package com.dalmerex.zongliao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 聊天中位置消息的内容：显示地址文字。
 */
public class LocationView extends TextView {

	public LocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAddress(String address) {
		setText(address);
	}
}
