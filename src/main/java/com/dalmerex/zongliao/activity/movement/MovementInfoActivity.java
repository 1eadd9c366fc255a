/*
 * Shows the details screen for one movement. The movement id, join count, chat id, join identity
 * and owning tribe name come from the launching Intent, and the header labels are filled from
 * them. The member list is then requested and shown in a grid. Tapping a member opens either the
 * current user's own profile or that user's detail page, and two layout rows open the notice list
 * and album for the same movement. The extras must be read before initView, which displays them,
 * and before getMemberInfo, which sends the id.
 */
package com.dalmerex.zongliao.activity.movement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evmetro.control.widget.MyGridView;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.activity.album.AlbumActivity;
import com.dalmerex.zongliao.activity.contacts.UserDetailActivity;
import com.dalmerex.zongliao.activity.notices.NoticeListActivity;
import com.dalmerex.zongliao.activity.personl.MeDetailActivity;
import com.dalmerex.zongliao.activity.radar.RadarEntity;
import com.dalmerex.zongliao.activity.radar.RadarFriendsAdapter;

public class MovementInfoActivity extends BaseActivity {
	private MyGridView myGridView;
	private RadarFriendsAdapter mAdapter;
	private String movement_id;
	private String join_count = "";
	private String belong_tribe_name = "";
	private TextView member_count_tv;
	private TextView belong_tribal_name;
	private String chat_id = "";
	/**
	 * Stays -1 when the launching Intent has no join_identity extra, and is forwarded unchanged to
	 * the notice and album screens.
	 */
	private int join_identity = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_movement_info_layout);
		movement_id = getIntent().getStringExtra("movement_id");
		join_count = getIntent().getStringExtra("join_count");
		chat_id = getIntent().getStringExtra("chat_id");
		join_identity = getIntent().getIntExtra("join_identity", -1);
		belong_tribe_name = getIntent().getStringExtra("belong_tribe_name");
		initView();
		backListener();
		initListener();
		getMemberInfo(movement_id);
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("活动资料");
		myGridView = (MyGridView) findViewById(R.id.participants);
		member_count_tv = (TextView) findViewById(R.id.member_count_tv);
		belong_tribal_name = (TextView) findViewById(R.id.belong_tribal_name);
		// loading is inherited rather than declared here, and it must be looked up now because
		// getMemberInfo makes it visible right after initView returns.
		loading = findViewById(R.id.loading);
		// When join_count is empty or missing, the layout's own default text is left in place.
		if (!TextUtils.isEmpty(join_count)) {
			member_count_tv.setText(join_count);
		}
		if (!TextUtils.isEmpty(belong_tribe_name)) {
			belong_tribal_name.setText(belong_tribe_name);
		} else {
			belong_tribal_name.setText("公开");
		}
	}

	private void initListener() {
		
		findViewById(R.id.movement_notice_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MovementInfoActivity.this,
								NoticeListActivity.class);
						intent.putExtra("parent_id", movement_id);
						intent.putExtra("chat_id", chat_id);
						intent.putExtra("join_identity", join_identity);
						// Both the notice list and the album receive the movement id as parent_id
						// with type 1.
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				});
		findViewById(R.id.movement_album_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MovementInfoActivity.this,
								AlbumActivity.class);
						intent.putExtra("parent_id", movement_id);
						intent.putExtra("type",1);
						intent.putExtra("join_identity",join_identity);
						startActivity(intent);
					}
				});
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RadarEntity mRadarEntity = (RadarEntity) ((Adapter) parent
						.getAdapter()).getItem(position);
				if (mRadarEntity != null) {
					Intent intent = new Intent();
					// The current customer id is parsed as a number and compared with the member's
					// id. A match opens the user's own page with no extras; any other member's id
					// is passed as a string cust_id.
					if (mRadarEntity.getId() == Long.valueOf(ZongLiaoApplication
							.getCustId())) {
						intent.setClass(MovementInfoActivity.this,
								MeDetailActivity.class);
					} else {
						intent.setClass(MovementInfoActivity.this,
								UserDetailActivity.class);
						intent.putExtra("cust_id",
								mRadarEntity.getId() + "");
					}
					startActivity(intent);
				}
			}
		});
	}

	private void getMemberInfo(String movement_id) {
		// Shown before the request is queued, and both OnSuccess and OnFail then send message 0 to
		// the inherited myHandler.
		loading.setVisibility(View.VISIBLE);
		GetActivityMemberListInvokeItem item = new GetActivityMemberListInvokeItem(
				movement_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {
					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						// The message is sent before the result is checked, so it goes out even
						// when the output is null or its code is not 2000.
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
						GetActivityMemberListInvokeItem.GetActivityMemberListInvokeItemResult result = ((GetActivityMemberListInvokeItem) item).getOutput();
						// Only code 2000 installs an adapter. Any other outcome leaves the grid as
						// it was, which on this screen's single load means empty.
						if (result != null && result.code == 2000) {
							mAdapter = new RadarFriendsAdapter(
									MovementInfoActivity.this,
									result.mArrayList);
							myGridView.setAdapter(mAdapter);
						}
					}
					@Override
					public void OnFail(boolean isCache, String reason) {
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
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
		// Pairs with addActivity in onCreate, so the application's activity registry drops this
		// screen when it is destroyed.
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
