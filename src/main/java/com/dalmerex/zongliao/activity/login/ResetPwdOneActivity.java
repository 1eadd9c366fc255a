/*
 * First step of a password reset: collects a phone number and passes it to ResetPwdTwoActivity.
 * The keyboard is raised shortly after the screen opens and is lowered before leaving through
 * either title-bar button.
 */
package com.dalmerex.zongliao.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPwdOneActivity extends Activity
{
	private EditText phone_num_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_reset_pwd_one_layout);
		initView();
		initLisenter();
		// Called last so phone_num_edit is already bound when the delayed task runs.
		showSoftKeyboard();
	}

	private void initView()
	{
		((TextView) findViewById(R.id.title_textview)).setText("重置密码");
		((TextView) findViewById(R.id.title_right_tv)).setText("下一步");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		phone_num_edit = (EditText) findViewById(R.id.phone_num_edit);
	}

	private void initLisenter()
	{
		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
				hideSoftKeyboard();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Blank or whitespace-only input does nothing; no format check is made here.
				if (!TextUtils.isEmpty(phone_num_edit.getText().toString().trim()))
				{
					hideSoftKeyboard();
					Intent intent = new Intent(ResetPwdOneActivity.this, ResetPwdTwoActivity.class);
					// The untrimmed text is passed on, so surrounding spaces reach the next step.
					intent.putExtra("phone_num", phone_num_edit.getText().toString());
					startActivity(intent);
				}
			}
		});
	}

	private void showSoftKeyboard()
	{
		// java.util.Timer runs the task on its own background thread 100 ms later, after onCreate
		// has returned.
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				InputMethodManager m = (InputMethodManager) phone_num_edit.getContext().getSystemService(INPUT_METHOD_SERVICE);
				// SHOW_FORCED opens the keyboard without waiting for the user to tap the field.
				m.showSoftInput(phone_num_edit, InputMethodManager.SHOW_FORCED);
			}

		}, 100);
	}

	private void hideSoftKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phone_num_edit.getWindowToken(), 0);
		try
		{
			// Blocks the calling thread for 20 ms after asking the keyboard to hide.
			Thread.sleep(20);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	protected void onDestroy()
	{
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
