/*
 * Shows one chat's payment records in a pull-to-refresh list. onCreate reads chat_id and
 * tribal_id, wires the list and title buttons, and fetches page 1. onRefresh resets page to 1 and
 * onLoadMore increments it before calling getData, so page names the page being fetched. A
 * successful reply replaces the adapter's data for page 1 and appends it for later pages, while
 * errors step page back. The add button opens AddFeeActivity with request code 100, and any return
 * from it reloads page 1.
 */
package com.dalmerex.zongliao.activity.tribe.fee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.widget.XListView;

public class FeeListActivity extends Activity implements XListView.IXListViewListener {
	private String chat_id;
	private XListView mListView;
	private FeeListAdapter adapter;
	private TextView no_data_tv;
	/**
	 * The 1-based page of the request in flight or last loaded; it changes before getData runs,
	 * not after the reply.
	 */
	private int page = 1;
	private String tribal_id;
	private View loading;
	/**
	 * Message 0 hides the loading view; message 1 swaps the list for the empty-data text.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (loading != null)
					loading.setVisibility(View.GONE);
			} else if (msg.what == 1) {
				no_data_tv.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_tribe_nearby_layout);
		chat_id = getIntent().getStringExtra("chat_id");
		tribal_id = getIntent().getStringExtra("tribal_id");
		initView();
		initListener();
		// The loading view is shown only for this first fetch; refresh and load-more do not show
		// it.
		loading.setVisibility(View.VISIBLE);
		getData();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("缴费记录");
		((TextView) findViewById(R.id.title_right_tv)).setText("添加");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		mListView = (XListView) findViewById(R.id.trial_list);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		loading = findViewById(R.id.loading);
	}

	private void initListener() {
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeeListActivity.this, AddFeeActivity.class);
				intent.putExtra("parent_id", chat_id);
				intent.putExtra("tribal_id", tribal_id);
				startActivityForResult(intent, 100);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	private void getData() {
		GetFeeListInvokItem item = new GetFeeListInvokItem(page + "", chat_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4), new OnHttpRequestTextListener() {
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				myHandler.sendEmptyMessage(0);
				onLoad();
				GetFeeListInvokItem.GetFeeListInvokItemResult result = ((GetFeeListInvokItem) item).getOutput();
				// On an error code, a load-more's page steps back, so the next pull-up asks for it
				// again.
				if (result == null || result.code != 2000) {
					if (page > 1) {
						page--;
					}
					return;
				}
				// Example: if page 1 comes back with zero records, message 1 is sent, yet the
				// adapter still gets the empty list, so a later refresh can refill it.
				if (page == 1) {// 第一页
					if (result.arrayList == null || result.arrayList.size() < 1) {
						myHandler.sendEmptyMessage(1);
					} else {
						no_data_tv.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
					if (adapter == null) {
						adapter = new FeeListAdapter(result.arrayList, FeeListActivity.this);
						mListView.setAdapter(adapter);
					} else {
						adapter.setData(result.arrayList);
					}
					// The footer is shown again after each first-page load, which undoes a removal
					// made when a later page came back empty.
					mListView.showFooterView();
				} else {
					// An empty later page marks the end: the footer is removed and, unlike on
					// errors, page is not stepped back.
					if (result.arrayList == null || result.arrayList.size() < 1)// 没有数据了
					{
						mListView.removeFooterView();
						ZongLiaoApplication.showToast("已显示全部");
						return;
					}
					// The adapter can only be null here if page 1 never loaded successfully.
					if (adapter == null) {
						adapter = new FeeListAdapter(result.arrayList, FeeListActivity.this);
						mListView.setAdapter(adapter);
					} else if (result.arrayList != null)
						adapter.addData(result.arrayList);
				}
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}

			@Override
			public void OnFail(boolean isCache, String reason) {
				// Example: if a pull-up from page 2 to page 3 fails, page goes back to 2, so the
				// next load-more asks for page 3 again.
				if (page > 1) {
					page--;
				}
				myHandler.sendEmptyMessage(0);
				onLoad();
			}
		});
	}

	/**
	 * Called on both success and failure, so whichever of the refresh or load-more indicators is
	 * running stops.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		page++;
		getData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The reload runs for request code 100 whatever resultCode is, so backing out of
		// AddFeeActivity also reloads the list.
		if (requestCode == 100) {
			page = 1;
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
