/*
 * Password change screen. Saving reads the old password and two new entries, checks them on the
 * device and then sends them over HTTP. The save button is disabled while a request is running and
 * enabled again on failure or on a rejected result. A successful result shows the server's message
 * and closes the screen. A handler hides the loading view when the request ends.
 */
package com.dalmerex.zongliao.activity.personl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.invokeitems.person.UpdatePwdInvokItem;

/**
 * 修改密码
 * 
 * 
 */
public class UpdatePwdActivity extends Activity {

	private EditText old_pwd_edit;
	private EditText new_pwd_edit_one;
	private EditText new_pwd_edit_two;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd_layout);
		initView();
		initListener();
	}
	/***
	 * 控件声明
	 */
	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("修改密码");
		((TextView) findViewById(R.id.title_right_tv)).setText("保存");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		old_pwd_edit = (EditText) findViewById(R.id.old_pwd_edit);
		new_pwd_edit_one = (EditText) findViewById(R.id.new_pwd_edit_one);
		new_pwd_edit_two = (EditText) findViewById(R.id.new_pwd_edit_two);
		loading = findViewById(R.id.loading);
	}

	private void initListener() {

		findViewById(R.id.back_layout).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.title_right_layout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String old_pwd = old_pwd_edit.getText().toString();
						String new_pwd = new_pwd_edit_one.getText().toString();
						String confirmPassword = new_pwd_edit_two.getText()
								.toString();

						// This message appears only when all three fields are empty; a single
						// empty field fails the length check below instead, since length 0 is
						// under 6.
						if (TextUtils.isEmpty(old_pwd)
								&& TextUtils.isEmpty(new_pwd)
								&& TextUtils.isEmpty(confirmPassword)) {
							ZongLiaoApplication.showToast("密码不能为空!");
						} else if (!checkPwdLength(old_pwd)
								|| !checkPwdLength(new_pwd)
								|| !checkPwdLength(confirmPassword)) {
							ZongLiaoApplication.showToast("密码长度必须为6到16位");
						} else {

							// Any character that encodes to more than one byte in the default
							// charset makes the byte count exceed the char count. Example: "ab中"
							// has length 3 but 5 UTF-8 bytes, so it is rejected.
							if (old_pwd.getBytes().length != old_pwd.length()) {
								ZongLiaoApplication.showToast("旧密码不能包含汉字!");
							} else if (new_pwd.getBytes().length != new_pwd
									.length()) {
								ZongLiaoApplication.showToast("新密码不能包含汉字!");
							} else if (confirmPassword.getBytes().length != confirmPassword
									.length()) {
								ZongLiaoApplication.showToast("确认密码不能包含汉字!");
							} else if (!new_pwd.equals(confirmPassword)) {
								ZongLiaoApplication.showToast("两次密码不相同!");

							} else if (new_pwd.equals(confirmPassword)
									&& new_pwd.equals(old_pwd)) {
								ZongLiaoApplication.showToast("新密码不能和旧密码相同");

							} else {

								// Disabling the button stops repeated taps from sending duplicate
								// requests while one is in progress.
								findViewById(R.id.title_right_layout)
										.setEnabled(false);
								updatePwd(old_pwd, new_pwd, confirmPassword);
							}
						}
					}
				});

	}

	private void updatePwd(String oldPwd, String newPwd, String confirmPassword) {
		loading.setVisibility(View.VISIBLE);
		UpdatePwdInvokItem item = new UpdatePwdInvokItem(oldPwd, newPwd,
				confirmPassword);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					// The button is enabled again so the user can retry, and the failure reason is
					// shown as a toast.
					public void OnFail(boolean arg0, String arg1) {
						findViewById(R.id.title_right_layout).setEnabled(true);
						myHandler.sendEmptyMessage(0);
						ZongLiaoApplication.showToast(arg1);
					}

					public void OnProgress(long arg0, long arg1) {

					}

					public void OnSuccess(HttpInvokeItem mHttpInvokeItem,
							boolean format, String response) {
						myHandler.sendEmptyMessage(0);
						UpdatePwdInvokItem.UpdatePwdInvokItemResult result = ((UpdatePwdInvokItem) mHttpInvokeItem)
								.getOutput();
						// Code 2000 means success: the server message is shown and the screen
						// closes. Otherwise, if a message is present, it is shown and the button
						// is enabled for another try.
						if (result != null && result.code == 2000) {
							ZongLiaoApplication.showToast(result.message.dialog);
							finish();
						}else if(result != null && result.message != null){
							findViewById(R.id.title_right_layout).setEnabled(true);
							ZongLiaoApplication.showToast(result.message.dialog);
						}
					}
				});
	}
	/**
	 * Accepts 6 to 16 characters inclusive: "12345" (5) fails, "123456" (6) passes, a 17-character
	 * string fails.
	 */
	private boolean checkPwdLength(String string) {
		return string.length() < 6 || string.length() > 16 ? false : true;

	}
	
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

	/**
	 * What 0 hides the loading view; the null check covers a message that arrives before initView
	 * has found it.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				break;
			}
		};
	};
}
