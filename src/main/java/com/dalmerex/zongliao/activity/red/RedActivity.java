/*
 * Entry screen for red envelopes that sends the user on to other screens. The title-bar right
 * button opens a bottom dialog: its first choice opens ReceviedOrSendRedActivity with type 1
 * (received) and its second with type 2 (sent). The two envelope images open SendRedActivtiy with
 * type 1 or 2.
 */
package com.dalmerex.zongliao.activity.red;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evmetro.control.callback.OnBottomDialogListener;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.widget.BottomDialog;

public class RedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_red_layout);
		initView();
		backListener();
		initListener();
	}

	private void initView() {
		((TextView)findViewById(R.id.title_right_tv)).setText("我的红包");
		// Made visible because initListener turns this area into the button that opens the list
		// choices.
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
	}

	private void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first listener passed handles the received choice and the second the sent
				// choice; ReceviedOrSendRedActivity branches on the type extra they set.
				BottomDialog.showBottomDialog(RedActivity.this, new OnBottomDialogListener() {
					
					@Override
					public void onClicked() {
						Intent intent=new Intent(RedActivity.this, ReceviedOrSendRedActivity.class);
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				}, new OnBottomDialogListener() {
					
					@Override
					public void onClicked() {
						Intent intent=new Intent(RedActivity.this, ReceviedOrSendRedActivity.class);
						intent.putExtra("type", 2);
						startActivity(intent);
					}
				});
			}
		});
		findViewById(R.id.red_iv1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(RedActivity.this, SendRedActivtiy.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		findViewById(R.id.red_iv2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(RedActivity.this, SendRedActivtiy.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

}
