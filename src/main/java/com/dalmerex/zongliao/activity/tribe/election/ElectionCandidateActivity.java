/*
 * Lists the user's friends from the local friend database as rows that can be toggled, leaving out
 * anyone already passed in through the friends extra, and hands back the checked ones. The type
 * extra only picks the title, and a non-empty tribal_id switches the screen to staff mode. On
 * confirm, staff mode with at least one pick sends an AddOperatorInvokItem request and closes on a
 * 2000 reply. Otherwise the selected FriendEntity list goes back to the caller as a result extra.
 * getData runs after initView because it uses listview, and mArrayList is filled before the
 * adapter is built over it.
 */
package com.dalmerex.zongliao.activity.tribe.election;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.dalmerex.zongliao.activity.tribe.operator.AddOperatorInvokItem;
import com.dalmerex.zongliao.database.FriendDB;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.entities.SelectedFriendEntity;

import java.util.ArrayList;

//从好友中选择候选人、成员、观察员或工作人员
public class ElectionCandidateActivity extends BaseActivity {
	private ArrayList<SelectedFriendEntity> mArrayList=new ArrayList<SelectedFriendEntity>();
	private ListView listview;
	private CandateAdapter adapter=null;
	private TextView noData;
	/**
	 * Stays -1 when no type extra is given, and any value other than 0, 2 or 3 gives the observer
	 * title.
	 */
	private int type=-1;
	private ArrayList<FriendEntity> friends=new ArrayList<FriendEntity>();//上面已经选择过的人
	private String tribal_id="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_list_layout);
		if (getIntent()!=null&&getIntent().hasExtra("tribal_id")) {
			tribal_id=getIntent().getStringExtra("tribal_id");
		}
		if (getIntent()!=null&&getIntent().hasExtra("type")) {
			type=getIntent().getIntExtra("type", 0);//0标示选举 2标示添加头衔成员 3标示添加部落成员
		}
		if (getIntent() != null && getIntent().hasExtra("friends")) {
			friends = (ArrayList<FriendEntity>) getIntent().getSerializableExtra("friends");
		}
		initView();
		backListener();
		getData();
		adapter=new CandateAdapter(ElectionCandidateActivity.this, mArrayList);
		listview.setAdapter(adapter);
	}
	
	
	private void initView(){
		if (type==0) {
			((TextView) findViewById(R.id.title_textview)).setText("选择候选人");
		}else if (type==2) {
			((TextView) findViewById(R.id.title_textview)).setText("选择头衔成员");
		}else if (type==3) {
			((TextView) findViewById(R.id.title_textview)).setText("选择部落成员");
		}else {
			((TextView) findViewById(R.id.title_textview)).setText("添加观察员");
		}
		// Checked after the type branches, so a tribal_id always overrides the title chosen from
		// type.
		if (!TextUtils.isEmpty(tribal_id)) {
			 ((TextView) findViewById(R.id.title_textview)).setText("添加工作人员");
		}
		 ((TextView) findViewById(R.id.title_right_tv)).setText("确定");
		 loading=findViewById(R.id.loading);
		 findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		 listview=(ListView) findViewById(R.id.listview);
		 listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SelectedFriendEntity mEntity = (SelectedFriendEntity) parent.getAdapter().getItem(position);
				// Matches by custId rather than by position, so every row that shares the tapped
				// custId flips.
				for (int i = 0; i < mArrayList.size(); i++) {
					if (mArrayList.get(i).friend.custId.equals(mEntity.friend.custId)) {
						mArrayList.get(i).isSelected = !mArrayList.get(i).isSelected;
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		 
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String ids=getFriendsIds();
				// Staff mode with nothing checked falls through to the else branch and returns an
				// empty list to the caller.
				if (!TextUtils.isEmpty(tribal_id)&&!TextUtils.isEmpty(ids)) {
					addOperator(ids);
				}else {
					Intent intent = new Intent();
					// Despite the key name, the value is the ArrayList of selected FriendEntity
					// objects, not a string of ids.
					intent.putExtra("friends_ids", getFriends());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
	}

	private ArrayList<FriendEntity> getFriends(){
		 ArrayList<FriendEntity>  entities=new ArrayList<FriendEntity>();
		for (int i = 0; i < mArrayList.size(); i++) {
			if (mArrayList.get(i).isSelected) {
				entities.add(mArrayList.get(i).friend);
			}
		}
		return entities;
	}
	/**
	 * Joins the custIds of checked rows with commas, so checking rows with ids a and c gives
	 * "a,c"; with nothing checked it returns "".
	 */
	private String getFriendsIds(){
		String tmp="";
		 for (int i = 0; i < mArrayList.size(); i++) {
			if (mArrayList.get(i).isSelected) {
				if (TextUtils.isEmpty(tmp)) {
					tmp=mArrayList.get(i).friend.custId;
				}else {
					tmp+=","+mArrayList.get(i).friend.custId;
				}
			}
		}
		 return tmp;
	}
	//获取好友数据
	private void getData(){
		ArrayList<FriendEntity> arrayList=FriendDB.getFriends();
		if (arrayList.size()<1) {
			// noData is guarded because it may be null here, in which case only the list is
			// hidden.
			if (noData!=null) {
				noData.setVisibility(View.VISIBLE);
			}
			listview.setVisibility(View.GONE);
		}else {
			for (int i = 0; i < arrayList.size(); i++) {
				boolean isExist=false;
				// Compares each friend with every entry of friends by custId, so if friends holds
				// custId 7, friend 7 never enters mArrayList.
				if (friends!=null&&friends.size()>0) {
					int size=friends.size();
					for (int j = 0; j < size; j++) {
						if (arrayList.get(i).custId.equals(friends.get(j).custId)) {
							isExist=true;
						}
					}
				}
				if (!isExist) {//已选的好友不在显示列表里
					SelectedFriendEntity mEntity=new SelectedFriendEntity(arrayList.get(i));
					mArrayList.add(mEntity);
				}
				
			}
		}
	}
	
	//添加工作人员
	private void addOperator(String cust_ids ){
		loading.setVisibility(View.VISIBLE);
		AddOperatorInvokItem invokItem=new AddOperatorInvokItem(tribal_id, cust_ids);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(invokItem).SetRequestType(0), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean bFromCache, String path) {
				// Sent on both success and failure, before the result is read, so the same handler
				// message follows every outcome.
				myHandler.sendEmptyMessage(0);
				AddOperatorInvokItem.AddOperatorInvokItemResult result= ((AddOperatorInvokItem)item).getOutput();
				// Only code 2000 counts as success, and any other code leaves the screen open with
				// no toast.
				if (result!=null&&result.code==2000) {
					ZongLiaoApplication.showToast("添加成功");
					setResult(RESULT_OK);
					finish();
				}
				
			}
			
			@Override
			public void OnProgress(long arg0, long arg1) {
				
				
			}
			
			@Override
			public void OnFail(boolean arg0, String arg1) {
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
