/*
 * Lists, page by page, the tribes returned by GetManageTribeListInvokItem, in an XListView with
 * pull-to-refresh and load-more. The page field drives each request: onRefresh and onRestart reset
 * it to 1, onLoadMore increments it, and OnFail steps it back. Page 1 replaces the adapter's data,
 * or shows the no-data text when it is empty; later pages are appended, and an empty later page
 * removes the footer. The title-bar button opens tribe creation, and tapping a row opens
 * TribalManagementDetialActivity for that tribe.
 */
package com.dalmerex.zongliao.activity.tribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.widget.XListView;

public class TribalManagementActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView mListView;
	/**
	 * 1-based number of the last requested page, sent with every request.
	 */
	private int page = 1;
	private MyJoinedTribeAdapter adapter;
	private TextView no_data_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_tribe_nearby_layout);
		initView();
		backListener();
		// The loading view is shown only for this first load; refresh and load-more do not show
		// it.
		loading.setVisibility(View.VISIBLE);
		getData();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.title_textview)).setText("部落管理");
		((TextView)findViewById(R.id.title_right_tv)).setText("创建部落");
		
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		
		mListView = (XListView) findViewById(R.id.trial_list);
		no_data_tv = (TextView)findViewById(R.id.no_data_tv);
		loading = findViewById(R.id.loading);
		
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TribalManagementActivity.this, CreateTribalActivity.class);
				startActivity(intent);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The entity is read through the parent's adapter and passed on as four extras.
				// TribalManagementDetialActivity reads "tribal_id" with getIntExtra, so the id
				// must be put as an int, or the detail screen falls back to 0.
				TribalEntity entity = (TribalEntity) ((Adapter)parent.getAdapter()).getItem(position);
				
				Intent intent = new Intent(TribalManagementActivity.this, TribalManagementDetialActivity.class);
				intent.putExtra("tribal_id", entity.getId());
				intent.putExtra("chat_id", entity.getChat_id());
				intent.putExtra("tribal_name", entity.getTitle());
				intent.putExtra("tribal_logo", entity.getPic());
				startActivity(intent);
			}
			
		});
		
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
	}
	
	private void getData() {
		// The page number is sent as a string, with request type 4.
		GetManageTribeListInvokItem item = new GetManageTribeListInvokItem(page+"");
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4),
			new OnHttpRequestTextListener() {
				@Override
				public void OnProgress(long total_bytes, long downloaded_bytes) {
				}

				@Override
				public void OnSuccess(HttpInvokeItem item, boolean isCached,
						String cachedFilePath) {
					myHandler.sendEmptyMessage(0);
					// Both the refresh and the load-more indicators are stopped on every response,
					// whatever the result.
					onLoad();
					GetManageTribeListInvokItem.GetManageTribeListInvokItemResult result = ((GetManageTribeListInvokItem) item).getOutput();
					if (result != null && result.code == 2000) {
						if(page == 1){
							// When the first page is empty or missing, the no-data text replaces
							// the list; the adapter is still created or reset below with that same
							// list.
							if(result.arrayList == null || result.arrayList.size() < 1){
								myHandler.sendEmptyMessage(1);
								no_data_tv.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							}
							
							if(adapter == null){
								adapter = new MyJoinedTribeAdapter(TribalManagementActivity.this, result.arrayList, true);
								mListView.setAdapter(adapter);
							}else{
								// A refresh replaces the existing adapter's data instead of
								// building a new adapter.
								adapter.setData(result.arrayList);
							}
							mListView.showFooterView();
						}else if(result.arrayList != null && result.arrayList.size() >= 1) {
							if (adapter == null) {
								adapter = new MyJoinedTribeAdapter(TribalManagementActivity.this, result.arrayList, true);
								mListView.setAdapter(adapter);
							} else if (result.arrayList != null) {
								adapter.addData(result.arrayList);
							}
						}else{
							// An empty later page ends paging: the footer is removed and a toast
							// says everything has been shown.
							mListView.removeFooterView();
							ZongLiaoApplication.showToast("已显示全部");
						}
					}
				}
	
				@Override
				public void OnFail(boolean isCached, String failString) {
					// This undoes the increment from onLoadMore so that the next load-more asks
					// for the same page again. For example, a failed page 3 sets page back to 2,
					// and the next onLoadMore requests 3 again; page 1 is never lowered.
					if (page > 1) {
						page--;
					}
					myHandler.sendEmptyMessage(0);
					onLoad();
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

	/** Back from creating (or editing) a tribe: the list is loaded again. */
	@Override
	protected void onRestart() {
		super.onRestart();
		// This undoes the empty-state layout that page 1 may have applied; the refresh shows it
		// again only if the list is still empty.
		no_data_tv.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		onRefresh();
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
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
