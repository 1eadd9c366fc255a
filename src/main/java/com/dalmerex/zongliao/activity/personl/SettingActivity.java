/*
 * Settings screen for message sound and vibration, changing the password, the about page, clearing
 * chat history and logging out. The voice and shake flags mirror values kept in the application
 * config: initData reads them after initView has found the toggle images, and onClick flips a
 * flag, stores the new value and swaps the icon. Clearing history empties both message stores,
 * broadcasts a clear action and closes the screen. Logging out stops the chat service, opens the
 * login screen and closes the activities registered with the application.
 */
package com.dalmerex.zongliao.activity.personl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmetro.control.callback.OnBottomDialogListener;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.PushServiceConn;
import com.dalmerex.zongliao.activity.WebViewActivity;
import com.dalmerex.zongliao.activity.login.LoginActivity;
import com.dalmerex.zongliao.database.TalkMsgManager;
import com.dalmerex.zongliao.database.TopListMsgManager;
import com.dalmerex.zongliao.widget.BottomDialog2;
import com.dalmerex.zongliao.widget.MyDialog;

/******
 * 设置 消息声音和震动 修改密码 登出清空消息
 * 
 *
 */
public class SettingActivity extends Activity implements OnClickListener {

	/**
	 * Local copies of the stored sound and vibration settings; initData replaces these defaults
	 * from config, so each tap inverts the value actually saved.
	 */
	private boolean voice = true;
	private boolean shake = true;

	private ImageView voice_btn;
	private ImageView shake_btn;
	/**
	 * Chat-message and top-list stores, used here only to wipe all history in clearHistory.
	 */
	private TopListMsgManager topListMsgManager = new TopListMsgManager();
	private TalkMsgManager takeMsgManager = new TalkMsgManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering with the application lets ClearAllActivity in exitApp close this screen;
		// onDestroy removes it again.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_setting_layout);
		// initView must run before initData, because initData sets images on voice_btn and
		// shake_btn, which are null until initView finds them.
		initView();
		initLisenter();
		initData();
	}

	/****
	 * 控件声明
	 */
	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("设置");
		voice_btn = (ImageView) findViewById(R.id.voice_btn);
		shake_btn = (ImageView) findViewById(R.id.shake_btn);
		voice_btn.setOnClickListener(this);
		shake_btn.setOnClickListener(this);
	}

	/****
	 * 事件点击
	 */
	private void initLisenter() {
		// 返回上一页
		findViewById(R.id.back_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// 修改密码
		findViewById(R.id.setting_update_pwd_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SettingActivity.this,
								UpdatePwdActivity.class);
						startActivity(intent);

					}
				});
		
		findViewById(R.id.about_zongliao_layout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
				// WebViewActivity chooses its page from the "type" extra; this screen always
				// passes 2.
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});

		// 清空消息
		findViewById(R.id.setting_clear_msg_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						clearHistory();// 清除所有聊天历史
					}
				});

		findViewById(R.id.setting_exit_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showExitDialog();
					}
				});
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		// Records which change was made: 1 sound on, 2 sound off, 3 vibration on, 4 vibration off,
		// 0 when the view is neither toggle.
		int voice_set = 0;
		switch (v.getId()) {
		case R.id.voice_btn:
			// Example: with voice true, a tap stores false, shows the off icon, clears voice and
			// sets voice_set to 2.
			if (voice) {
				ZongLiaoApplication.config.storeMsgVoice(false);
				voice_btn.setImageDrawable(getResources().getDrawable(
						R.drawable.img_button_toggle_off));
				voice = false;
				voice_set = 2;
			} else {
				ZongLiaoApplication.config.storeMsgVoice(true);
				voice_set = 1;
				voice_btn.setImageDrawable(getResources().getDrawable(
						R.drawable.img_button_toggle_on));
				voice = true;
			}
			break;
		case R.id.shake_btn:
			if (shake) {
				ZongLiaoApplication.config.storeMsgShake(false);
				voice_set = 4;
				shake_btn.setImageDrawable(getResources().getDrawable(
						R.drawable.img_button_toggle_off));
				shake = false;
			} else {
				ZongLiaoApplication.config.storeMsgShake(true);
				voice_set = 3;
				shake_btn.setImageDrawable(getResources().getDrawable(
						R.drawable.img_button_toggle_on));
				shake = true;
			}
			break;
		}
		// Stores the recorded value again through the same config call, using the mapping set
		// above.
		switch (voice_set) {
		case 1:
			ZongLiaoApplication.config.storeMsgVoice(true);
			break;
		case 2:
			ZongLiaoApplication.config.storeMsgVoice(false);
			break;
		case 3:
			ZongLiaoApplication.config.storeMsgShake(true);
			break;
		case 4:
			ZongLiaoApplication.config.storeMsgShake(false);
			break;
		}
	}

	/***** 初始化数据 *****/
	private void initData() {
		voice = ZongLiaoApplication.config.getMsgVoice();
		shake = ZongLiaoApplication.config.getMsgShake();
		if (voice) {
			voice_btn.setImageDrawable(getResources().getDrawable(
					R.drawable.img_button_toggle_on));
		} else {
			voice_btn.setImageDrawable(getResources().getDrawable(
					R.drawable.img_button_toggle_off));
		}
		if (shake) {
			shake_btn.setImageDrawable(getResources().getDrawable(
					R.drawable.img_button_toggle_on));
		} else {
			shake_btn.setImageDrawable(getResources().getDrawable(
					R.drawable.img_button_toggle_off));
		}
	}

	// 显示退出提示对话框
	private void showExitDialog() {
		// The message tells the user that history is kept after logout; only confirming the dialog
		// runs exitApp.
		BottomDialog2.showBottomDialog(this,
				"退出后不会删除任何历史记录,下次登录依然可以使用本账号", "", "", -1,
				new OnBottomDialogListener() {
					@Override
					public void onClicked() {
						exitApp();
					}
				});
	}

	/****
	 * 登出
	 */
	private void exitApp() {
		// The chat service is stopped first. LoginActivity is started before ClearAllActivity
		// closes the registered activities, this one included, so a screen is still left in front.
		PushServiceConn.getInstance(this).stopChatService();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		// Clears the flag so the customer status check runs again after the next login.
		ZongLiaoApplication.IS_CHECK_CUST_STATUS = false;// 初始化检测客户状态
		ZongLiaoApplication.mApplication.ClearAllActivity();
	}

	/***
	 * 清除消息提示框
	 */
	private void clearHistory() {
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setMessage("清空所有个人和群的聊天记录?");
		// The positive slot is labelled cancel and only dismisses; the negative slot carries the
		// destructive clear action.
		alertDialog.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.setNegativeButton("清空",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Both stores are emptied before the broadcast, so any receiver that
						// recounts unread messages sees them already gone.
						takeMsgManager.clearEmpty();
						topListMsgManager.clearEmpty();
						Intent intent = new Intent();
						intent.setAction("com.dalmerex.zongliao.activity.clear.msg.count");
						sendBroadcast(intent);
						ZongLiaoApplication.showToast(getResources()
								.getString(R.string.delete_completed));
						finish();
					}
				});
		alertDialog.create().show();
	}
}
