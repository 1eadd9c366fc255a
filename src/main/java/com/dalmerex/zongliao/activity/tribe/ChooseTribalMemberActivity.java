/*
 * Lets the user pick tribe members from a server-loaded list and returns the chosen friends to the
 * calling activity. getData requests the tribe's member list and wraps each member in a selectable
 * entry stored in mArrayList. Taps on a row flip selection flags in that same list, which the
 * adapter also displays. The confirm button collects the selected friends and returns them as the
 * result under "friends_ids".
 */
package com.dalmerex.zongliao.activity.tribe;

import android.content.Intent;
import android.os.Bundle;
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
import com.dalmerex.zongliao.activity.tribe.election.CandateAdapter;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.entities.SelectedFriendEntity;

import java.util.ArrayList;

public class ChooseTribalMemberActivity extends  BaseActivity {
	private ListView listview;
	private TextView  noData;
	/**
	 * Shared with the adapter: getFriends(ArrayList) returns this same list, so toggling a flag
	 * here changes what the adapter shows after notifyDataSetChanged.
	 */
	private ArrayList<SelectedFriendEntity> mArrayList =new ArrayList<SelectedFriendEntity>(); 

	private CandateAdapter adapter=null;
	
	/**
	 * Only affects the title: type 1 shows the title-member caption, and any other value shows the
	 * election caption.
	 */
	private int type=0;
	private String tribal_id="";//部落Id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_list_layout);

		// Both extras are optional; without them, the tribe id stays "" and the type stays 0.
		if (getIntent() != null && getIntent().hasExtra("tribal_id")) {
			tribal_id = getIntent().getStringExtra("tribal_id");
		}
		if (getIntent()!=null&& getIntent().hasExtra("type")){
			type =getIntent().getIntExtra("type", 0);
		}
		initView();
		backListener();
		getData();
	}
	
	private void initView() {
		
		if (type == 1) {
			((TextView)findViewById(R.id.title_textview)).setText("选择头衔成员");
		}else{
			((TextView)findViewById(R.id.title_textview)).setText("添加选举成员");
		}
		
		((TextView) findViewById(R.id.title_right_tv)).setText("确定");
		loading = (View) findViewById(R.id.loading);
		noData = (TextView) findViewById(R.id.no_data_tv);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		listview=(ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SelectedFriendEntity entity = ((SelectedFriendEntity) ((Adapter) parent.getAdapter()).getItem(position));
				// Matching on custId rather than position flips every entry with that id; if a
				// member appeared twice, both rows would toggle together.
				for (int i = 0; i < mArrayList.size(); i++) {
					
					if (mArrayList.get(i).friend.custId.equals(entity.friend.custId)) {
						mArrayList.get(i).isSelected = !mArrayList.get(i).isSelected;
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming with nothing selected does nothing and keeps the screen open.
				if (getFriends() != null && getFriends().size() > 0) {
					Intent intent=new Intent();
					// The list is stored as a Serializable extra, so FriendEntity must be
					// serializable for the result to be delivered.
					intent.putExtra("friends_ids", getFriends());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
	}
	private ArrayList<FriendEntity> getFriends(){
		ArrayList<FriendEntity> entities=new ArrayList<FriendEntity>();
		int size=mArrayList.size();
		for (int i = 0; i < size; i++) {
			if (mArrayList.get(i).isSelected) {
				entities.add(mArrayList.get(i).friend);
			}
		}
		return entities;
	}
	private void getData() {
		
		 GetMemberTribeListInvokItem item = new GetMemberTribeListInvokItem("1",tribal_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						// Message 0 is sent on both failure and success, before the result is
						// examined.
						myHandler.sendEmptyMessage(0);
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						myHandler.sendEmptyMessage(0);

						GetMemberTribeListInvokItem pTribeListInvokItem = (GetMemberTribeListInvokItem) item;
						GetMemberTribeListInvokItem.GetMemberTribeListInvokItemResult result = pTribeListInvokItem
						        .getOutput();
						// Only code 2000 is handled; any other code or a null result leaves the
						// list unchanged with no message.
						if (result != null && result.code == 2000) {

							// An empty or missing member list shows the no-data text and sends
							// message 1.
							if (result.arrayList == null || result.arrayList.size() < 1) {
								myHandler.sendEmptyMessage(1);
								noData.setVisibility(View.VISIBLE);
							} else {
								// The adapter is built only on the first successful load; later
								// successes do not rebuild or refresh it.
								if (adapter == null){
									adapter = new CandateAdapter(ChooseTribalMemberActivity.this,getFriends(result.arrayList));
									listview.setAdapter(adapter);
								}
							}

						}
					}
				});
	}

	/**
	 * Appends wrappers to mArrayList and returns that field itself, so calling it twice would list
	 * each member twice. Each new SelectedFriendEntity starts with whatever selection state its
	 * constructor sets.
	 */
	private ArrayList<SelectedFriendEntity> getFriends(ArrayList<FriendEntity> mFriendEntities) {

		int size = mFriendEntities.size();

		for (int i = 0; i < size; i++) {

			SelectedFriendEntity mEntity = new SelectedFriendEntity(mFriendEntities.get(i));
			mArrayList.add(mEntity);
		}

		return mArrayList;
	}
	
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed has already finished the activity; no result is set, so the caller
		// sees a cancelled result.
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
