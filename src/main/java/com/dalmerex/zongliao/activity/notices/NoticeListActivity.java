/*
 * Lists the notices of one activity or tribe, lets the user open one, and, depending on
 * join_identity, lets them post a new one. onCreate reads the parent id, chat id, type and
 * join_identity from the intent, binds the views and loads the list through
 * GetNoticesListInvokItem. Tapping a row opens NoticeDetailActivity. The publish button starts
 * AddNoticeActivity for a result, after which the list is fetched again.
 */
package com.dalmerex.zongliao.activity.notices;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.entities.NoticeEntity;

public class NoticeListActivity extends BaseActivity {
	
	private TextView no_data_tv;
	private ListView listview;
	private String parent_id;
	private String chat_id;
	private int type = 1;
	/**
	 * Stays -1 when the caller passes no join_identity.
	 */
	private int join_identity = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_list_layout);
		parent_id = getIntent().getStringExtra("parent_id");
		chat_id = getIntent().getStringExtra("chat_id");
		type = getIntent().getIntExtra("type", 1);
		if (getIntent().hasExtra("join_identity")) {
			join_identity = getIntent().getIntExtra("join_identity", -1);
		}
		initView();
		backListener();
		initLisenter();
		getData();
	}

	private void initView() {
		if (type == 1){
			((TextView) findViewById(R.id.title_textview)).setText("活动通知");
		} else {
			((TextView) findViewById(R.id.title_textview)).setText("部落通知");
		}
		// Only 2 or 3 makes the publish layout visible from code. Its click listener below is
		// attached in every case.
		if (join_identity == 2 || join_identity == 3 ){
			((TextView) findViewById(R.id.title_right_tv)).setText("发布");
			findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		}
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		listview = (ListView) findViewById(R.id.listview);
		loading = findViewById(R.id.loading);
	}

	private void initLisenter(){
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoticeListActivity.this,
						AddNoticeActivity.class);
				intent.putExtra("parent_id", parent_id);
				intent.putExtra("chat_id", chat_id);
				intent.putExtra("type", type);
				// Request code 100 is what onActivityResult matches to reload the list.
				startActivityForResult(intent, 100);
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped entity comes from the adapter set in getData, so the positions match
				// its list.
				NoticeEntity movementNoticeEntity = (NoticeEntity) ((Adapter)parent.getAdapter()).getItem(position);
				Intent intent = new Intent(NoticeListActivity.this, NoticeDetailActivity.class);
				intent.putExtra("id", movementNoticeEntity.notice_id + "");
				// The detail screen receives chat_id, not parent_id, as its parent id.
				intent.putExtra("parent_id", chat_id);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
	}
	
	private void getData(){
		loading.setVisibility(View.VISIBLE);
		// Hidden at the start of each load, so a reload clears an earlier empty state.
		no_data_tv.setVisibility(View.GONE);
		
		GetNoticesListInvokItem invokeItem = new GetNoticesListInvokItem(type, parent_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invokeItem).SetRequestType(4) ,
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem _HttpInvokeItem, boolean _isFromCache,
							String _FilePath) {
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
						GetNoticesListInvokItem.GetMovementsNoticesListInvokItemResult result = 
								((GetNoticesListInvokItem) _HttpInvokeItem).getOutput();
						// A null result, any code other than 2000, or an empty list shows the
						// no-data text. A non-empty list replaces the adapter with a fresh one.
						if (result != null && result.code == 2000 && result.arrayList.size() > 0){
							NoticeListAdapter adapter = new NoticeListAdapter(result.arrayList, NoticeListActivity.this);
							listview.setAdapter(adapter);
						} else {
							no_data_tv.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void OnProgress(long _CurrentBytes, long _TotalBytes) {
						
					}

					@Override
					public void OnFail(boolean _isFromCache, String _ErrorString) {
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
					}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for request 100 whatever the result code, so cancelling the add screen also
		// refetches the list.
		if (requestCode == 100){
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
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
