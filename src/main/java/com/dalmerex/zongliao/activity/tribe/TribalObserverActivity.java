/*
 * Shows a tribe's observers in a grid built by ParticipantAdapter, loaded in one request with no
 * paging. When join_identity is 2 or 3, the creator flags are passed to the adapter, and the last
 * grid cells act as buttons. One button toggles delete mode and the other opens the candidate
 * picker. In delete mode, tapping an observer sends a removal request. Picked candidates are added
 * one request each, and every successful add or removal reloads the whole grid.
 */
package com.dalmerex.zongliao.activity.tribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.activity.contacts.UserDetailActivity;
import com.dalmerex.zongliao.activity.personl.MeDetailActivity;
import com.dalmerex.zongliao.activity.tribe.customer.DeleteJoinTribalInvokItem;
import com.dalmerex.zongliao.activity.tribe.election.ElectionCandidateActivity;
import com.dalmerex.zongliao.adapter.ParticipantAdapter;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.selrelio.model.GroupTalkParticipant;

import java.util.ArrayList;

public class TribalObserverActivity extends BaseActivity
{
	private GridView tribal_observer_gridview;
	private ParticipantAdapter adapter;
	private ArrayList <GroupTalkParticipant> participants=new ArrayList<GroupTalkParticipant>();
	private String tribal_id;
	private int join_identity=-1;
	/**
	 * Set to 2 together with isCreator in onCreate; every add/delete button branch in the click
	 * handler requires joinStatus 2.
	 */
	private int joinStatus=0;
	private boolean isCreator=false;
	/**
	 * Rebuilt from each fetched observer list and handed to the candidate picker.
	 */
	private ArrayList<FriendEntity> friendEntities=new ArrayList<FriendEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_observer_layout);
		tribal_id=getIntent().getStringExtra("tribal_id");
		join_identity=getIntent().getIntExtra("join_identity", -1);
		
		if(join_identity==2||join_identity==3){
			isCreator=true;
			joinStatus=2;
		}
		
		initView();
		backListener();
		initListener();
		getData();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.title_textview)).setText("观察员");
		tribal_observer_gridview=(GridView)findViewById(R.id.tribal_observer_gridview);
		loading=findViewById(R.id.loading);
	}
	
	private void initListener(){
		tribal_observer_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				GroupTalkParticipant participantEntity=adapter.getItem(position);
				// In delete mode, tapping a real observer tries to remove it; tapping a cell whose
				// participant is null or has cust_id 0 leaves delete mode.
				if(adapter.isDeleteMode()){
					if(participantEntity!=null&&participantEntity.cust_id!=0){
						try {
							// cust_id is numeric, so it is turned into a string to compare with
							// the signed-in id; the user cannot remove themselves.
							if((participantEntity.cust_id+"").equals(ZongLiaoApplication.getCustId())){
								ZongLiaoApplication.showToast("不能移除自己");
							}else{
								// Subtracting 2 leaves out the two button cells. Example: a count
								// of 5 means 3 observers, and removal is allowed; a count of 4
								// means 2, and removal is refused.
								if(adapter.getCount()-2<=2){
									ZongLiaoApplication.showToast("已经只剩下1名群成员，不能删除");
								}else{
									deleteCoustomer(participantEntity.cust_id+"",position);
								}
							}
						} catch (Exception e) {
						}
					}else{
						adapter.setDeleteMode(false);
					}
				}else{
					// the trailing grid cells are the add/delete buttons
					boolean is_add=false,is_del=false;
					// For the creator, the last cell switches on delete mode and the
					// second-to-last cell opens the picker.
					if(joinStatus==2&&isCreator&&position==adapter.getCount()-1){
						is_del=true;
					}else if(joinStatus==2&&isCreator&&position==adapter.getCount()-2){
						is_add=true;
					}else if(joinStatus==2&&!isCreator&&position==adapter.getCount()-1){
						is_add=true;
					}else{
						// Any other cell with a real participant opens that person's profile, or
						// MeDetailActivity for the signed-in user.
						if(participantEntity!=null&&participantEntity.cust_id!=0){
							if((participantEntity.cust_id+"").equals(ZongLiaoApplication.getCustId())){
								Intent intent=new Intent();
								intent.setClass(TribalObserverActivity.this, MeDetailActivity.class);
								startActivity(intent);
							}else{
								Intent intent=new Intent();
								intent.setClass(TribalObserverActivity.this, UserDetailActivity.class);
								intent.putExtra("cust_id", (participantEntity.cust_id+""));
								startActivity(intent);
							}
						}
					}
					
					if(is_del){
						adapter.setDeleteMode(true);
					}
					
					if(is_add){
						Intent intent=new Intent(TribalObserverActivity.this, ElectionCandidateActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("friends", friendEntities);
						startActivityForResult(intent, 100);
					}
				}
			}
		});
	}
	
	private void getData()
	{
		// Shown on every load, including the reloads after an add or a removal.
		loading.setVisibility(View.VISIBLE);
		GetTribeObserverInvokItem item=new GetTribeObserverInvokItem(tribal_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener()
		{
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath)
			{
				myHandler.sendEmptyMessage(0);
				GetTribeObserverInvokItem.GetTribeObserverInvokItemResult result=((GetTribeObserverInvokItem)item).getOutput();
				if (result != null && result.code==2000)
				{
					if(result.arrayList!=null){
						// Cleared first so that repeated loads do not pile up duplicate picker
						// entries.
						friendEntities.clear();
						getFriendsData(result.arrayList);
						participants=result.arrayList;
						// A new adapter is built on every successful load instead of updating the
						// old one.
						adapter=new ParticipantAdapter(TribalObserverActivity.this , result.arrayList,isCreator,joinStatus);
						tribal_observer_gridview.setAdapter(adapter);
					}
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
	
	private void getFriendsData(ArrayList <GroupTalkParticipant> participants)
	{
		// An empty list adds nothing, so friendEntities stays empty after the clear.
		if(participants.size()>0){
			int size=participants.size();
			FriendEntity entity = null;
			for(int i=0;i<size;i++){
				entity=new FriendEntity();
				// Only the id (as a string) and the name are copied into each FriendEntity for the
				// picker.
				entity.custId=participants.get(i).cust_id+"";
				entity.custName=participants.get(i).name;
				friendEntities.add(entity);
			}
		}
	}
	
	private void addTribalAudience(String receive_cust_id){
		loading.setVisibility(View.VISIBLE);
		AddTribeAudienceInvokItem item=new AddTribeAudienceInvokItem(receive_cust_id, tribal_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener()
		{
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath)
			{
				myHandler.sendEmptyMessage(0);
				AddTribeAudienceInvokItem.AddTribeAudienceInvokItemResult result=((AddTribeAudienceInvokItem)item).getOutput();
				if (result != null && result.code==2000)
				{
					ZongLiaoApplication.showToast("添加成功");
					// Each successful add triggers a full reload, so several picks cause several
					// reloads.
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
	
	/** Removes the observer; the grid is then loaded again. */
	private void deleteCoustomer(String cust_id,final int position){
		// The tribe id comes first and the customer id second here, the reverse of the add
		// request.
		DeleteJoinTribalInvokItem item=new DeleteJoinTribalInvokItem(tribal_id,cust_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4), new OnHttpRequestTextListener()
		{
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath)
			{
				myHandler.sendEmptyMessage(0);
				DeleteJoinTribalInvokItem.DeleteJoinTribalInvokItemResult result=((DeleteJoinTribalInvokItem)item).getOutput();
				if (result != null && result.code==2000)
				{
					ZongLiaoApplication.showToast("删除成功");
					getData();
				}else if(result != null){
					// A non-2000 result shows the dialog text from the server's message.
					ZongLiaoApplication.showToast(result.message.dialog);
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {}
			
			@Override
			public void OnFail(boolean isCache, String reason)
			{
				// A failed removal only hides the loading view; no toast is shown.
				myHandler.sendEmptyMessage(0);
			}
		});
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		if(data!=null){
			if(resultCode==RESULT_OK){
				if(requestCode==100){
					// The selection returns under "friends_ids", and each entry is sent in its own
					// add request.
					ArrayList<FriendEntity> arrayList=(ArrayList<FriendEntity>) data.getSerializableExtra("friends_ids");
					for(int i=0;i<arrayList.size();i++){
						addTribalAudience(arrayList.get(i).custId);
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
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
