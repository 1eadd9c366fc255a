/*
 * Shows a paged list of one tribe's elections, built from the "chat_id", "tribal_id" and
 * "join_identity" extras. getData sends a GetElectionListInvokItem for the current page through
 * the shared request queue, and its callbacks fill or extend an ElectionListAdapter.
 * Pull-to-refresh resets page to 1 and load-more increments it; a failed later page rolls the
 * counter back. myHandler switches the loading and empty views. Tapping a row opens the election
 * detail; the title button opens the create screen, and returning from it reloads page 1.
 */
package com.dalmerex.zongliao.activity.tribe.election;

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

public class ElectionListActivity extends Activity implements XListView.IXListViewListener{
	/**
	 * One-based page counter; onLoadMore raises it before the request, and both callbacks lower it
	 * again when a later page fails, so the next load-more asks for the same page.
	 */
	private int page = 1;
	private XListView mListView;
	private ElectionListAdapter adapter;
	private View loading;
	private TextView no_data_tv;
	
	private String chat_id;
	private String tribal_id;
	/**
	 * Stays -1 when the extra is absent; only 2 and 3 make the create button visible.
	 */
	private int join_identity = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the application here and removed in onDestroy, so the two calls must
		// stay paired.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_tribe_nearby_layout);
		chat_id = getIntent().getStringExtra("chat_id");
		tribal_id = getIntent().getStringExtra("tribal_id");
		join_identity = getIntent().getIntExtra("join_identity", -1);
		initView();
		initListener();
		// The spinner is shown before the first request; handler message 0 from either callback
		// hides it again.
		loading.setVisibility(View.VISIBLE);
		getData();
	}

	private void initView() {
		((TextView)findViewById(R.id.title_textview)).setText("选举管理");
		if (join_identity == 2
				|| join_identity == 3) {
			((TextView)findViewById(R.id.title_right_tv)).setText("新建");
			findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		}
		mListView = (XListView) findViewById(R.id.trial_list);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		loading = findViewById(R.id.loading);
	}

	private void initListener() {
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ElectionListActivity.this, AddElectionActivity.class);
				intent.putExtra("chat_id", chat_id);
				intent.putExtra("tribal_id", tribal_id);
				// Request code 100 is the one onActivityResult checks before reloading from page
				// 1, whatever result code the create screen returns.
				startActivityForResult(intent, 100);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The entity is read through the parent's adapter at the reported position, and a
				// null item opens nothing.
				ElectionEntity entity = (ElectionEntity) parent.getAdapter().getItem(position);
				if (entity != null) {
					Intent intent = new Intent(ElectionListActivity.this, ElectionDetailActivity.class);
					// The detail screen receives this chat id under the key "parent_id".
					intent.putExtra("parent_id", chat_id);
					intent.putExtra("election_id", entity.election_id);
					startActivity(intent);
				}
			}
		});
	}

	private void getData(){
		GetElectionListInvokItem invokItem = new GetElectionListInvokItem("" + page, tribal_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(invokItem).SetRequestType(4), new OnHttpRequestTextListener() {
			@Override
			public void OnSuccess(HttpInvokeItem invokeItem, boolean fromCache, String cachefilepath) {
				// Spinner and refresh/load-more indicators are stopped before the result is
				// checked, so they stop on every response, including error codes.
				myHandler.sendEmptyMessage(0);
				onLoad();
				GetElectionListInvokItem.GetElectionListInvokItemResult result = ((GetElectionListInvokItem)invokeItem).getOutput();
				if (result != null && result.code == 2000) {
					// Page 1 replaces the list; an empty first page also sends message 1 to show
					// the no-data text, yet the adapter still gets the empty list.
					if (page == 1) {
						if (result.arrayList == null || result.arrayList.size() < 1) {
							myHandler.sendEmptyMessage(1);
						}
						if (adapter == null) {
							adapter = new ElectionListAdapter(result.arrayList, ElectionListActivity.this);
							mListView.setAdapter(adapter);
						} else {
							adapter.setData(result.arrayList);
						}
						// Re-shown on each first-page load, because reaching the end of a later
						// page removes the footer.
						mListView.showFooterView();
					} else {
						// On a later page an empty result means the end: the footer goes and a
						// toast appears, while page keeps the number just requested.
						if (result.arrayList == null || result.arrayList.size() < 1) {
							mListView.removeFooterView();
							ZongLiaoApplication.showToast("已显示全部");
						} else {
							if (adapter == null) {
								adapter = new ElectionListAdapter(result.arrayList, ElectionListActivity.this);
								mListView.setAdapter(adapter);
							} else if (result.arrayList != null) {
								adapter.addData(result.arrayList);
							}
						}
					}
				} else if (page > 1) {
					page--;
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {/**不需要处理*/}
			
			@Override
			public void OnFail(boolean fromCache, String error) {
				myHandler.sendEmptyMessage(0);
				onLoad();
				if (page > 1) {
					page--;
				}
			}
		});
	}
	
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
		page ++;
		getData();
	}

	/**
	 * Created on the main thread at construction, so messages are handled on the UI thread: what 0
	 * hides the spinner, what 1 swaps the list for the no-data text.
	 */
	private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			} else if (msg.what == 1) {
				no_data_tv.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		}
		
	};
	
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			// Undoes what message 1 may have hidden before reloading from page 1.
			no_data_tv.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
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
