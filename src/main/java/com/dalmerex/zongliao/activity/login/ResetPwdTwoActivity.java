/*
 * Second step of a password reset: shows the phone number handed over by ResetPwdOneActivity and
 * collects a verification code and a new password. As in the first step, the keyboard is raised
 * for the code field shortly after the screen opens and lowered by the title-bar buttons.
 */
package com.dalmerex.zongliao.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPwdTwoActivity extends Activity
{
	private EditText verification_code_edit, new_pwd_edit;
	private String phone_num;
	private Button send_msg_btn;
	private TextView phone_num_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_reset_pwd_two_layout);
		// Set by ResetPwdOneActivity under the key "phone_num"; null when launched without it.
		phone_num = getIntent().getStringExtra("phone_num");
		initView();
		initLisenter();
		showSoftKeyboard();
	}

	private void initView()
	{
		((TextView) findViewById(R.id.title_textview)).setText("手机号验证");
		((TextView) findViewById(R.id.title_right_tv)).setText("确定");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		phone_num_tv = (TextView) findViewById(R.id.phone_num);
		verification_code_edit = (EditText) findViewById(R.id.verification_code_edit);
		new_pwd_edit = (EditText) findViewById(R.id.new_pwd_edit);
		send_msg_btn = (Button) findViewById(R.id.send_msg_btn);
		// Displays the number read in onCreate, which runs before initView.
		phone_num_tv.setText(phone_num);
	}

	private void initLisenter()
	{
		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The keyboard is hidden before finish so it does not remain over the previous
				// screen.
				hideSoftKeyboard();
				finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The confirm button in the title bar only hides the keyboard here.
				hideSoftKeyboard();
			}
		});
		send_msg_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				String verification_code = verification_code_edit.getText().toString();
				String new_pwd = new_pwd_edit.getText().toString();
				// Both fields must be non-empty; an empty code or password is ignored without a
				// message.
				if (!TextUtils.isEmpty(verification_code))
				{
					if (!TextUtils.isEmpty(new_pwd))
					{

					}
				}
			}
		});
	}

	private void showSoftKeyboard()
	{
		Timer timer = new Timer();
		// Delays 100 ms on the Timer's own thread so the request comes after onCreate has
		// returned.
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				InputMethodManager m = (InputMethodManager) verification_code_edit.getContext().getSystemService(INPUT_METHOD_SERVICE);
				m.showSoftInput(verification_code_edit, InputMethodManager.SHOW_FORCED);
			}

		}, 100);
	}

	private void hideSoftKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(verification_code_edit.getWindowToken(), 0);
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
