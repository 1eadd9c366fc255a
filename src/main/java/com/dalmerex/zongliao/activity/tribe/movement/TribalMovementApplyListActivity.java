/*
 * Shows the activity applications awaiting review for the tribe whose id arrives in the intent
 * extra "tribal_id". onCreate registers the activity with the application, loads the layout, calls
 * backListener, finds the views and then starts the request. The reply handler builds or refreshes
 * a TribalMovementApplyAdapter with the parsed list. onDestroy removes the activity from the
 * application's registry, pairing with addActivity in onCreate.
 */
package com.dalmerex.zongliao.activity.tribe.movement;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;

public class TribalMovementApplyListActivity extends BaseActivity {
	private ListView listView;
	private TribalMovementApplyAdapter adapter;
	private String tribal_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_list_layout);
		// If the extra is missing, tribal_id is null, and string concatenation then puts the text
		// "null" into the request URL.
		tribal_id = getIntent().getStringExtra("tribal_id");
		backListener();
		initView();
		// initView runs first so that listView is assigned before any reply reaches the handler.
		getData();
	}

	private void initView() {
		((TextView) this.findViewById(R.id.title_textview)).setText("新活动审核");
		listView = (ListView) findViewById(R.id.listview);
		loading = (View) findViewById(R.id.loading);
	}

	private void getData() {
		GetTribeMovementApplyListInvokItem item = new GetTribeMovementApplyListInvokItem(
				tribal_id);

		HttpRequestAsyncTaskQueue
				.getInstance()
				.AddTask(
						new HttpTextAsyncTask(item).SetRequestType(4),
						new OnHttpRequestTextListener() {

							@Override
							public void OnProgress(long total_bytes,
									long downloaded_bytes) {
							}

							@Override
							public void OnFail(boolean isCache, String reason) {
								// The inherited myHandler receives the same empty message on
								// failure and on success, before the reply is examined.
								myHandler.sendEmptyMessage(0);
							}

							@Override
							public void OnSuccess(HttpInvokeItem hitem,
									boolean isCache, String cacheFilePath) {
								myHandler.sendEmptyMessage(0);
								GetTribeMovementApplyListInvokItem item = (GetTribeMovementApplyListInvokItem) hitem;
								GetTribeMovementApplyListInvokItem.GetTribeMovementApplyListInvokItemResult result = item
										.getOutput();
								if (result != null && result.code == 2000) {
									// The adapter is created on the first successful reply and
									// afterwards only given the new list. setAdapter runs in both
									// cases.
									if (adapter == null) {
										adapter = new TribalMovementApplyAdapter(
												TribalMovementApplyListActivity.this,
												result.mArrayList, tribal_id);
									} else {
										adapter.setData(result.mArrayList);
									}
									listView.setAdapter(adapter);
								}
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
		finish();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
