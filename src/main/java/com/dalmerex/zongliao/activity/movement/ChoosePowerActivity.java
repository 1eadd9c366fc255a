/*
 * Lets the user pick one of three visibility levels for an activity and hands the choice back to
 * the caller. The starting type comes from the "selected_type" extra, default 1, and initView
 * shows the check image for it and sets the matching label. Each row's click listener updates both
 * fields and the images. The title's right button returns them with RESULT_OK, while Back leaves
 * without setResult, so the caller sees a cancel.
 */
package com.dalmerex.zongliao.activity.movement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;

/**
 * 选择活动权限
 */
public class ChoosePowerActivity extends BaseActivity {

	private ImageView choose_private_iv, choose_public_iv, choose_invisible_iv;
	/**
	 * 1 is public, 2 friends only and 3 invisible; this is the value sent back on confirm.
	 */
	private int selected_type = 1;
	/**
	 * The label sent back next to selected_type; every row listener sets the two together.
	 */
	private String selected_value = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_power_layout);
		// Registered with the application's activity list and removed again in onDestroy.
		ZongLiaoApplication.mApplication.addActivity(this);
		selected_type = getIntent().getIntExtra("selected_type", 1);
		initView();
		backListener();
		initListener();
	}
	
	private void initView() {
		TextView title = (TextView) findViewById(R.id.title_textview);
		title.setText("活动权限");

		TextView tv=(TextView) findViewById(R.id.title_right_tv);
		tv.setText("确定");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		
		choose_private_iv = (ImageView)findViewById(R.id.choose_private_iv);
		choose_public_iv = (ImageView)findViewById(R.id.choose_public_iv);
		choose_invisible_iv = (ImageView)findViewById(R.id.choose_invisible_iv);
		if(selected_type==1){
			choose_private_iv.setVisibility(View.GONE);
			choose_invisible_iv.setVisibility(View.GONE);
			choose_public_iv.setVisibility(View.VISIBLE);
			selected_value = "公开";
		} else if(selected_type==2) {
			choose_private_iv.setVisibility(View.VISIBLE);
			choose_public_iv.setVisibility(View.GONE);
			choose_invisible_iv.setVisibility(View.GONE);
			selected_value = "朋友可见";
		} else {
			choose_invisible_iv.setVisibility(View.VISIBLE);
			choose_public_iv.setVisibility(View.GONE);
			choose_private_iv.setVisibility(View.GONE);
			selected_value = "不可见";			
		}
	}

	private void initListener() {
		//确定
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent data = new Intent();
				data.putExtra("selected_type", selected_type);
				data.putExtra("selected_value", selected_value);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		//公开
		findViewById(R.id.choose_public_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selected_type = 1;
				selected_value = "公开";
				choose_private_iv.setVisibility(View.GONE);
				choose_invisible_iv.setVisibility(View.GONE);
				choose_public_iv.setVisibility(View.VISIBLE);
			}
		});
		//朋友可见
		findViewById(R.id.choose_private_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selected_type = 2;
				selected_value = "朋友可见";
				choose_private_iv.setVisibility(View.VISIBLE);
				choose_public_iv.setVisibility(View.GONE);
				choose_invisible_iv.setVisibility(View.GONE);
			}
		});
		//不可见
		findViewById(R.id.choose_invisible_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selected_type = 3;
				selected_value = "不可见";
				choose_private_iv.setVisibility(View.GONE);
				choose_public_iv.setVisibility(View.GONE);
				choose_invisible_iv.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// No result is set on this path, so the caller receives RESULT_CANCELED.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
