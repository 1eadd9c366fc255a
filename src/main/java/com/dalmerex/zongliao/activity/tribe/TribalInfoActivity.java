/*
 * Shows one tribe's basic profile. The tribe id arrives as the string extra "tribal_id", and one
 * HTTP request fetches the details. When the result has code 2000, the logo, vision, introduce,
 * chapter, guide and name views are filled, and the past-leaders grid gets a HistoryChief adapter
 * over the returned friends. Tapping a grid cell opens that person's UserDetailActivity with their
 * custId. The activity registers itself with the application in onCreate and unregisters in
 * onDestroy.
 */
package com.dalmerex.zongliao.activity.tribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.dalmerex.zongliao.activity.contacts.UserDetailActivity;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;

import java.util.ArrayList;

/**
 * 部落基本资料
 */
public class TribalInfoActivity extends BaseActivity {
	/**
	 * 部落头像
	 */
	private MaskImageView tribal_info_iv;
	
	/**
	 * 部落愿景
	 */
	private TextView tribal_yuanjing_tv;
	
	/**
	 * 部落描述  
	 */
	private TextView tribal_intro_tv;
	
	/**
	 * 部落章程
	 */
	private TextView tribal_zhangcheng_tv;
	
	/**
	 * 部落指南
	 */
	private TextView tribal_zhinan_tv;
	
	/**
	 * 部落名称
	 */
	private TextView tribal_name_tv;
	
	
	/**
	 * 部落id
	 */
	private String tribal_id;
	
	/**
	 * 历届部落首领 
	 */
	private MyGridView gridView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		
		// A missing extra leaves this null, and getTribalDetailInfo passes that null straight into
		// GetTribeInfoInvokItem.
		tribal_id = getIntent().getStringExtra("tribal_id");
		
		setContentView(R.layout.activity_tribal_info_layout);
		// initView must run before getTribalDetailInfo, because the request code uses the loading
		// view and fills the views bound in initView.
		initView();
		backListener();
		
		getTribalDetailInfo();
	}
	
	private void initView() {
		((TextView)findViewById(R.id.title_textview)).setText("部落基本资料");
		
		tribal_info_iv = (MaskImageView)findViewById(R.id.tribal_info_iv);
		tribal_yuanjing_tv = (TextView)findViewById(R.id.tribal_yuanjing_tv);
		tribal_intro_tv = (TextView)findViewById(R.id.tribal_intro_tv);
		tribal_zhangcheng_tv = (TextView)findViewById(R.id.tribal_zhangcheng_tv);
		tribal_zhinan_tv = (TextView)findViewById(R.id.tribal_zhinan_tv);
		tribal_name_tv = (TextView)findViewById(R.id.tribal_name_tv);

		gridView = (MyGridView) findViewById(R.id.gridview);
		// loading is inherited from BaseActivity; it is bound here and made visible when the
		// request starts.
		loading = findViewById(R.id.loading);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter attached to the grid (HistoryChief), so each
				// entry is a FriendEntity; a null entry is ignored and nothing opens.
				FriendEntity entity = (FriendEntity) ((Adapter)parent.getAdapter()).getItem(position);
				if (entity != null) {
					Intent intent = new Intent(TribalInfoActivity.this, UserDetailActivity.class);
					// The detail screen receives only the person's custId, under "cust_id".
					intent.putExtra("cust_id", entity.custId);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 
	 * 加载数据
	 * 
	 */
	private void getTribalDetailInfo() {
		loading.setVisibility(View.VISIBLE);
		GetTribeInfoInvokItem item = new GetTribeInfoInvokItem(tribal_id);
		// Request type 0 is handed to the queue unchanged; both callbacks update views directly,
		// which Android allows only on the main thread.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(
						0), new OnHttpRequestTextListener() {
					
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCached,
							String cachedFilePath) {
						// Message 0 goes to the inherited handler before the result is checked, so
						// it is sent on every success; OnFail sends it too.
						myHandler.sendEmptyMessage(0);
						GetTribeInfoInvokItem.GetTribeInfoInvokItemResult result = ((GetTribeInfoInvokItem)item).getOutput();
						// Any other code, or a null output, leaves the views as laid out with no
						// message to the user; only OnFail shows a toast.
						if(result != null && result.code == 2000){
							 
							tribal_info_iv.SetUrl(result.logo_url);
							tribal_yuanjing_tv.setText(result.vision);
							tribal_intro_tv.setText(result.introduce);
							tribal_zhangcheng_tv.setText(result.chapter);
							tribal_zhinan_tv.setText(result.guide);
							tribal_name_tv.setText(result.tribe_name);
							
							
							// A new adapter is built on each successful load, and it keeps the
							// returned friends list itself rather than a copy.
							HistoryChief historyChief = new HistoryChief(result.friends);
							gridView.setAdapter(historyChief);
						} 
					}
					
					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
						
					}
					
					@Override
					public void OnFail(boolean isCached, String failString) {
						// The failure text from the request layer is shown to the user unchanged.
						ZongLiaoApplication.showToast(failString);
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
		// Pairs with addActivity in onCreate, so the application's registry drops this screen.
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
	
	/**
	 * Grid adapter for past tribe leaders: one cell per FriendEntity, with the item id equal to
	 * its position.
	 */
	private class HistoryChief extends BaseAdapter {
		private ArrayList<FriendEntity> entities = new ArrayList<FriendEntity>();

		LayoutInflater layoutInflater = null;

		public HistoryChief(ArrayList<FriendEntity> _entities) {

			entities = _entities;

			layoutInflater = LayoutInflater.from(TribalInfoActivity.this);
		}

		@Override
		public int getCount() {
			return entities.size();
		}

		@Override
		public Object getItem(int position) {
			return entities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendEntity participantEntity = entities.get(position);
			HistoryChiefViewHodler hodler = null;

			// A cell is inflated only once; the holder caches its three child views in the view's
			// tag, and the else branch reads them back on reuse.
			if (convertView == null) {
				hodler = new HistoryChiefViewHodler();
				convertView = layoutInflater
						.inflate(R.layout.item_griadview_by_name_layout, null);
				hodler.imageView = (MaskImageView) convertView
						.findViewById(R.id.avatar);
				hodler.name = (TextView) convertView.findViewById(R.id.name);
				hodler.rank_title_tv = (TextView)convertView.findViewById(R.id.rank_title_tv);
				convertView.setTag(hodler);
			} else {
				hodler = (HistoryChiefViewHodler) convertView.getTag();
			}

			// The avatar URL is derived from the person's custId through ZLUtils, using the
			// personal module and the small image size, and is not read from the entity; the last
			// argument is an empty string.
			String url = ZLUtils.getAvatarUrl(ModuleType.PERSONAL,
					participantEntity.custId, ImageType.IAMGE_SMALL, "");
			hodler.imageView.SetUrl(url);
			hodler.name.setText(participantEntity.custName);
			// The second text line under the name shows the person's schoolName.
			hodler.rank_title_tv.setText(participantEntity.schoolName);
			return convertView;
		}

		private class HistoryChiefViewHodler {
			private MaskImageView imageView;
			private TextView name;
			private TextView rank_title_tv;
		}
	}
}
