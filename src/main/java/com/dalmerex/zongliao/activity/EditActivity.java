/*
 * Provides a one-field text editor that returns the edited text to its caller. The title, hint and
 * starting text arrive as intent extras, and the keyboard opens shortly after the screen appears.
 * Save returns the new text as "newStr" with RESULT_OK, but only when the text is non-empty and
 * differs from the starting text. Back finishes with no result.
 */
package com.dalmerex.zongliao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;

import java.util.Timer;
import java.util.TimerTask;

public class EditActivity extends Activity {

	private TextView titleTextView;
	private EditText edit_info_edittext;
	private String oldStr = "", titleStr = "", hintStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so the application's list only holds this
		// activity while it exists.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_edit_info_layout);
		initView();
		initLinstener();
	}

	private void initView() {
		titleTextView = (TextView) findViewById(R.id.title_textview);
		edit_info_edittext = (EditText) findViewById(R.id.edit_info_edittext);

		((TextView) findViewById(R.id.title_right_tv)).setText("保存");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);

		oldStr = this.getIntent().getStringExtra("oldStr");
		titleStr = this.getIntent().getStringExtra("titleStr");
		hintStr = this.getIntent().getStringExtra("hintStr");

		edit_info_edittext.setHint(hintStr);
		titleTextView.setText(titleStr);

		// A null or empty oldStr leaves the field blank. Otherwise the cursor moves to the end, so
		// "abc" puts it at index 3.
		if (!TextUtils.isEmpty(oldStr)) {
			edit_info_edittext.setText(oldStr);
			edit_info_edittext.setSelection(oldStr.length());
		}
		showSoftKeyboard();
	}

	private void initLinstener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				finish();
			}
		});

		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newStr = edit_info_edittext.getText().toString();
				// Empty input makes the save tap do nothing: the keyboard stays open and the
				// screen stays.
				if (!TextUtils.isEmpty(newStr)) {
					hideSoftKeyboard();
					// Unchanged text finishes without calling setResult, so the caller receives
					// RESULT_CANCELED and no "newStr" extra.
					if (newStr.equals(oldStr)) {
						finish();
					} else {
						Intent intent = new Intent();
						intent.putExtra("newStr", newStr);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			}
		});
	}

	/**
	 * 开启键盘
	 */
	private void showSoftKeyboard() {
		// Waits 100 ms before asking for the keyboard. The task runs on the Timer's own thread,
		// not the UI thread, and this Timer is never cancelled.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) edit_info_edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edit_info_edittext, 2);
			}
		}, 100);
	}

	/**
	 * 隐藏虚拟键盘
	 */
	private void hideSoftKeyboard() {
		// 隐藏虚拟键盘
		InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard through the window token of the edit field, which must still be
		// attached when this runs.
		manager.hideSoftInputFromWindow(edit_info_edittext.getWindowToken(), 0);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

}
