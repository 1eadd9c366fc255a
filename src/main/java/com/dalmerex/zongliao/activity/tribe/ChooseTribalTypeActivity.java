/*
 * Shows a list of tribe types fetched over HTTP and returns the tapped one to the calling
 * activity. onCreate binds the views, sets the click listener and queues the request. Either
 * request outcome sends message 0 to myHandler, which hides the loading view. On success with code
 * 2000 the response list becomes the ListView's adapter, and a tap sends the item's name and id
 * back through setResult before finishing. The activity joins the application's activity list on
 * create and leaves it on destroy.
 */
package com.dalmerex.zongliao.activity.tribe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * 选择部落类型
 */
public class ChooseTribalTypeActivity extends BaseActivity {
	
	private ListView listview;
	private TextView no_data;
	
	// Message 0 hides the loading view once the request has finished
	private Handler myHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			// Only message 0 is handled, and any other what value is ignored.
			if (msg.what == 0) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy so the application's list never keeps this
		// finished activity.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_list_layout);
		
		// Must run before initListener and getData, since both use listview, which is null until
		// it is found here.
		initView();
		
		backListener();
		initListener();
		getData();
	}
	

	
	private void initView(){
		TextView titleTextview = (TextView) findViewById(R.id.title_textview);
		titleTextview.setText("部落类型");
		
		loading = findViewById(R.id.loading);
		listview = (ListView) findViewById(R.id.listview);
		no_data = (TextView) findViewById(R.id.no_data_tv);
		no_data.setVisibility(View.GONE);
	}
	
	private void initListener(){
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the TribalTypeAdapter set in OnSuccess, and a null item
				// leaves the screen open with no result set.
				TribalTypeEntity typeEntity = (TribalTypeEntity) ((Adapter) parent.getAdapter()).getItem(position);
				if (typeEntity != null) {
					Intent intent = new Intent();
					intent.putExtra("type_name", typeEntity.typeName);
					intent.putExtra("type_id", typeEntity.typeId);
					// The caller reads the choice from the extras "type_name" and "type_id".
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
	private void getData() {
		GetTribalTypeInvokeItem getTribalTypeInvokeItem = new GetTribalTypeInvokeItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(getTribalTypeInvokeItem).SetRequestType(4), new OnHttpRequestTextListener() {
					
					@Override
					public void OnProgress(long total_bytes,long downloaded_bytes) {
						
					}
					
					@Override
					public void OnFail(boolean isCachedData, String msg) {
						myHandler.sendEmptyMessage(0);
					}
					
					@Override
					public void OnSuccess(HttpInvokeItem item,boolean isCachedData, String strResponse) {
						// Loading is hidden before the code check, so a code other than 2000
						// leaves an empty list and no_data stays hidden.
						myHandler.sendEmptyMessage(0);
						GetTribalTypeInvokeItem.GetTribalTypeInvokeItemResult out = ((GetTribalTypeInvokeItem) item).getOutput();
						// 2000 marks a successful response
						if (out != null && out.code == 2000) {
							TribalTypeAdapter adapter = new TribalTypeAdapter(ChooseTribalTypeActivity.this, out.mArrayList);
							listview.setAdapter(adapter);
						}
					}

		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

}
