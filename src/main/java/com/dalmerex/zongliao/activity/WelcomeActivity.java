/*
 * Shows the welcome layout and waits for start_btn. The click records the first run through
 * ZongLiaoApplication.setFirstTime, then replaces this screen with LoginActivity.
 */
package com.dalmerex.zongliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.login.LoginActivity;

/**
 * First-run screen. Its button marks the first run as done, so later starts skip it, and goes on
 * to login.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZongLiaoApplication.setFirstTime();
				startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
				// Finishing takes the welcome screen off the back stack, so pressing back on login
				// does not return here.
				finish();
			}
		});
	}
}
