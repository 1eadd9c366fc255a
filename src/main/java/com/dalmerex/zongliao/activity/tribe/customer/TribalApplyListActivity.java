/*
 * Shows the applications to join one tribe. onCreate registers the activity with the application,
 * sets the layout and reads the tribal_id extra. Only then does it call initView and getData,
 * since the request needs both the id and the list view. The reply list goes to a
 * TribalApplyCustomerAdapter built with type 1, so accepts use the tribe endpoint.
 */
package com.dalmerex.zongliao.activity.tribe.customer;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;

public class TribalApplyListActivity extends BaseActivity {

	private ListView listView;
	private TribalApplyCustomerAdapter adapter;
	private String tribal_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_list_layout);
		tribal_id = getIntent().getStringExtra("tribal_id");
		backListener();
		initView();
		getData();
	}

	/*
	 * 初始化布局
	 */
	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("新会员审核");
		listView = (ListView) findViewById(R.id.listview);
		// Assigns the loading view field inherited from BaseActivity.
		loading = findViewById(R.id.loading);
	}

	/*
	 * 列表
	 */
	private void getData() {
		GetTribeApplyListInvokItem item = new GetTribeApplyListInvokItem(
				tribal_id);

		HttpRequestAsyncTaskQueue
				.getInstance()
				.AddTask(
						new HttpTextAsyncTask(item)
								.SetRequestType(4),
						new OnHttpRequestTextListener() {

							@Override
							public void OnProgress(long total_bytes,
									long downloaded_bytes) {

							}

							@Override
							public void OnFail(final boolean isCache,
									String reason) {
								// Message 0 is sent to the inherited handler on failure and on
								// success alike, before the result is examined.
								myHandler.sendEmptyMessage(0);
							}

							@Override
							public void OnSuccess(HttpInvokeItem item,
									boolean isCache, String cacheFilePath) {
								myHandler.sendEmptyMessage(0);
								GetTribeApplyListInvokItem.GetTribeApplyListInvokItemResult result = ((GetTribeApplyListInvokItem) item)
										.getOutput();

								if (result != null && result.code == 2000) {
									// The first successful load creates the adapter, and later
									// loads hand it the new list through setData.
									if (null == adapter) {
										adapter = new TribalApplyCustomerAdapter(
												TribalApplyListActivity.this,
												result.mArrayList, tribal_id, 1);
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
		// Undoes the addActivity call made in onCreate.
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
