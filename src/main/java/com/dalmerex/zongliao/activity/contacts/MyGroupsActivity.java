/*
 * Lists the user's groups page by page in a pull-to-refresh XListView, saves each group it
 * receives to the local database, and opens a group chat when a row is tapped. getData queues a
 * request for one page. Its listener stops the list's spinners, posts to myHandler to hide the
 * loading view or show the empty notice, and then either replaces or appends the adapter's data.
 * The page field is shared by onRefresh, onLoadMore and the failure path, and the failure path
 * steps it back so a failed page is requested again.
 */
package com.dalmerex.zongliao.activity.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.talk.MessageListActivity;
import com.dalmerex.zongliao.activity.talk.PickFriendsActivity;
import com.dalmerex.zongliao.database.GroupTalkDbManager;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.invokeitems.contacts.MyGroupsInvokItem;
import com.dalmerex.zongliao.utilities.ZLUtils;
import com.dalmerex.zongliao.widget.XListView;
import com.selrelio.model.GroupTalk;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的群界面
 */
public class MyGroupsActivity extends Activity implements XListView.IXListViewListener{
	
	private GroupTalkDbManager groupTalkDbManager=new GroupTalkDbManager();
	
	public ArrayList<GroupTalk> groups;
	
	private MyGroupsadapter adapter;
	/**
	 * 列表
	 */
	private XListView my_groups_list;
	/**
	 * 当前页数
	 */
	private int page = 1;
	/**
	 * 加载进度条
	 */
	private View loading;
	/**
	 * 显示没有群组信息
	 */
	private TextView no_group_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_my_groups_layout);
		
		initView();
		initListener();
		// The loading view is shown only for the first request; message 0 hides it after either
		// success or failure.
		loading.setVisibility(View.VISIBLE);
		getData(page);
	}
	
	private void initView(){
		((TextView)findViewById(R.id.title_textview)).setText("我的群");
		((TextView)findViewById(R.id.title_right_tv)).setText("建群");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		my_groups_list = (XListView) findViewById(R.id.my_groups_list);
		no_group_tv = (TextView) findViewById(R.id.no_group_tv);
		loading = findViewById(R.id.loading);
	}
	
	private void initListener(){
		my_groups_list.setPullLoadEnable(true);
		my_groups_list.setXListViewListener(this);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyGroupsActivity.this, PickFriendsActivity.class);
				startActivity(intent);
			}
		});
		my_groups_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GroupTalk gt  = (GroupTalk) parent.getAdapter().getItem(position);
				Intent intent = new Intent(MyGroupsActivity.this, MessageListActivity.class);
				// CLEAR_TOP removes any activities stacked above an existing MessageListActivity
				// in the task before it is shown.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				String to_id= String.valueOf(gt.group_id);
				intent.putExtra("chat_id", to_id);
				intent.putExtra("chatType", "2");
				startActivity(intent);
				finish();
			}
		});
	}
	/**
	 * 初始化我的群列表数据
	 */
	private void getData(final int page){
		// The page parameter shadows the field, so the callbacks compare the two to tell whether a
		// newer request has moved the field since this one was queued.
		MyGroupsInvokItem item=new MyGroupsInvokItem(page);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem result, boolean isCache, String cacheFilePath) {
				onLoad();
				myHandler.sendEmptyMessage(0);
				MyGroupsInvokItem.MyGroupsInvokItemResult output=((MyGroupsInvokItem) result).getOutput();
				// Any code other than 2000 leaves the list and the database untouched; only the
				// spinners and the loading view were cleared above.
				if(output.code==2000){
					//将获取的群资料存入数据库
					if(output.groups!=null){
						int size=output.groups.size();
						if(size>0){
							for(int i=0;i<size;++i){
								groupTalkDbManager.insertFor(output.groups.get(i));
							}
						}
					}
					// Page 1 replaces the adapter's contents, so a refresh drops pages loaded
					// earlier. An empty first page also posts message 1, which shows the empty
					// notice and hides the list.
					if(page == 1){
						if(output.groups == null || output.groups.size() < 1)
							myHandler.sendEmptyMessage(1);
						// Swapping null for an empty list keeps getCount and a later addData
						// working on a real list.
						if(output.groups == null)
							output.groups = new ArrayList<GroupTalk>();
						if(adapter == null){
							adapter = new MyGroupsadapter(MyGroupsActivity.this, output.groups);
							my_groups_list.setAdapter(adapter);
						}else{
							adapter.groups = output.groups;
							adapter.notifyDataSetChanged();
						}
						// The footer is restored on every first-page load because reaching the end
						// removes it.
						my_groups_list.showFooterView();
						
					}else if(output.groups != null && output.groups.size() >= 1){
						if(adapter == null){
							adapter = new MyGroupsadapter(MyGroupsActivity.this, output.groups);
							my_groups_list.setAdapter(adapter);
						}else{
							adapter.addData(output.groups);
						}
					}else{
						my_groups_list.removeFooterView();
						ZongLiaoApplication.showToast("已显示全部");
					}
					
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				ZongLiaoApplication.showToast(reason);
				// For example, load-more raises page to 3 and that request fails while the field
				// is still 3, so the field drops to 2 and the next load-more asks for 3 again. A
				// failed page 1 is never stepped back, and if a refresh has already reset the
				// field to 1, nothing changes.
				if(page > 1 && MyGroupsActivity.this.page == page)
					MyGroupsActivity.this.page = page - 1;
				onLoad();
				myHandler.sendEmptyMessage(0);
			}
			
		});
	}
	/**
	 * Holds the rows shown in my_groups_list; the activity replaces groups directly on a
	 * first-page load and calls addData for later pages.
	 */
	class MyGroupsadapter extends BaseAdapter{
		
		LayoutInflater inflater;
		
		private ArrayList<GroupTalk> groups;
		
		public MyGroupsadapter(Context mContext, ArrayList<GroupTalk> _groups){
			inflater=LayoutInflater.from(mContext);
			groups=_groups;
		}
		
		public void addData(ArrayList<GroupTalk> _groups){
			groups.addAll(_groups);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return groups==null ? 0 : groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups==null ? 0 : (Serializable)groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return groups==null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GroupTalk gt=groups.get(position);
			final MyGroupsViewHolder holder;
			// A recycled row keeps its holder in the view tag, so the avatar and name views are
			// looked up only when a row is first inflated.
			if(convertView == null){
				holder=new MyGroupsViewHolder();
				convertView=inflater.inflate(R.layout.my_groups_list_item, null);
				holder.iv=(MaskImageView) convertView.findViewById(R.id.my_groups_avatar);
				holder.name=(TextView) convertView.findViewById(R.id.my_groups_name);
				convertView.setTag(holder);
			}else{
				holder=(MyGroupsViewHolder) convertView.getTag();
			}
			holder.name.setText(gt.name);
			holder.iv.SetUrl(ZLUtils.getAvatarUrl(ModuleType.GROUP,gt.group_id+"",ImageType.IAMGE_SMALL,""));
			return convertView;
		}
		
		class MyGroupsViewHolder{
			private MaskImageView iv;
			private TextView name;
		}
	}
	
	@Override
	public void onRefresh() {
		// A refresh resets to page 1 and a load-more advances page before requesting; a failed
		// load-more steps page back so the same page is asked for again.
		page = 1;
		getData(page);
	}

	@Override
	public void onLoadMore() {
		page++;
		getData(page);
	}
   
	private void onLoad() {
		my_groups_list.stopRefresh();
		my_groups_list.stopLoadMore();
		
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
	/**
	 * Only codes 0 and 1 are handled: 0 hides the loading view, and 1 shows the no-group text and
	 * hides the list.
	 */
	public Handler myHandler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if(loading != null)
					loading.setVisibility(View.GONE);
			}else if(msg.what == 1){
				if(no_group_tv != null)
					no_group_tv.setVisibility(View.VISIBLE);
				if(my_groups_list != null)
					my_groups_list.setVisibility(View.GONE);
			}
		}
	};
}
