/*
 * A single-field editor for a participant count. It shows the caller's title, hint and previous
 * value, opens the soft keyboard, and on save returns the typed text as the "result" extra with
 * RESULT_OK. An empty field counts as 100. Text that does not parse as an int, or any value over
 * 1000000, is rejected with a toast and the screen stays open.
 */
package com.dalmerex.zongliao.activity.movement;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MovementMemberActivity extends BaseActivity {
	private String title;
	private String hintStr;
	private String oldStr;
	private EditText memberCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_movement_member_layout);
		oldStr = getIntent().getStringExtra("oldStr");
		title = getIntent().getStringExtra("titleStr");
		hintStr = getIntent().getStringExtra("hintStr");
		initView();
		backListener();
		memberCount.setHint(hintStr);
		((TextView) findViewById(R.id.title_textview)).setText(title);
		if (!TextUtils.isEmpty(oldStr)) {
			memberCount.setText(oldStr);
			// Places the cursor after the prefilled text so typing appends to it.
			memberCount.setSelection(oldStr.length());
		}
		showSoftKeyboard();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("活动人数");
		((TextView) findViewById(R.id.title_right_tv)).setText("保存");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		memberCount = (EditText) findViewById(R.id.search_member_edit);
		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String memberCountStr = memberCount.getText()
								.toString();
						if (TextUtils.isEmpty(memberCountStr)) {
							// Example: a blank field saves as "100", so the caller never receives
							// an empty result.
							memberCountStr = "100";
						}
						int memberCountNum;
						try {
							// Non-digits such as "12a", or a number beyond int range such as
							// "3000000000", throw here. The toast is shown and nothing is
							// returned.
							memberCountNum = Integer.valueOf(memberCountStr);
						} catch (Exception e) {
							ZongLiaoApplication.showToast("只能输入数字，或者数字太大");
							return;
						}
						// Example: "2000000" parses but exceeds the limit, so only the toast
						// appears. The returned string is the raw text, so "007" comes back as
						// "007", not "7".
						if (memberCountNum > 1000000) {
							ZongLiaoApplication.showToast("输入人数太多");
						} else {
							hideSoftKeyboard();
							Intent intent = new Intent();
							intent.putExtra("result", memberCountStr);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
	}

	private void showSoftKeyboard() {
		// The keyboard request runs on the Timer's own thread 100 ms after onCreate, not directly
		// on the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager m = (InputMethodManager) memberCount
						.getContext().getSystemService(INPUT_METHOD_SERVICE);
				m.showSoftInput(memberCount, InputMethodManager.SHOW_FORCED);
			}
		}, 100);
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(memberCount.getWindowToken(), 0);
		try {
			// Blocks the calling UI thread for 20 ms after the hide request, before the click
			// handler sets the result and finishes.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
