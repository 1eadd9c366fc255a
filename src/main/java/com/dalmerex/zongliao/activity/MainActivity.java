/*
 * Acts as the launch entry point and sends the user on to the right screen. When opened from a
 * notification with the user logged in, it starts TabMenuActivity, and for some categories
 * NewFriendsActivity as well. Otherwise it starts LoginActivity. On a normal launch it shows its
 * layout, waits 300 ms, then picks the welcome, login or sign-in path. Every path except a
 * bring-to-front relaunch then finishes this activity.
 */
package com.dalmerex.zongliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.contacts.NewFriendsActivity;
import com.dalmerex.zongliao.activity.login.LoginActivity;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean is_from_notification = getIntent().getBooleanExtra("notification", false);
		if (is_from_notification) {
			if (ZongLiaoApplication.getIsLogoutConfig() == false) {
				Intent intent = new Intent(MainActivity.this, TabMenuActivity.class);
				startActivity(intent);
				String category = getIntent().getStringExtra("category");
				// Only categories "28", "7" and "8" open NewFriendsActivity as well. For example,
				// "7" starts both screens, while "11" starts only the tab menu.
				if (!category.equals("11") && (category.equals("28") || category.equals("7") || category.equals("8"))) { // 跳转新的朋友
					Intent intent2 = new Intent(this, NewFriendsActivity.class);
					startActivity(intent2);
				}
				finish();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}

		} else {

			// When the launch only brings an existing task to the front, this activity closes at
			// once so the screen already showing stays.
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
				finish();
				return;
			}
			setContentView(R.layout.activity_main);
			new Handler().postDelayed(new Runnable() {// 启动延迟
						@Override
						public void run() {
							if (ZongLiaoApplication.getFirstTime()) {
								startActivity(new Intent(MainActivity.this, WelcomeActivity.class));
							} else {
								// Login is required if the logout flag is set, or if either the
								// stored user name or the access token is empty.
								if (ZongLiaoApplication.getIsLogoutConfig() || TextUtils.isEmpty(ZongLiaoApplication.getUserName()) || TextUtils.isEmpty(ZongLiaoApplication.getAccessToken())) {
									startActivity(new Intent(MainActivity.this, LoginActivity.class));
								} else {
									signIn();
								}
							}
							finish();
						}

					}, 300);
		}
	}

	private void signIn() {
		// Starts the push connection before the tab menu opens.
		PushServiceConn.getInstance(this).startConn();
		Intent intent = new Intent(this, TabMenuActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

}
