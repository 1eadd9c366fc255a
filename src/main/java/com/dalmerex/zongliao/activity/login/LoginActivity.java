/*
 * Sign-in screen that pre-fills the last account, checks the typed password locally and then
 * queues an asynchronous HTTP login whose callbacks either store the returned profile and open the
 * tab menu or show a wrong-password dialog. That dialog can lead to a bottom sheet that opens
 * RegisterActivity in recovery mode. A separate button hands authorisation to the WeChat SDK and
 * closes this screen at once. The shared loading overlay is shown by login and hidden through
 * myHandler. The activity adds itself to the application's activity list on create and removes
 * itself on destroy.
 */
package com.dalmerex.zongliao.activity.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.evmetro.control.callback.OnBottomDialogListener;
import com.evmetro.control.utilities.Utils;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.ui.RoundedImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.PushServiceConn;
import com.dalmerex.zongliao.activity.TabMenuActivity;
import com.dalmerex.zongliao.invokeitems.login.LoginInvokItem;
import com.dalmerex.zongliao.widget.BottomDialog;
import com.dalmerex.zongliao.widget.MyDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class LoginActivity extends Activity {

	private EditText account_edit;
	private EditText pwd_edit;
	private Button Login_btn;
	private Button register_btn;
	private View loading;
	/**
	 * Login callbacks send an empty message with what 0 to hide the loading overlay; any other
	 * message code is ignored.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			if (msg.what == 0) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			}
		}
	};
	private RoundedImageView angleImageView;
	public IWXAPI mWXApi;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy so the application's list holds only live
		// screens.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_login_layout);
		initView();
		initListener();

		// The name stored by ZongLiaoApplication.setUserName after a successful login; the cursor
		// is placed at its end.
		String phoneNum = ZongLiaoApplication.getUserName();
		if (!TextUtils.isEmpty(phoneNum)) {
			account_edit.setText(phoneNum);
			account_edit.setSelection(phoneNum.length());
		}

		//获取微信APPID
		mWXApi = WXAPIFactory.createWXAPI(this, ZongLiaoApplication.mApplication.WX_APPID, false);
		mWXApi.registerApp(ZongLiaoApplication.mApplication.WX_APPID);

	}

	/**
	 * 初始化view
	 */

	private void initView () {
		loading = findViewById(R.id.loading);
		account_edit = (EditText) findViewById(R.id.account_edit);
		pwd_edit = (EditText) findViewById(R.id.pwd_edit);
		Login_btn = (Button) findViewById(R.id.login_btn);
		register_btn = (Button) findViewById(R.id.register_btn);
		angleImageView = (RoundedImageView) findViewById(R.id.user_iv);
		// Shows the avatar URL that a previous successful login saved into config.
		angleImageView.SetUrl(ZongLiaoApplication.config.getUserAvatar());
	}

	private void initListener () {

		register_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			}
		});

		Login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View v) {
				boolean is_have_network = Utils.isNetworkConnected(ZongLiaoApplication.getAppContext());
				if (!is_have_network) {
					ZongLiaoApplication.showToast(R.string.no_network);
				} else {
					String account = account_edit.getText().toString();
					String pwd = pwd_edit.getText().toString();
					// Checks run in a fixed order: empty fields, a whitespace-only password,
					// non-single-byte characters, any whitespace, then length; only the first
					// failing check shows its toast.
					if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
						if (TextUtils.isEmpty(pwd.trim())) {
							ZongLiaoApplication.showToast("密码不能为空格!");
						} else {
							// 判断密码里面是否有中文
							int i = pwd.getBytes().length;
							int i2 = pwd.length();
							if (i != i2) {
								ZongLiaoApplication.showToast("密码不能包含汉字");
							} else {
								// 判断密码有没空格
								boolean mat = pwd.matches("^(\\s|.*\\s+.*)$");
								if (mat) {
									ZongLiaoApplication.showToast("密码不能包含空格");
								} else {
									// 登陆时候 检测密码长度是否合法
									if (checkPwdLength(pwd)) {//6-16 位
										login(account, pwd);
										hideSoftKeyboard();
									} else {
										ZongLiaoApplication.showToast("密码长度必须为6到16位");
									}

								}
							}
						}
					} else {
						ZongLiaoApplication.showToast("手机号和密码不能为空");
					}
				}
			}
		});


		/**
		 * 微信登录
		 */
		findViewById(R.id.wechat_login_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				if (mWXApi.isWXAppInstalled()){
					// The flag is set before the request because this activity finishes right away
					// and the authorisation result is handled elsewhere.
					ZongLiaoApplication.IS_WX_LOGIN= true;
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_demo";
					mWXApi.sendReq(req);
					finish();
				}else {
					ZongLiaoApplication.showToast("你还未安装微信客户端");
				}
			}
		});

	}

	private void login (final String account, String pwd) {
		// The overlay stays visible and the button disabled until a callback responds; on success
		// the button is left disabled while the next screen opens.
		loading.setVisibility(View.VISIBLE);
		Login_btn.setEnabled(false);
		LoginInvokItem item = new LoginInvokItem(account, pwd);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess (HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						// Registers the device number on any server response, before the result
						// code is checked.
						ZongLiaoApplication.mApplication.regDeviceNo();
						myHandler.sendEmptyMessage(0);
						LoginInvokItem.LoginInvokItemResult result = ((LoginInvokItem) item).getOutput();
						// Only code 2000 counts as success; a null result or any other code is
						// treated as a wrong password.
						if (result != null && result.code == 2000) {
							ZongLiaoApplication.config.setUserName(result.user.cust_name);
							ZongLiaoApplication.config.setUserAvatar(result.user.avatar_normal);
							ZongLiaoApplication.setUserName(account);
							PushServiceConn.getInstance(LoginActivity.this).startConn();
							Intent intent = new Intent(LoginActivity.this, TabMenuActivity.class);
							startActivity(intent);
						} else {
							pwdErrorDialog();
							Login_btn.setEnabled(true);
							myHandler.sendEmptyMessage(0);
						}
					}

					@Override
					public void OnProgress (long total_bytes, long downloaded_bytes) {

					}

					@Override
					public void OnFail (boolean isCache, String reason) {
						// The failure reason from the request queue is shown directly as a toast.
						ZongLiaoApplication.showToast(reason);
						Login_btn.setEnabled(true);
						myHandler.sendEmptyMessage(0);
					}
				});
	}

	private void forgetPwdDialog () {

		// Confirming starts RegisterActivity with is_register set to false and closes this screen;
		// the cancel side has no listener.
		BottomDialog.showBottomDialog(LoginActivity.this, "手机找回密码", null, "取消",
				getResources().getColor(R.color.the_color_blue),
				new OnBottomDialogListener() {
					@Override
					public void onClicked () {
						Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
						intent.putExtra("is_register", false);
						startActivity(intent);
						finish();
					}
				}, null);

	}

	private void pwdErrorDialog () {
		MyDialog.Builder alertDialog = new MyDialog.Builder(LoginActivity.this);
		alertDialog.setMessage("密码错误,请重新输入密码!");
		// The positive button only dismisses; the negative one chains into forgetPwdDialog.
		alertDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick (DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setNegativeButton("忘记密码?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick (DialogInterface dialog, int which) {
				dialog.dismiss();
				forgetPwdDialog();
			}
		});
		alertDialog.create().show();
	}


	private void hideSoftKeyboard () {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the password field's window token to close the keyboard, then pauses the calling
		// thread for 20 ms.
		imm.hideSoftInputFromWindow(pwd_edit.getWindowToken(), 0);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private boolean checkPwdLength (String pwd) {
		// Bounds are inclusive: lengths 6 and 16 pass, 5 and 17 fail.
		if (pwd.length() >= 6 && pwd.length() <= 16) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	public void onBackPressed () {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();
		// Removes this screen from the list it joined in onCreate.
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
