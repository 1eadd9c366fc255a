/*
 * Builds a contact list of every tribe the user has joined, with one expandable group per tribe.
 * getTribalData fetches the joined tribes, then getCustomer requests each tribe's members through
 * getCoustomersByTribalId. addFriends turns every member reply into FriendEntity rows, appends
 * them to the shared friends list and calls refresh. refresh regroups everything with getData and
 * installs a fresh adapter, so the list is redrawn once per member reply with all members gathered
 * so far. Group clicks expand or collapse a group and record selected groups in indexList, which a
 * broadcast can clear one entry at a time.
 */
package com.dalmerex.zongliao.activity.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.activity.tribe.GetJoinTribeListInvokItem;
import com.dalmerex.zongliao.activity.tribe.TribalEntity;
import com.dalmerex.zongliao.activity.tribe.customer.CustomerEntity;
import com.dalmerex.zongliao.activity.tribe.customer.GetTribeCustomerListInvokItem;
import com.dalmerex.zongliao.adapter.ExpandListAdapter;
import com.dalmerex.zongliao.callback.IGetTribalCustomerListener;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.selrelio.client.utils.CollatorComparator;
import com.selrelio.client.utils.ComparatorStringKeys;
import com.selrelio.client.utils.JyhListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通讯录
 *
 */
public class TribalContactsActivity extends BaseActivity{
    
	private JyhListView classmateList;
	private ExpandListAdapter expandAdapter;
	private RelativeLayout classmate_group_head;
	/**
	 * Collects members from every tribe reply; the tribe id and title are stored in the schoolID
	 * and schoolName fields, which getData groups on.
	 */
	private ArrayList<FriendEntity> friends = new ArrayList<FriendEntity>();
    private List<Groups> expandData = null;
    private showMsgBroadcastReceiver msgBroadcastReceiver = null;
    /**
     * Positions of groups currently marked selected, in the order they were selected; kept in step
     * with each group's is_select flag.
     */
    private ArrayList<Integer> indexList = new ArrayList<Integer>();
	/**
	 * Rebuilt on every getData call: maps a schoolID to its members, leaving out schoolID 0.
	 */
	private HashMap<Integer, ArrayList<FriendEntity>> AllClassmates;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_classmates);
    	ZongLiaoApplication.mApplication.addActivity(this);
    	if (expandData==null) {
			expandData = new ArrayList<Groups>();
		}
    	initView();
    	backListener();
    	initListener();
    	getTribalData();
    }
    public void initView() {
    	// loading is not declared in this class; it is a field inherited from BaseActivity.
    	loading = findViewById(R.id.loading);
    	((TextView)findViewById(R.id.title_textview)).setText("部落通讯录");
    	classmateList = (JyhListView) findViewById(R.id.classmate_list);
    	expandAdapter = new ExpandListAdapter(this, classmateList);
    	classmate_group_head = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.activity_classmate_group_head, classmateList,false);
    	classmateList.setHeaderView(classmate_group_head);
    	classmateList.setGroupIndicator(null);
    	classmateList.setAdapter(expandAdapter);
    }
    
    public void initListener() {
    	classmateList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The adapter holds its own open/closed status per group: 0 expands and selects
				// the group, 1 collapses it, and any other value leaves the list unchanged.
				if (expandAdapter.getGroupClickStatus(groupPosition) == 0) {
					expandAdapter.setGroupClickStatus(groupPosition, 1);
					parent.expandGroup(groupPosition);
					parent.setSelectedGroup(groupPosition);
				} else if (expandAdapter.getGroupClickStatus(groupPosition) == 1) {
					expandAdapter.setGroupClickStatus(groupPosition, 0);
					parent.collapseGroup(groupPosition);
				}
				Groups mGroups = expandData.get(groupPosition);
				// The select flag flips on every click whichever branch ran above, and indexList
				// then follows it: the position is removed when the flag turns false and appended
				// when it turns true.
				mGroups.setIs_select(mGroups.isIs_select()==true?false:true);
				expandAdapter.notifyDataSetChanged();
				if (!mGroups.isIs_select()) {
					int lenght = indexList.size();
					for (int i = 0; i < lenght; i++) {
						if (indexList.get(i) == groupPosition) {
							// remove(int) removes by index, so the loop first finds where the
							// position sits instead of removing the value itself.
							indexList.remove(i);
							break;
						}
					}
				} else {
					indexList.add(groupPosition);
				}
				// Returning true marks the click as handled, so the list does not apply its own
				// expand or collapse on top of the branches above.
				return true;
			}
		});
        
        classmateList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
        	
        	@Override
        	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
        			long id) {
        		FriendEntity user = expandData.get(groupPosition).getFriends().get(childPosition);
        		if(user!=null){
        			String custId = user.custId;
        			// custId is parsed with Long.valueOf, which throws NumberFormatException if it
        			// is not a decimal number; returning false leaves the click unhandled for the
        			// list.
        			startActivity(ZongLiaoApplication.getInstance().getOpenCustDetailPageIntent(Long.valueOf(custId)));
        		}
        		return false;
        	}
        });
    }
    
    private void refresh(){
    	classmateList.setVisibility(View.VISIBLE);
    	// Every call replaces expandData and builds a new adapter over it, while indexList is kept
    	// as it was.
    	expandData = getData();
    	expandAdapter = new ExpandListAdapter(this, classmateList);
        expandAdapter.setData(expandData);
        classmateList.setAdapter(expandAdapter);
    }
    
    /**
     * Groups friends by schoolID only when a user name is configured; otherwise no groups are
     * built. Members with schoolID 0 go into a trailing "其他" group. For example, A and B with id 5
     * named X plus C with id 0 give AllClassmates {5:[A,B]}, schoolList ["X:5"] and the result
     * [X(A,B), 其他(C)].
     */
    private List<Groups> getData() {
    	List<Groups> data = new ArrayList<Groups>();
    	ArrayList<FriendEntity> sameSchoolFriends = new ArrayList<FriendEntity>();
    	ArrayList<FriendEntity> noSchoolIdFriends = new ArrayList<FriendEntity>();
    	AllClassmates =  new HashMap<Integer, ArrayList<FriendEntity>>();
    	int i = 0;
    	int lenght = 0;
    	List<String> schoolList = new ArrayList<String>();
    	if (ZongLiaoApplication.config.getUserName()!=null) {//只有用户登录后才对数据分组
    		if (friends!=null) {
    			lenght = friends.size();
	    		for (i = 0; i < lenght; i++) {
	    			//将同一个学校的放到一个ArrayList当中
	    			if(friends.get(i).schoolID==0){
	    				noSchoolIdFriends.add(friends.get(i));
	    			}else if(!AllClassmates.containsKey(friends.get(i).schoolID)){
	    				ArrayList<FriendEntity> list = new ArrayList<FriendEntity>();
	    				list.add(friends.get(i));
	    				AllClassmates.put(friends.get(i).schoolID,list);
	    			}else{
	    				ArrayList<FriendEntity> list = AllClassmates.get(friends.get(i).schoolID);
	    				list.add(friends.get(i));
	    			}
	    		}
    		}
    	}
    	if (AllClassmates.size()>0) {
    		//按学校生成分组数据
    		Set<Map.Entry<Integer, ArrayList<FriendEntity>>> set = AllClassmates.entrySet();
    	    Iterator<Map.Entry<Integer, ArrayList<FriendEntity>>> it = set.iterator();
    	    while(it.hasNext()){
    	    	Map.Entry<Integer, ArrayList<FriendEntity>> me = it.next();
    	    		//对学校属性生成一个数组，便于后面排列
    	    	schoolList.add(me.getValue().get(0).schoolName+":"+me.getValue().get(0).schoolID);
    	    	Collections.sort(me.getValue(), new CollatorComparator());
    			Groups groups = new Groups(me.getValue().get(0).schoolName,me.getValue(),false);
    			data.add(groups);
    		}
    	}
    	//对生成的学校排列数组按照ComparatorStringKeys比较方法排列
    	Collections.sort(schoolList, new ComparatorStringKeys());
    	List<Groups> schoolData = new ArrayList<Groups>();
    	int size = 0;
    	lenght = schoolList.size();
    	// Puts the groups in the order of the sorted keys: for each key it takes the first group
    	// whose getGroupName and first member's schoolID rebuild the same string. The id part
    	// keeps two tribes with the same title apart.
    	for (i = 0; i < lenght; i++) {
    		size = data.size();
			for (int j = 0; j < size; j++) {
				if (schoolList.get(i).equals(data.get(j).getGroupName()+":"+data.get(j).getFriends().get(0).schoolID)) {
	    			schoolData.add(data.get(j));
					break;
				}
			}
		}
    	if (sameSchoolFriends!=null && sameSchoolFriends.size()>0) {
			Groups groups = new Groups(sameSchoolFriends.get(0).schoolName,sameSchoolFriends,false);
			schoolData.add(0,groups);
    	}
    	if(noSchoolIdFriends!=null && noSchoolIdFriends.size()>0){
    		Groups groups = new Groups("其他",noSchoolIdFriends,false);
    		schoolData.add(groups);
    	}
    	return schoolData;
    }
    
    private void getTribalData(){
    	loading.setVisibility(View.VISIBLE);
    	GetJoinTribeListInvokItem item = new GetJoinTribeListInvokItem(1);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
			new HttpTextAsyncTask(item).SetRequestType(4),
			new OnHttpRequestTextListener() {
				@Override
				public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
					myHandler.sendEmptyMessage(0);
					GetJoinTribeListInvokItem.GetJoinTribeListInvokItemResult result = ((GetJoinTribeListInvokItem)item).getOutput();
					// A null result or any code other than 2000 leaves the screen as it is; only a
					// 2000 reply with no tribes shows the no-data view.
					if (result!=null && result.code==2000) {
						if(result.arrayList!=null && result.arrayList.size()>0){
							//返回的相关部落信息
							getCustomer(result.arrayList);
						}else {
							findViewById(R.id.no_data).setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void OnProgress(long total_bytes, long downloaded_bytes) {}

				@Override
				public void OnFail(boolean isCache, String reason) {
					ZongLiaoApplication.showToast(reason);
					myHandler.sendEmptyMessage(0);
				}
		});
    }
    boolean is_last = false;
    /**
     * Queues one member request per tribe and passes each tribe's id and title through, so the
     * reply can be labelled with them when it arrives.
     */
    private void getCustomer(ArrayList<TribalEntity> arrayList){
    	int size = arrayList.size();
    	for (int i = 0; i < size; i++) {
    		is_last = true;
    		
    		getCoustomersByTribalId(arrayList.get(i).getId()+"", new IGetTribalCustomerListener() {
				
				@Override
				public void onSuccess(ArrayList<CustomerEntity> mCustomerEntity,int id,String name) {
					if (is_last) {
						addFriends(mCustomerEntity,id,name);
					}
				}
			},arrayList.get(i).getId(),arrayList.get(i).getTitle());
		}
    }
    /**
     * Turns one tribe's members into FriendEntity rows carrying that tribe's id and title and
     * appends them to friends, which only grows, before the whole list is redrawn.
     */
    private void addFriends(ArrayList<CustomerEntity> mCustomerEntity,int schoolId,String schoolName){
    	int size = mCustomerEntity.size();
    	for (int i = 0; i < size; i++) {
    		FriendEntity mEntity = new FriendEntity();
    		mEntity.custId = mCustomerEntity.get(i).cust_id;
    		mEntity.custName = mCustomerEntity.get(i).cust_name;
			mEntity.schoolID = schoolId;
			mEntity.schoolName = schoolName;
			friends.add(mEntity);
    	}
    	if (is_last) {
    		refresh();
		}
    }
    
    @Override
	public void onResume() {
		// Registers the receiver only on the first resume; onDestroy unregisters it, so repeated
		// resumes do not register it twice.
		if (msgBroadcastReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.dalmerex.zongliao.classmates.CLASSMATES_UPDATE_SELECT_SCHOOL_ITEM_ACTION");
			msgBroadcastReceiver = new showMsgBroadcastReceiver();
			registerReceiver(msgBroadcastReceiver, intentFilter);
		}
		super.onResume();
	}
	
    @Override
    public void onBackPressed() {
    	finish();
    	super.onBackPressed();
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
		if (msgBroadcastReceiver != null) {
			unregisterReceiver(msgBroadcastReceiver);
		}
	}
    
    
    /**
     * Queues a member-list request for one tribe. Only a non-null reply with code 2000 reaches the
     * listener, so a tribe whose request fails adds no members and triggers no refresh.
     */
    private void getCoustomersByTribalId(String tribal_id,final IGetTribalCustomerListener mCustomerListener, final int id, final String name){
  		GetTribeCustomerListInvokItem item = new GetTribeCustomerListInvokItem(tribal_id);
  		HttpRequestAsyncTaskQueue.getInstance().AddTask(
  			new HttpTextAsyncTask(item).SetRequestType(0),
  			new OnHttpRequestTextListener() {
  				@SuppressWarnings("rawtypes")
                @Override
  				public void OnSuccess(HttpInvokeItem item, boolean isCache,
  					String cacheFilePath) {
  					GetTribeCustomerListInvokItem.GetTribeCustomerListInvokItemResult result = ((GetTribeCustomerListInvokItem)item).getOutput();
  					if (result!=null && result.code==2000) {
  						mCustomerListener.onSuccess((ArrayList<CustomerEntity>)result.mArrayList, id, name);
  					}
  				}

  				@Override
  				public void OnProgress(long total_bytes, long downloaded_bytes) {}

  				@Override
  				public void OnFail(boolean isCache, String reason) {}
		});
      }
    
    public class showMsgBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dalmerex.zongliao.classmates.CLASSMATES_UPDATE_SELECT_SCHOOL_ITEM_ACTION")) {
				// The extra defaults to -1, which matches no position, so a broadcast without it
				// only redraws. A matching index clears that group's selection and removes it from
				// indexList.
				int index = intent.getIntExtra("index", -1);
				int lenght =indexList.size();
				for (int i = 0; i < lenght; i++) {
					if (indexList.get(i)==index) {
						expandData.get(indexList.get(i)).setIs_select(false);
						indexList.remove(i);
						break;
					}
				}
				expandAdapter.notifyDataSetChanged();
			}
		}
	}

}
