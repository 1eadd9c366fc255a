/*
 * Drives one screen used both to register a new account and to reset a password, chosen by the
 * is_register intent extra that onCreate reads before initView and initListener run. The
 * verification-code button checks the phone number, requests a code, then starts a 60-second
 * countdown that keeps the button disabled. The complete button validates all four fields and
 * calls register or updatePwd. A successful registration chains into login, which stores profile
 * data, starts the push connection and opens the main tab screen. Each request shows the shared
 * loading view, and each success and failure callback hides it by sending message 0 to myHandler.
 */
package com.dalmerex.zongliao.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.PushServiceConn;
import com.dalmerex.zongliao.activity.TabMenuActivity;
import com.dalmerex.zongliao.activity.WebViewActivity;
import com.dalmerex.zongliao.invokeitems.login.ForgetPwdInvokeItem;
import com.dalmerex.zongliao.invokeitems.login.LoginInvokItem;
import com.dalmerex.zongliao.invokeitems.login.RegisterInvokeItme;
import com.dalmerex.zongliao.invokeitems.login.ResendCaptchaInvokeItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity
{
	private EditText account_edit, name_edit, pwd_edit, verification_code_edit;
	private Button get_verification_code_btn, complete_btn;
	/**
	 * True for registration, false for password reset; it sets the title and button text, decides
	 * whether the phone format is checked on submit, and is sent with the captcha request.
	 */
	private boolean is_register = true;
	private TextView policyTextView;

	/**
	 * Customer class from the intent, 1 when the extra is absent; register receives it as a
	 * decimal string.
	 */
	private int cust_class;
	private View loading;
	/**
	 * Created during activity construction, so it binds to the main thread's looper and
	 * handleMessage runs there; what 0 hides the loading view, any other value is ignored.
	 */
	private Handler myHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			case 0:
				if (loading != null)
				{
					loading.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}

		}
	};
	/**
	 * Counts down 60000 ms in 1000 ms steps; it is started only after a captcha request succeeds
	 * for a number that does not already exist.
	 */
	CountDownTimer timer = new CountDownTimer(60000, 1000)
	{

		public void onTick(long millisUntilFinished)
		{
			// Shows whole seconds left, e.g. 59500 ms remaining gives 59500 / 1000 = 59 in the
			// label.
			get_verification_code_btn.setText("重发验证码(" + millisUntilFinished / 1000 + ")");
		}

		// Re-enables the button and restores its normal background, undoing what
		// getRegisterCaptcha did when the countdown started.
		public void onFinish()
		{
			get_verification_code_btn.setEnabled(true);
			get_verification_code_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal_bg));
			get_verification_code_btn.setText("重发验证码");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_register_layout);
		// Both extras have defaults, so launching without them opens registration with customer
		// class 1.
		is_register = getIntent().getBooleanExtra("is_register", true);
		cust_class = getIntent().getIntExtra("cust_class", 1);
		initView();
		initListener();
	}

	private void initView()
	{
		loading = findViewById(R.id.loading);
		((TextView) findViewById(R.id.title_textview)).setText("注册");
		account_edit = (EditText) findViewById(R.id.account_edit);
		pwd_edit = (EditText) findViewById(R.id.pwd_edit);
		verification_code_edit = (EditText) findViewById(R.id.verification_code_edit);
		name_edit = (EditText) findViewById(R.id.name_edit);
		complete_btn = (Button) findViewById(R.id.complete_btn);
		get_verification_code_btn = (Button) findViewById(R.id.get_verification_code_btn);
		policyTextView = (TextView) findViewById(R.id.policyTextView);
		// Reset mode keeps the same layout and only changes the title and the confirm button text.
		if (!is_register)
		{
			((TextView) findViewById(R.id.title_textview)).setText("重置密码");
			complete_btn.setText("确定");
		}
	}

	private void initListener()
	{
		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		policyTextView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);

			}
		});
		complete_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				String account_name = account_edit.getText().toString();
				String account_pwd = pwd_edit.getText().toString();
				String verification_code = verification_code_edit.getText().toString();
				String cust_name = name_edit.getText().toString();
				// Checked before any format rule; chekInfo then names only the first empty field.
				if (TextUtils.isEmpty(account_name) || TextUtils.isEmpty(account_pwd) || TextUtils.isEmpty(verification_code) || TextUtils.isEmpty(cust_name))
				{
					chekInfo(account_name, verification_code, account_pwd, cust_name);
				}
				else
				{
					// Rules run in a fixed order, so only the first failing one is reported:
					// length, then whitespace, then non-ASCII characters.
					if (!checkPwdLength(account_pwd))
					{
						ZongLiaoApplication.showToast("密码长度必须为6到16位");
					}
					else
					{
						// Matches when the password contains a whitespace character anywhere, e.g.
						// "abc 123" matches while "abc123" does not.
						boolean mat = account_pwd.matches("^(\\s|.*\\s+.*)$"); // 是否有空格
						if (mat)
						{
							ZongLiaoApplication.showToast("密码不能包含空格");
						}
						else if (account_pwd.getBytes().length != account_pwd.length())
						{
							// Reached when the encoded byte count differs from the char count;
							// with Android's UTF-8 default any non-ASCII character does this, e.g.
							// "密码1234" has 6 chars but 10 bytes.
							ZongLiaoApplication.showToast("密码不能包含汉字");
						}
						else
						{
							// Only registration checks the phone format here; reset mode sends the
							// account text as entered.
							if (is_register)
							{
								if (isMobileNo(account_name))
								{
									register(account_name, account_pwd, verification_code, cust_class + "", cust_name);
								}
								else
								{
									ZongLiaoApplication.showToast("手机号码不合法");
								}
							}
							else
							{
								updatePwd(account_name, verification_code, account_pwd);
							}
						}
					}
				}
			}
		});
		get_verification_code_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				String account_name = account_edit.getText().toString();
				// Both modes must pass isMobileNo before a code is requested.
				if (TextUtils.isEmpty(account_name) || !isMobileNo(account_name))
				{
					ZongLiaoApplication.showToast("输入手机号不合法");
				}
				else
				{
					getRegisterCaptcha(account_name, is_register);
				}
			}
		});
	}

	private void getRegisterCaptcha(final String phoneNum, boolean is_register)
	{
		// Shown here and hidden by message 0 from whichever callback runs.
		loading.setVisibility(View.VISIBLE);
		ResendCaptchaInvokeItem item = new ResendCaptchaInvokeItem(phoneNum, is_register);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener()
		{

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String resultText)
			{
				myHandler.sendEmptyMessage(0);
				ResendCaptchaInvokeItem.ResendCaptchaResult result = ((ResendCaptchaInvokeItem) item).getOutput();
				// Code 2000 marks success; any other result with a message shows its dialog text,
				// and a result with neither shows nothing.
				if (result != null && result.code == 2000)
				{
					// is_exist 1 shows the already-registered toast and does not start the
					// countdown, whatever the mode.
					if (result.is_exist == 1)
					{
						ZongLiaoApplication.showToast("该号码已注册");
					}
					else
					{
						// The button stays disabled until the timer's onFinish re-enables it.
						if (timer != null)
							timer.start();
						get_verification_code_btn.setEnabled(false);
						get_verification_code_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unable_selecter_bg));

					}
				}
				else if (result != null && result.message != null)
				{
					ZongLiaoApplication.showToast(result.message.dialog);
				}
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes)
			{

			}

			@Override
			public void OnFail(boolean isCache, String reason)
			{
				myHandler.sendEmptyMessage(0);
				ZongLiaoApplication.showToast(reason);
			}
		});

	}

	private void register(final String mobile_phone, final String pwd, String phone_validate_code, String cust_class, String cust_name)
	{
		loading.setVisibility(View.VISIBLE);
		RegisterInvokeItme item = new RegisterInvokeItme(mobile_phone, pwd, phone_validate_code, cust_name);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener()
		{

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String resultText)
			{
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
				RegisterInvokeItme.RegisterInvokeItmeResult result = ((RegisterInvokeItme) item).getOutput();
				if (result != null && result.code == 2000)
				{
					// Phone and password are saved to config on any 2000 result, before is_exist
					// is checked.
					ZongLiaoApplication.config.setPwd(pwd);
					ZongLiaoApplication.config.setMobilePhone(mobile_phone);
					if (result.is_exist == 1)
					{
						ZongLiaoApplication.showToast("该号码已经被注册");
					}
					else
					{
						// Logs in at once with the same credentials, so a new user lands on the
						// main screen without typing them again.
						login(mobile_phone, pwd);
					}
				}
				else if (result != null && result.message != null)
				{
					ZongLiaoApplication.showToast(result.message.dialog);
				}
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes)
			{

			}

			@Override
			public void OnFail(boolean isCache, String reason)
			{
				ZongLiaoApplication.showToast(reason);
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 重置密码
	 * 
	 * @param mobile_phone
	 * @param phone_validate_code
	 * @param new_password
	 */
	private void updatePwd(String mobile_phone, String phone_validate_code, String new_password)
	{
		loading.setVisibility(View.VISIBLE);
		ForgetPwdInvokeItem item = new ForgetPwdInvokeItem(mobile_phone, phone_validate_code, new_password);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener()
		{

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String resultText)
			{
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
				ForgetPwdInvokeItem.ForgetPwdInvokeItemResult result = ((ForgetPwdInvokeItem) item).getOutput();
				// On 2000 the server's message dialog is shown and the user returns to the login
				// screen; other results only hide the loading view.
				if (result != null && result.code == 2000)
				{
					ZongLiaoApplication.showToast(result.message.dialog);
					Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes)
			{
				// Unlike the other requests, progress updates here also hide the loading view.
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
			}

			@Override
			public void OnFail(boolean isCache, String reason)
			{
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
				ZongLiaoApplication.showToast(reason);
			}
		});
	}

	/** 手机号验证 */
	private boolean isMobileNo(String mobiles)
	{
		boolean flag = false;
		try
		{
			// With matches() the whole string must fit one alternative: 3 digits, optional dash, 8
			// digits (e.g. "13812345678") or 4 digits, optional dash, 7 digits (e.g.
			// "0755-1234567").
			Pattern p = Pattern.compile("^(\\d{3}-?\\d{8})|(\\d{4}-?\\d{7})$");
			Matcher m = p.matcher(mobiles);
			flag = m.matches();
		}
		catch (Exception e)
		{
		}
		// Any exception during matching leaves flag false, so the number is treated as invalid.
		return flag;
	}

	/**
	 * Reports only the first empty field, in the order phone, code, password, name; called only
	 * when at least one of them is empty.
	 */
	private void chekInfo(String name, String code, String pwd, String userName)
	{
		if (TextUtils.isEmpty(name))
		{
			ZongLiaoApplication.showToast("手机号不能为空");
		}
		else if (TextUtils.isEmpty(code))
		{
			ZongLiaoApplication.showToast("验证码不能为空");
		}
		else if (TextUtils.isEmpty(pwd))
		{
			ZongLiaoApplication.showToast("密码不能为空");
		}
		else if (TextUtils.isEmpty(userName))
		{
			ZongLiaoApplication.showToast("用户名不能为空");
		}
	}

	private boolean checkPwdLength(String pwd)
	{
		// Inclusive range: 6 and 16 characters pass, 5 and 17 fail.
		return pwd.length() >= 6 && pwd.length() <= 16;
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
		// Pairs with addActivity in onCreate so the application's activity list drops this screen.
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

	private void login(final String account, final String Pwd)
	{
		loading.setVisibility(View.VISIBLE);
		LoginInvokItem item = new LoginInvokItem(account, Pwd);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener()
		{

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String resultText)
			{
				myHandler.sendEmptyMessage(0);
				LoginInvokItem.LoginInvokItemResult result = ((LoginInvokItem) item).getOutput();
				// On 2000 the profile name and avatar go to config and the account is set as the
				// current user before the push connection starts.
				if (result != null && result.code == 2000)
				{
					ZongLiaoApplication.config.setUserName(result.user.cust_name);
					ZongLiaoApplication.config.setUserAvatar(result.user.avatar_normal);
					ZongLiaoApplication.setUserName(account);
					// The push connection is started before the tab screen opens, so it is in
					// place once the user reaches the main screen.
					PushServiceConn.getInstance(RegisterActivity.this).startConn();
					Intent intent = new Intent(RegisterActivity.this, TabMenuActivity.class);
					startActivity(intent);
				}
				else
				{
					myHandler.sendEmptyMessage(0);
				}
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes)
			{

			}

			@Override
			public void OnFail(boolean isCache, String reason)
			{
				ZongLiaoApplication.showToast(reason);
				myHandler.sendEmptyMessage(0);
			}
		});

	}
}
