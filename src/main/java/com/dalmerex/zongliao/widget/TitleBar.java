/*
 * Builds a horizontal bar in code and returns it as the first child of a new vertical
 * LinearLayout. The bar holds the back button, the title and an optional right view, and screens
 * stack their content under it by adding to the returned root.
 */
package com.dalmerex.zongliao.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title bar of the screens whose layout is built in code: a "返回" button, the title
 * (android.R.id.title, taking the free width) and, when given, a view on the right.
 */
public class TitleBar {

	/** A vertical root holding the bar; the caller adds the content below it. */
	public static LinearLayout newScreen(Context context, String title, View.OnClickListener back, View right) {
		LinearLayout bar = new LinearLayout(context);
		Button backButton = new Button(context);
		backButton.setText("返回");
		backButton.setOnClickListener(back);
		TextView titleView = new TextView(context);
		// The platform id lets callers find the title view later with
		// findViewById(android.R.id.title) and change its text.
		titleView.setId(android.R.id.title);
		titleView.setText(title);
		bar.addView(backButton);
		// A width of 0 with weight 1 gives the title all the width the button and right view
		// leave, which pushes the right view to the far edge.
		bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		// With a null right view the bar holds only the button and the title.
		if (right != null)
			bar.addView(right);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(bar);
		return root;
	}
}
