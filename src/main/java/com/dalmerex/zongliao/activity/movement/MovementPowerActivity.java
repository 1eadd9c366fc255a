/*
 * A picker for who can see a movement. It lists the user's tribes fetched from the server beneath
 * a fixed "公开" header row, and returns the choice to the caller with setResult before finishing.
 * The header returns tribal_id 1 with an empty tribal_name and no chat_id. A tribe row returns its
 * id, chat id and title. The list first gets an empty adapter so the header shows while the
 * request runs, and that adapter is replaced when a code 2000 result arrives.
 */
package com.dalmerex.zongliao.activity.movement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.activity.tribe.GetJoinTribeListInvokItem;
import com.dalmerex.zongliao.activity.tribe.TribalEntity;

import java.util.ArrayList;

public class MovementPowerActivity extends BaseActivity  {
	private ListView listview;
	private MovementPowerAdapter mPowerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		ZongLiaoApplication.mApplication.addActivity(this);
		initView();
		backListener();
		getTribalData();
	}
	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("活动权限");
		loading = findViewById(R.id.loading);
		listview = (ListView) findViewById(R.id.listview);
		LinearLayout heander = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.tribal_customer_header_layout, null);
		((TextView) heander.findViewById(R.id.tv)).setText("公开");
		heander.findViewById(R.id.iv).setVisibility(View.GONE);
		mPowerAdapter = new MovementPowerAdapter(this, new ArrayList<TribalEntity>());
		// The header is added before setAdapter, which older Android releases require for list
		// headers.
		listview.addHeaderView(heander);
		listview.setAdapter(mPowerAdapter);
		heander.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The public choice is identified only by tribal_id 1 and an empty name. Callers
				// receive no chat_id extra for it.
				intent.putExtra("tribal_id", 1);
				intent.putExtra("tribal_name", "");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position counts the header row. Looking the item up through parent's
				// header-wrapping adapter maps position 1 to the first tribe, and the header
				// position yields null, which the check below skips.
				TribalEntity mTribalEntity = (TribalEntity) ((Adapter) parent
						.getAdapter()).getItem(position);
				if (mTribalEntity != null) {
					Intent intent = new Intent();
					intent.putExtra("tribal_id", mTribalEntity.getId());
					intent.putExtra("chat_id", mTribalEntity.getChat_id());
					intent.putExtra("tribal_name", mTribalEntity.getTitle());
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});
	}
	private void getTribalData() {
		loading.setVisibility(View.VISIBLE);
		GetJoinTribeListInvokItem item = new GetJoinTribeListInvokItem(1);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override public void OnProgress(long total_bytes, long downloaded_bytes) {}
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						// Sent before the result is inspected, so it goes out even for a null
						// output or a code other than 2000.
						myHandler.sendEmptyMessage(0);
						GetJoinTribeListInvokItem.GetJoinTribeListInvokItemResult result = ((GetJoinTribeListInvokItem) item).getOutput();
						if (result != null && result.code == 2000) {
							// A new adapter is built over the server's list instead of appending
							// to the empty one created in initView.
							mPowerAdapter = new MovementPowerAdapter(
									MovementPowerActivity.this,
									result.arrayList);
							listview.setAdapter(mPowerAdapter);
						}
					}
					@Override
					public void OnFail(boolean isCache, String reason) {
						// The failure reason is shown to the user before the same message 0 that
						// success sends.
						ZongLiaoApplication.showToast(reason);
						myHandler.sendEmptyMessage(0);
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
