/*
 * Loads a tribe's member list one page at a time and shows it in an XListView that supports pull
 * to refresh and load more. The shared page counter links onRefresh, onLoadMore and getData, and
 * the failure callback steps it back so a failed page can be requested again. When join_identity
 * is 2 or 3, a title button opens ElectionCandidateActivity with the first page of members. Each
 * entry picked there is sent as its own add request. Every successful add reloads the list from
 * page 1.
 */
package com.dalmerex.zongliao.activity.tribe;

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
import com.dalmerex.zongliao.activity.contacts.UserDetailActivity;
import com.dalmerex.zongliao.activity.personl.MeDetailActivity;
import com.dalmerex.zongliao.activity.tribe.election.ElectionCandidateActivity;
import com.dalmerex.zongliao.adapter.TribalMemberListAdatper;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.widget.XListView;

import java.util.ArrayList;

public class TribalMemberListActivity extends Activity implements XListView.IXListViewListener
{
	private View loading;
	private XListView mListView;
	private TextView no_data_tv;
	private TribalMemberListAdatper adapter;
	/**
	 * 1-based page number sent with every list request. Example: at page 2, onLoadMore sets 3; if
	 * that request fails, OnFail sets it back to 2.
	 */
	private int page=1;
	private String tribal_id="";
	private int join_identity=-1;
	/**
	 * Replaced only when page 1 arrives, so it holds the first page alone; it is what the
	 * candidate picker receives.
	 */
	private ArrayList <FriendEntity> friends=new ArrayList<FriendEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_tribe_nearby_layout);
		tribal_id=getIntent().getStringExtra("tribal_id");
		// Falls back to -1 when the extra is absent, which matches neither 2 nor 3, so the add
		// button stays off.
		join_identity=getIntent().getIntExtra("join_identity", -1);
		initView();
		initListener();
		// Shown before the first request; handler message 0 hides it on success and on failure
		// alike.
		loading.setVisibility(View.VISIBLE);
		getData();
	}

	private void initView()
	{
		((TextView)findViewById(R.id.title_textview)).setText("部落成员");
		// This is the only place the right title area is made visible, so the add button exists
		// only for these two values.
		if(join_identity==2||join_identity==3){
			((TextView)findViewById(R.id.title_right_tv)).setText("添加");
			findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		}
		
		mListView=(XListView)findViewById(R.id.trial_list);
		no_data_tv=(TextView)findViewById(R.id.no_data_tv);
		loading=findViewById(R.id.loading);
	}
	
	private void initListener()
	{
		// Without this, XListView would not call onLoadMore and only the first page could be
		// shown.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				FriendEntity mFriendEntity = (FriendEntity) (parent.getAdapter() .getItem(position)) ;
				// Positions whose adapter item is null are ignored.
				if ( mFriendEntity != null )
				{
					Intent intent = new Intent();
					// The signed-in user's own row opens MeDetailActivity with no extra; any other
					// row passes its cust_id to UserDetailActivity.
					if (mFriendEntity.custId.equals(ZongLiaoApplication.getCustId()))
					{
						intent.setClass(TribalMemberListActivity.this, MeDetailActivity.class);
					}
					else
					{
						intent.setClass(TribalMemberListActivity.this, UserDetailActivity.class);
						intent.putExtra("cust_id", mFriendEntity.custId);
					}
					startActivity(intent);
				}
			}
		});
		
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TribalMemberListActivity.this, ElectionCandidateActivity.class);
				intent.putExtra("friends", friends);
				intent.putExtra("type", 3);
				// Request code 100 is the one onActivityResult checks before adding the returned
				// entries.
				startActivityForResult(intent, 100);
			}
		});
	}
	
	private void getData()
	{
		GetMemberTribeListInvokItem item=new GetMemberTribeListInvokItem(page+"",tribal_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4), new OnHttpRequestTextListener()
		{
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath)
			{
				// The loading view and the refresh and load-more indicators are stopped before the
				// result is checked, so they also end when the code is not 2000.
				myHandler.sendEmptyMessage(0);
				onLoad();
				GetMemberTribeListInvokItem.GetMemberTribeListInvokItemResult result=((GetMemberTribeListInvokItem)item).getOutput();
				if (result != null && result.code==2000)
				{
					// Page 1 replaces the whole adapter content; later pages are appended.
					if(page==1)
					{
						// An empty first page sends message 1, which swaps the list for the
						// no-data hint.
						if(result.arrayList==null||result.arrayList.size()<1){
							myHandler.sendEmptyMessage(1);
						}else{
							no_data_tv.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
						
						if(adapter==null){
							adapter=new TribalMemberListAdatper(TribalMemberListActivity.this, result.arrayList);
							mListView.setAdapter(adapter);
						}else{
							adapter.setData(result.arrayList);
						}
						
						friends=result.arrayList;
						// The footer is shown again after each first-page load, because an earlier
						// empty page may have removed it.
						mListView.showFooterView();
					}
					else
					{
						// An empty later page removes the footer and shows a toast; page keeps its
						// incremented value here.
						if(result.arrayList==null||result.arrayList.size()<1){
							mListView.removeFooterView();
							ZongLiaoApplication.showToast("已显示全部");
						}else{
							if(adapter==null){
								adapter=new TribalMemberListAdatper(TribalMemberListActivity.this, result.arrayList);
								mListView.setAdapter(adapter);
							}else if(result.arrayList!=null){
								adapter.addData(result.arrayList);
							}
						}
					}
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {}
			
			@Override
			public void OnFail(boolean isCache, String reason)
			{
				// Only load-more pages are rolled back, so a failed refresh stays at page 1.
				if(page>1){
					page=page-1;
				}
				myHandler.sendEmptyMessage(0);
				onLoad();
			}
		});
	}
	
	private void onLoad()
	{
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	@Override
	public void onRefresh()
	{
		page=1;
		getData();
	}

	@Override
	public void onLoadMore()
	{	
		page=page+1;
		getData();
	}
	
	// 0: hide the loading view, 1: show the empty-list hint
	private Handler myHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what==0){
				if(loading!=null){
					loading.setVisibility(View.GONE);
				}
			}else if(msg.what==1){
				no_data_tv.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		};
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){
			if(resultCode==RESULT_OK){
				if(requestCode==100){
					// The picker returns its selection under "friends_ids". Each entry starts a
					// separate add request, so three picks give three requests and up to three
					// reloads.
					ArrayList<FriendEntity> arrayList=(ArrayList<FriendEntity>) data.getSerializableExtra("friends_ids");
					for(int i=0;i<arrayList.size();i++){
						addTribalAudience(arrayList.get(i).custId);
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void addTribalAudience(String receive_cust_id){
		loading.setVisibility(View.VISIBLE);
		AddTribeCustsInvokItem item=new AddTribeCustsInvokItem(receive_cust_id,tribal_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener()
		{
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath)
			{
				myHandler.sendEmptyMessage(0);
				AddTribeCustsInvokItem.AddTribeCustsInvokItemResult result=((AddTribeCustsInvokItem)item).getOutput();
				if (result != null && result.code==2000)
				{
					ZongLiaoApplication.showToast("添加成功");
					// Resetting to page 1 makes the reload replace any appended pages with a fresh
					// first page.
					page=1;
					getData();
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {}
			
			@Override
			public void OnFail(boolean isCache, String reason)
			{
				ZongLiaoApplication.showToast(reason);
				myHandler.sendEmptyMessage(0);
			}
		});
	}
}
