/*
 * Shows the applicants for one activity in a list, fetched once when the screen opens. onCreate
 * reads movement_id from the launching intent, binds the views, then starts the request. The
 * asynchronous reply builds or refreshes a TribalApplyCustomerAdapter. The activity registers with
 * the application on create and removes itself on destroy.
 */
package com.dalmerex.zongliao.activity.movement;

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
import com.dalmerex.zongliao.activity.tribe.customer.TribalApplyCustomerAdapter;

public class MovementApplyListActivity extends BaseActivity {
	
	private ListView listView;
	
	private TribalApplyCustomerAdapter adapter;
	
	private String movement_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		// The layout must be set before initView looks up views, and movement_id must be read
		// before getData uses it.
		setContentView(R.layout.activity_list_layout);
		movement_id=getIntent().getStringExtra("movement_id");
		backListener();
		initView();
		getData();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.title_textview)).setText("新成员审核");
		listView=(ListView) findViewById(R.id.listview);
		// loading is not declared in this class; it is bound here from the layout.
		loading=findViewById(R.id.loading);
	}
	
	private void getData() {
		GetMovementApplyListInvokItem invokItem = new GetMovementApplyListInvokItem(movement_id);
		HttpTextAsyncTask task = new HttpTextAsyncTask(invokItem).SetRequestType(4);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(task, new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem invokeItem, boolean isCache, String cacheFilePath) {
				// Message 0 goes to the inherited handler on both success and failure, and here it
				// is sent before the result is examined.
				myHandler.sendEmptyMessage(0);
				GetMovementApplyListInvokItem.GetMovementApplyListInvokItemResult r = ((GetMovementApplyListInvokItem) invokeItem).getOutput();
				if (r != null) {
					// Only code 2000 fills the list; any other code, or a null result, leaves the
					// list unchanged.
					if (r.code == 2000) {
						// The adapter is created on the first reply and reused after that, but
						// setAdapter is called each time.
						if (adapter == null) {
							adapter = new TribalApplyCustomerAdapter(MovementApplyListActivity.this, r.mArrayList, movement_id, 2);
						}else {
							adapter.setData(r.mArrayList);
						}
						listView.setAdapter(adapter);
					}
				}
			}
			
			@Override
			public void OnProgress(long totalBytes, long downloadedBytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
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
		finish();
		// Pairs with addActivity in onCreate.
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

}
