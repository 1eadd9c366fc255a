/*
 * Lets a user pick tribe members and type a title name, then asks the server to add that title to
 * those members. onCreate reads the tribe id from the launching Intent and sets up the views.
 * Tapping the member area opens ChooseTribalMemberActivity for a result; onActivityResult stores
 * the returned FriendEntity list in arrayList and shows it in the grid through TitleMemberAdapter.
 * The save button joins the stored members' custIds and, when both members and title are present,
 * queues an AddTitleInvokItem request. A result code of 2000 returns RESULT_OK to the caller and
 * closes the screen.
 */
package com.dalmerex.zongliao.activity.tribe.title;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.evmetro.control.widget.MyGridView;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.activity.tribe.ChooseTribalMemberActivity;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;

import java.util.ArrayList;

public class AddTitleActivity extends BaseActivity{
	private MyGridView participants;
	private EditText title_et;
	/**
	 * Tribe id read from the "tribal_id" Intent extra, passed on to the member chooser and sent as
	 * tribe_id in the request.
	 */
	private String tribal_id;
	/**
	 * Members returned by the chooser; stays null until the first successful return, and each
	 * return replaces it instead of merging.
	 */
	private ArrayList<FriendEntity> arrayList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the application here and removed in onDestroy, so the two calls must
		// stay paired.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_add_tribal_title_layout);
		tribal_id = getIntent().getStringExtra("tribal_id");
		initView();
		backListener();
		initListener();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.title_textview)).setText("添加头衔");
		((TextView)findViewById(R.id.title_right_tv)).setText("保存");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		title_et = (EditText)findViewById(R.id.title_et);
		participants = (MyGridView)findViewById(R.id.participants);
		// loading is inherited and assigned here, after setContentView has inflated the layout
		// that holds it.
		loading = findViewById(R.id.loading);
	}
	
	private void initListener(){
		findViewById(R.id.selected_member_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddTitleActivity.this,ChooseTribalMemberActivity.class);
				intent.putExtra("tribal_id", tribal_id);
				intent.putExtra("type", 1);
				// Request code 100 must match the check in onActivityResult, or the chosen members
				// are ignored.
				startActivityForResult(intent, 100);
			}
		});
		
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String title = title_et.getText().toString();
				String cust_ids = getMemberCustIds();
				// Members are checked before the title, so with both missing only the member toast
				// appears; the title is not trimmed, so a title of only spaces passes.
				if(TextUtils.isEmpty(cust_ids)){
					ZongLiaoApplication.showToast("请现在头衔成员");
				}else if(TextUtils.isEmpty(title)){
					ZongLiaoApplication.showToast("请输入头衔名称");
				}else {
					addTribalTitle(cust_ids,title,tribal_id);
				}
			}
		});
		
		
	}
	
	
	/**
	 * Joins the chosen members' custIds with commas, e.g. custIds "12" and "34" give "12,34";
	 * returns an empty string when no list has come back yet or it is empty, which the save
	 * handler treats as no members.
	 */
	private String getMemberCustIds(){
		String cust_ids = "";
		// no members chosen yet
		if(arrayList == null){
			return cust_ids;
		}
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			if(TextUtils.isEmpty(cust_ids)){
				cust_ids = arrayList.get(i).custId;
			}else {
				cust_ids = cust_ids + "," + arrayList.get(i).custId;
			}
		}
		return cust_ids;
		
	}
	
	private void addTribalTitle(String cust_ids,String rank_title,String tribe_id){
		AddTitleInvokItem item = new AddTitleInvokItem(cust_ids, rank_title, tribe_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				// Both callbacks send message 0 to the inherited myHandler first, so it runs
				// whether or not the add succeeded.
				myHandler.sendEmptyMessage(0);
				AddTitleInvokItem.AddTitleInvokItemResult result = ((AddTitleInvokItem)item).getOutput();
				// Only code 2000 counts as success; any other code leaves the screen open and
				// shows no toast from here.
				if(result!=null && result.code==2000){
					ZongLiaoApplication.showToast("添加成功");
					setResult(RESULT_OK);
					finish();
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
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
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is used only when the chooser returned RESULT_OK with data; cancelling leaves
		// the earlier selection and grid unchanged.
		if(data!=null && resultCode==RESULT_OK){
			if(requestCode==100){
				arrayList = (ArrayList<FriendEntity>) data.getSerializableExtra("friends_ids");
				// A new adapter is built on each return, so the grid shows exactly the latest
				// selection.
				TitleMemberAdapter adapter = new TitleMemberAdapter(arrayList, this);
				participants.setAdapter(adapter);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Grid adapter showing one avatar and name per chosen member; it keeps the list it is given,
	 * not a copy, so addData also grows the activity's arrayList.
	 */
	public class TitleMemberAdapter extends BaseAdapter{
		
		private ArrayList<FriendEntity> mArrayList;
		private Context mContext;
		private LayoutInflater mInflater;

		public TitleMemberAdapter(ArrayList<FriendEntity> list,Context context){
			mArrayList = list;
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}
		
		public void addData(ArrayList<FriendEntity> list) {
			mArrayList.addAll(list);
			notifyDataSetChanged();
		}

		public void setData(ArrayList<FriendEntity> list) {
			mArrayList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendEntity mFriendEntity = mArrayList.get(position);
			TitleMemberViewHolder holder;
			// Rows are inflated once and their views are cached in a holder stored as the view
			// tag, so recycled rows skip findViewById.
			if(convertView == null){
				holder = new TitleMemberViewHolder();
				convertView = mInflater.inflate(R.layout.radarfriends_item_layout, null);
				holder.imageView = (MaskImageView)convertView.findViewById(R.id.radar_iv);
				holder.name_tv = (TextView)convertView.findViewById(R.id.radar_name);
				convertView.setTag(holder);
			}else {
				holder = (TitleMemberViewHolder)convertView.getTag();
			}
			// A member whose custId is "10000" is shown with a fixed name instead of custName.
			if (mFriendEntity.custId.equals("10000"))
			{
				holder.name_tv.setText("总聊小助手");
			}
			else
			{
				holder.name_tv.setText(mFriendEntity.custName);
			}
			
			// The avatar URL is built from the member's custId with the small image type.
			holder.imageView.SetUrl(ZLUtils.getAvatarUrl(ModuleType.PERSONAL, mFriendEntity.custId, ImageType.IAMGE_SMALL, ""));
			return convertView;
		}
		
		private class TitleMemberViewHolder{
			private TextView name_tv;
			private MaskImageView imageView;
		}
		
	}
}
