/*
 * Management hub for one tribe. It takes the tribe's id, chat id, name and logo URL from the
 * launching intent, shows the name and logo, and makes each menu row launch a separate management
 * screen. Each launch passes the ids that screen expects: tribal_id, whenever it is passed, is
 * turned into a string, and chat_id goes under either its own key or "parent_id". It extends
 * Activity rather than BaseActivity, so the back row in the title bar is wired in initListener.
 */
package com.dalmerex.zongliao.activity.tribe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.album.AlbumActivity;
import com.dalmerex.zongliao.activity.notices.NoticeListActivity;
import com.dalmerex.zongliao.activity.tribe.customer.TribalCustomerListActivity;
import com.dalmerex.zongliao.activity.tribe.election.ElectionListActivity;
import com.dalmerex.zongliao.activity.tribe.movement.TribalMovementManagerActivity;
import com.dalmerex.zongliao.activity.tribe.operator.OperatorListActivity;
import com.dalmerex.zongliao.activity.tribe.title.TitleListActivity;

public class TribalManagementDetialActivity extends Activity {
	private String chat_id;
	/**
	 * Read with getIntExtra, so a missing or non-int extra leaves 0; every launch that passes it
	 * converts it to a string.
	 */
	private int tribal_id;
	private String name;
	private String pic_url;
	
	private MaskImageView tribal_iv;
	private TextView tribal_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_tribal_management_layout);
		tribal_id = getIntent().getIntExtra("tribal_id", 0);
		name = getIntent().getStringExtra("tribal_name");
		chat_id = getIntent().getStringExtra("chat_id");
		pic_url = getIntent().getStringExtra("tribal_logo");
		initView();
		initListener();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.title_textview)).setText("部落管理详情");
		tribal_iv = (MaskImageView)findViewById(R.id.tribal_iv);
		tribal_name = (TextView)findViewById(R.id.tribal_name);
		
		// The name and logo come straight from the extras; no request is made here, so they show
		// whatever the list row held.
		tribal_iv.SetUrl(pic_url);
		tribal_name.setText(name);
	}
	
	private void initListener(){
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.update_tribal_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the create launch in TribalManagementActivity, which passes no extras,
				// this launch sends is_update true together with the tribe id as a string.
				Intent intent = new Intent(TribalManagementDetialActivity.this, CreateTribalActivity.class);
				intent.putExtra("is_update", true);
				intent.putExtra("tribal_id", tribal_id+"");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.tribal_money_layout).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Fee management receives only the chat id.
				Intent intent = new Intent(TribalManagementDetialActivity.this, TribalFeeManagerActivity.class);
				intent.putExtra("chat_id", chat_id);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.tribal_member_management_layout).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TribalManagementDetialActivity.this, TribalCustomerListActivity.class);
				intent.putExtra("tribal_id", tribal_id+"");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.movement_management_layout).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TribalManagementDetialActivity.this, TribalMovementManagerActivity.class);
				intent.putExtra("tribal_id", tribal_id+"");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.tribal_album_layout).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The album is keyed by the chat id passed as parent_id; join_identity 3 and type
				// 2 are passed unchanged, and the notice and election screens get the same
				// join_identity.
				Intent intent = new Intent(TribalManagementDetialActivity.this, AlbumActivity.class);
				intent.putExtra("parent_id", chat_id);
				intent.putExtra("tribal_id", tribal_id+"");
				intent.putExtra("join_identity", 3);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.tribal_notification_management_layout).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Unlike the album, title and staff screens, notices take the tribe id as
				// parent_id and the chat id under its own key.
				Intent intent = new Intent(TribalManagementDetialActivity.this, NoticeListActivity.class);
				intent.putExtra("parent_id", tribal_id+"");
				intent.putExtra("join_identity", 3);
				intent.putExtra("chat_id", chat_id);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.tribal_election_management_layout).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Elections receive chat_id, the tribe id as a string, and join_identity 3.
				Intent intent = new Intent(TribalManagementDetialActivity.this, ElectionListActivity.class);
				intent.putExtra("chat_id", chat_id);
				intent.putExtra("join_identity", 3);
				intent.putExtra("tribal_id", tribal_id+"");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.tribal_title_management_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title screen and the staff screen below both receive the chat id as
				// parent_id plus the tribe id.
				Intent intent = new Intent(TribalManagementDetialActivity.this, TitleListActivity.class);
				intent.putExtra("parent_id", chat_id);
				intent.putExtra("tribal_id", tribal_id+"");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.tribal_staff_management_layout).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TribalManagementDetialActivity.this, OperatorListActivity.class);
				intent.putExtra("parent_id", chat_id);
				intent.putExtra("tribal_id", tribal_id+"");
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
		// Removes this screen from the application's registry, pairing with addActivity in
		// onCreate.
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
