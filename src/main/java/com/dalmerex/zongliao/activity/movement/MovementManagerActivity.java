/*
 * A menu screen for one movement. It keeps the movement id from the launching Intent and passes it
 * on, either to the edit screen (PublishMovementActivity) or to the application list
 * (MovementApplyListActivity), depending on which row is tapped. The application registration made
 * in onCreate is undone in onDestroy.
 */
package com.dalmerex.zongliao.activity.movement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;

public class MovementManagerActivity extends BaseActivity {
	/**
	 * The "" default is overwritten in onCreate: getStringExtra yields null when the extra is
	 * missing, and that null is forwarded as is.
	 */
	private String movement_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movement_manger_layout);
		ZongLiaoApplication.mApplication.addActivity(this);
		movement_id = getIntent().getStringExtra("movement_id");
		initView();
		backListener();
		initListener();
	}
	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("活动管理");
	}
	private void initListener() {
		findViewById(R.id.update_movement_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MovementManagerActivity.this,PublishMovementActivity.class);
						intent.putExtra("movement_id", movement_id);
						startActivity(intent);
					}
				});
		findViewById(R.id.accept_memenber_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both targets get the same movement_id extra. Neither start asks for a
						// result, so this screen stays open underneath.
						Intent intent = new Intent(MovementManagerActivity.this,MovementApplyListActivity.class);
						intent.putExtra("movement_id", movement_id);
						startActivity(intent);
						
					}
				});
						
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
