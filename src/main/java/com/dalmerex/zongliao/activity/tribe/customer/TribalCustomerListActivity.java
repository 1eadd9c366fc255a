/*
 * Shows a tribe's member list for the tribe_id passed in the launching Intent, loads it from the
 * server once the views exist, and lets the user remove members. A fixed header row opens
 * TribalApplyListActivity for the same tribe. A long press on a member asks for confirmation in
 * deleteDialog, then deleteCoustomer sends the removal and, on success, calls getData again so the
 * list matches the server. Both requests send message 0 to the inherited myHandler whether they
 * succeed or fail.
 */
package com.dalmerex.zongliao.activity.tribe.customer;

import android.content.DialogInterface;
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
import com.dalmerex.zongliao.widget.MyDialog;

import java.util.ArrayList;

public class TribalCustomerListActivity extends BaseActivity{
	
	private ListView listView;
	private TribalCustomerAdapter adapter;
	private String tribal_id;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the application's activity list here and removed in onDestroy, so the
		// two calls must stay paired.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_list_layout);
		// tribal_id is read before initView and getData because the header click, the list request
		// and the delete request all send it.
		tribal_id = getIntent().getStringExtra("tribal_id");
		
		backListener();
		initView();
		
		getData();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("会员管理");
		listView = (ListView) findViewById(R.id.listview);
		loading = findViewById(R.id.loading);
		
		LinearLayout heander = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tribal_customer_header_layout, null);
		// The adapter starts empty and is set before any data arrives, so getData's success path
		// takes the setData branch after onCreate.
		adapter = new TribalCustomerAdapter(this,new ArrayList<CustomerEntity>());
		// addHeaderView puts the header at position 0 and shifts every member position by one.
		listView.addHeaderView(heander);
		listView.setAdapter(adapter);
		
		heander.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(TribalCustomerListActivity.this,TribalApplyListActivity.class);
				intent.putExtra("tribal_id", tribal_id);
				startActivity(intent);
			}
		});	
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// parent.getAdapter() is the header-wrapping adapter, so the position maps through
				// it; for the header row getItem gives null, which the check below skips.
				CustomerEntity customerEntity = (CustomerEntity) ((Adapter) parent.getAdapter()).getItem(position);
			if(customerEntity != null)
			{
				// The signed-in user's own id is refused with a toast, so a member cannot remove
				// themself.
				if(customerEntity.cust_id.equals(ZongLiaoApplication.getCustId())){
					ZongLiaoApplication.showToast("不能删除自己");
				}else{
					deleteDialog(customerEntity.cust_id); 
				}
			}
				
				// Returning false reports the long press as not handled.
				return false;
			}
		});
	}
	

	
	private void deleteDialog(final String cust_id)
	{
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setTitle("删除工作人员");
		alertDialog.setMessage("确定删除该工作人员?");
		alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The dialog is dismissed before the request is queued; choosing no sends nothing.
			deleteCoustomer(cust_id);
			}
		});
		
		alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			   dialog.dismiss();
			}
		});
		
		alertDialog.create().show();
		
	}

	private void getData() {
		GetTribeCustomerListInvokItem item = new GetTribeCustomerListInvokItem(tribal_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache,String reason) {
						myHandler.sendEmptyMessage(0);
					}

					@Override
					public void OnProgress(long totalBytes,long downloadedBytes) {}

					@Override
					public void OnSuccess(HttpInvokeItem item,boolean isCache,String cacheFilePath) {
						myHandler.sendEmptyMessage(0);
						GetTribeCustomerListInvokItem.GetTribeCustomerListInvokItemResult result = ((GetTribeCustomerListInvokItem) item)
								.getOutput();
						// Only code 2000 counts as success; any other code or a null result leaves
						// the current list as it is.
						if (result != null && result.code == 2000) {
							if (adapter == null) {
								adapter = new TribalCustomerAdapter(
										TribalCustomerListActivity.this,
										result.mArrayList);
							} else {
									adapter.setData(result.mArrayList);
								}
								listView.setAdapter(adapter);
							} 
						}
					});
		
	}
	
	/**
	 * Success shows a toast and reloads the list. Otherwise a non-null server message is shown through its dialog
	 * text.
	 */
	private void deleteCoustomer(String cust_id) {
		// tribal_id comes from the launching Intent and cust_id is the member confirmed in
		// deleteDialog.
		DeleteJoinTribalInvokItem item = new DeleteJoinTribalInvokItem(tribal_id,cust_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache,String reason) {
							myHandler.sendEmptyMessage(0);
							
					}

					@Override
					public void OnProgress(long totalBytes,long downloadedBytes) {}

					@Override
					public void OnSuccess(HttpInvokeItem item,boolean isCache,String cacheFilePath) {
						myHandler.sendEmptyMessage(0);
						DeleteJoinTribalInvokItem.DeleteJoinTribalInvokItemResult result = ((DeleteJoinTribalInvokItem) item)
								.getOutput();
						if (result != null && result.code == 2000) 
						{
							ZongLiaoApplication.showToast("删除成功");
							// The whole list is fetched again rather than the row being removed
							// locally.
							getData();
						}else if (result != null && result.message != null)
						{
							ZongLiaoApplication.showToast(result.message.dialog);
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
