/*
 * Builds the drop-down menu entirely in code. The constructor fills a vertical LinearLayout with
 * rows chosen by type, and addItem wraps each row's action so the popup is dismissed before the
 * action runs. Type 1 rows start activities directly. Any other type gets two rows that call the
 * IOnclicke callbacks stored by setListener. Because those callbacks are read at click time,
 * setListener may be called after construction, as long as it comes before a tap.
 */
package com.dalmerex.zongliao.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmerex.zongliao.activity.contacts.SearchFriendsActivity;
import com.dalmerex.zongliao.activity.talk.PickFriendsActivity;
import com.dalmerex.zongliao.callback.IOnclicke;

/**
 * 标题栏右上角弹出的菜单。type 1：会话列表（发起群聊、添加朋友）；type 2：活动详情（收藏、分享，由 setListener 处理）。
 */
public class MyPopupWindow extends PopupWindow {

	private Activity mActivity;
	private IOnclicke mFirst;
	private IOnclicke mSecond;

	public MyPopupWindow(Activity activity, int width, int height, int type) {
		super(activity);
		setWidth(width);
		setHeight(height);
		mActivity = activity;
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#393A3F"));
		// Any type other than 1 falls to the second menu, and its rows do nothing until
		// setListener supplies callbacks.
		if (type == 1) {
			addItem(layout, "发起群聊", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.startActivity(new Intent(mActivity, PickFriendsActivity.class));
				}
			});
			addItem(layout, "添加朋友", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.startActivity(new Intent(mActivity, SearchFriendsActivity.class));
				}
			});
		} else {
			addItem(layout, "收藏", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mFirst != null)
						mFirst.onClicke();
				}
			});
			addItem(layout, "分享", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSecond != null)
						mSecond.onClicke();
				}
			});
		}
		// Focusable and outside-touchable, with a non-null transparent background, lets a tap
		// outside or the back key close the popup without drawing a frame.
		setContentView(layout);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private void addItem(LinearLayout layout, String text, final View.OnClickListener listener) {
		TextView item = new TextView(mActivity);
		// This is 12 dp in pixels. Rows get that above and below and twice that at the sides: at
		// density 2, 24 px vertically and 48 px horizontally.
		int pad = (int) (12 * mActivity.getResources().getDisplayMetrics().density);
		item.setPadding(pad * 2, pad, pad * 2, pad);
		item.setText(text);
		item.setTextColor(Color.WHITE);
		item.setTextSize(16);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the action, so the menu is already closing when
				// the new screen or callback starts.
				dismiss();
				listener.onClick(v);
			}
		});
		layout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setListener(IOnclicke first, IOnclicke second) {
		mFirst = first;
		mSecond = second;
	}

	/**
	 * 在 anchor 下方弹出
	 */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
