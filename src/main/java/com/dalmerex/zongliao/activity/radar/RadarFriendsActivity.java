/*
 * Shows people near the user's position in a grid, fetched page by page from the server. onCreate
 * takes coordinates kept by the application, or asks the location service when both are empty, and
 * then requests page 1 through getData. Scrolling to the end asks for the next page, and the
 * isLoading flag keeps only one request in flight. Results fill RadarFriendsAdapter, and a tap
 * opens either the user's own profile or another user's detail screen.
 */
package com.dalmerex.zongliao.activity.radar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.baidu.location.BDLocation;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.activity.contacts.UserDetailActivity;
import com.dalmerex.zongliao.activity.personl.MeDetailActivity;
import com.dalmerex.zongliao.callback.IGetLocationListener;
import com.dalmerex.zongliao.invokeitems.radar.RadarFriendsInvokeItem;

public class RadarFriendsActivity extends BaseActivity{
	private String lLatitude;
	private String lLongitude;
	private GridView myGridView;
	private RadarFriendsAdapter mAdapter;
	/**
	 * Page number sent with each request; 1 means the first result set, which replaces the grid
	 * contents rather than appending to them.
	 */
	private int page = 1;
	/**
	 * Set in getData and cleared by both callbacks, so scrolling while a request runs starts no
	 * second one.
	 */
	private boolean isLoading;
	
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0){
				if(loading!=null){
					loading.setVisibility(View.GONE);
				}
			}
		};
	};
	
	private TextView no_data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_radarfriends_layout);
		
		this.initView();
		this.backListener();
		this.initListener();
		// Both values must be empty to look the position up; if either is set, the stored pair is
		// used as it is.
		if(TextUtils.isEmpty(ZongLiaoApplication.lLatitude)&&TextUtils.isEmpty(ZongLiaoApplication.lLongitude)){
			this.getLoaction();
		}else{
			// keep the coordinates so later pages are requested for the same position
			lLatitude = ZongLiaoApplication.lLatitude;
			lLongitude = ZongLiaoApplication.lLongitude;
			this.getData(ZongLiaoApplication.lLatitude, ZongLiaoApplication.lLongitude);
		}
	}
	
	private void initView(){
		((TextView)findViewById(R.id.title_textview)).setText("人脉雷达");
		loading = findViewById(R.id.loading);
		myGridView = (GridView)findViewById(R.id.radar_gridview);
		no_data = (TextView)findViewById(R.id.no_data);
		no_data.setVisibility(View.GONE);
	}
	
	private void initListener(){
		myGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// When scrolling stops with the last item of a non-empty grid visible and no request
				// in flight, the next page is requested.
				// page is raised first so the request carries the new number, for example 1
				// becomes 2.
				if(arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading && myGridView.getCount() > 0
						&& myGridView.getLastVisiblePosition() == (myGridView.getCount() - 1)) {
					page++;
					getData(lLatitude, lLongitude);
				}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		});
		
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				RadarEntity radarEntity = (RadarEntity)((Adapter)arg0.getAdapter()).getItem(arg2);
				if(radarEntity!=null){
					Intent intent = new Intent();
					// A tapped entry whose id matches the signed-in user's id, parsed from its
					// text form, opens the own profile screen with no extra; any other opens
					// UserDetailActivity with the id passed as text under "cust_id".
					if(radarEntity.getId()==Long.valueOf(ZongLiaoApplication.getCustId()).longValue()){
						intent.setClass(RadarFriendsActivity.this,MeDetailActivity.class);
					}else{
						intent.setClass(RadarFriendsActivity.this,UserDetailActivity.class);
						intent.putExtra("cust_id", radarEntity.getId()+"");
					}
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 获取人脉数据
	 * @param mLat
	 * @param mLong
	 */
	private void getData(String mLat,String mLong){
		// Marked before the request is queued so the scroll listener ignores further ends of list
		// until a callback clears it.
		isLoading = true;
		// The request takes longitude before latitude and the page as text, for example page 2
		// sends "2".
		RadarFriendsInvokeItem mInvokeItem = new RadarFriendsInvokeItem(mLong, mLat,this.page+"");
		HttpTextAsyncTask mHttpTextAsyncTask = new HttpTextAsyncTask(mInvokeItem).SetRequestType(4);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(mHttpTextAsyncTask, new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem mBaseInvokeItem, boolean from_cache, String result_file) {
				// The loading view is hidden through myHandler so the change runs on the thread
				// that built the activity.
				myHandler.sendEmptyMessage(0);
				isLoading = false;
				RadarFriendsInvokeItem.RadarFriendsInvokeItemResult mRadarFriendsInvokeItemResult = ((RadarFriendsInvokeItem)mBaseInvokeItem).getOutput();
				// Only a non-null result with code 2000 counts; anything else shows the no data
				// text, on any page.
				if(mRadarFriendsInvokeItemResult!=null&&mRadarFriendsInvokeItemResult.code == 2000){
					if(mRadarFriendsInvokeItemResult.mArrayList!=null&&mRadarFriendsInvokeItemResult.mArrayList.size()>0){
						if(page==1){
							if(mAdapter==null){
								mAdapter = new RadarFriendsAdapter(RadarFriendsActivity.this,mRadarFriendsInvokeItemResult.mArrayList);
								myGridView.setAdapter(mAdapter);
							}else{
								mAdapter.setData(mRadarFriendsInvokeItemResult.mArrayList);
							}
						}else{
							// The adapter already exists here, so later pages append.
							mAdapter.addData(mRadarFriendsInvokeItemResult.mArrayList);
						}
					}else{
						// An empty list shows the no data text only for page 1; an empty later
						// page leaves the grid as it is.
						if(page==1){
							no_data.setVisibility(View.VISIBLE);
						}
					}
				}else{
					no_data.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean from_cache, String errCode) {
				// On failure a raised page steps back, so the next scroll asks for it again.
				if(page>1){
					page--;
				}
				myHandler.sendEmptyMessage(0);
				isLoading = false;
			}
		});
	}
	
	/**
	 * 获取当前位置
	 */
	private void getLoaction(){
		//获得当前经纬度
		ZongLiaoApplication.getInstance().GetBaiduLoacationUtil().getGoogleLoaction(new IGetLocationListener() {
			
			@Override
			public void onSuccess(BDLocation location) {
				// Coordinates are stored as text from the double values and kept in the fields so
				// scroll requests reuse them.
				lLatitude = location.getLatitude()+"";
				lLongitude = location.getLongitude()+"";
				getData(lLatitude, lLongitude);
			}
			
			@Override
			public void onFail() {
				// The request still goes out; on the path from onCreate the fields were never set,
				// so both coordinates are null.
				getData(lLatitude, lLongitude);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
