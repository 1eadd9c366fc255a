package com.dalmerex.zongliao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.radar.RadarFriendsActivity;
import com.dalmerex.zongliao.activity.tribe.CreateTribalActivity;
import com.dalmerex.zongliao.activity.tribe.GetJoinTribeListInvokItem;
import com.dalmerex.zongliao.activity.tribe.MyJoinedTribeAdapter;
import com.dalmerex.zongliao.activity.tribe.TribalDetailActivity;
import com.dalmerex.zongliao.activity.tribe.TribalEntity;
import com.dalmerex.zongliao.activity.tribe.TribeNearbyActivity;

import java.util.ArrayList;

public class TribeFragment extends Fragment {
	
	private View view;
	private ListView mListView;
	private int page = 1;
	private LinearLayout heander = null;
	private MyJoinedTribeAdapter adapter = null;
	private boolean is_last = false;
	private boolean is_loading = false;
	private CreateTribalBroadcastReceiver broadcastReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.activity_list_layout, null);
			initView();
			initListener();
			getData();
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	private void initView() {
		((TextView)view.findViewById(R.id.title_textview)).setText("部落");
		view.findViewById(R.id.back_layout).setVisibility(View.INVISIBLE);
		mListView = (ListView) view.findViewById(R.id.listview);
		heander = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tribal_header_layout, null);
		adapter = new MyJoinedTribeAdapter(getActivity(), new ArrayList<TribalEntity>(), false);
		mListView.addHeaderView(heander);
		mListView.setAdapter(adapter);
		view.findViewById(R.id.title_right_iv_layout).setVisibility(View.VISIBLE);
	}
	
	private void initListener() {
		view.findViewById(R.id.title_right_iv_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CreateTribalActivity.class);
				startActivity(intent);
			}
		});
		heander.findViewById(R.id.radar_buddy_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RadarFriendsActivity.class);
				startActivity(intent);
			}
		});
		heander.findViewById(R.id.nearby_tribe_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TribeNearbyActivity.class);
				startActivity(intent);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			   TribalEntity tribalEntity = (TribalEntity) parent.getAdapter().getItem(position);
			   if(tribalEntity!=null){
				   Intent intent = new Intent(getActivity(), TribalDetailActivity.class);
				   intent.putExtra("chat_id", tribalEntity.getChat_id()+"");
				   intent.putExtra("tribal_id", tribalEntity.getId()+"");
				   startActivity(intent);
			   }
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mListView.getLastVisiblePosition() == mListView.getCount() - 1 && !is_last && !is_loading) {
					page++;
					getData();
				}
			}
		});
	}
	
	private void getData(){
		is_loading = true;
		GetJoinTribeListInvokItem item = new GetJoinTribeListInvokItem(page);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {
					
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						is_loading = false;
						GetJoinTribeListInvokItem.GetJoinTribeListInvokItemResult result = ((GetJoinTribeListInvokItem)item).getOutput();
						if(result!=null && result.code == 2000){
							if(page == 1){
								if(result.arrayList!=null){
									result.arrayList.size();
								}
								if(adapter == null){
									adapter = new MyJoinedTribeAdapter(getActivity(), result.arrayList,false);
									mListView.setAdapter(adapter);
								}else{
									adapter = new MyJoinedTribeAdapter(getActivity(), result.arrayList,false);
									mListView.setAdapter(adapter);
								}
							}else{
								if(result.arrayList!=null && result.arrayList.size()>=1){
									if(adapter == null){
										adapter = new MyJoinedTribeAdapter(getActivity(), result.arrayList,false);
										mListView.setAdapter(adapter);
									}else if(result.arrayList!=null){
										adapter.addData(result.arrayList);
									}
								}else{
									is_last = true;
								}
							}
						}
					}
					
					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}
					
					@Override
					public void OnFail(boolean isCache, String reason) {
						is_loading = false;
						if (page > 1) {
							page--;
						}
					}
				});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(broadcastReceiver == null){
			 broadcastReceiver = new CreateTribalBroadcastReceiver() ;
			IntentFilter intentFilter = new IntentFilter("com.dalmerex.zongliao.activity.tribal.CREATE_TRIBAL_ACTION");
			getActivity().registerReceiver(broadcastReceiver, intentFilter);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(broadcastReceiver != null){
			getActivity().unregisterReceiver(broadcastReceiver);
		}
	}
	
	private class CreateTribalBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dalmerex.zongliao.activity.tribal.CREATE_TRIBAL_ACTION")) {
				// reload from the first page
				page = 1 ;
				is_last = false;
				getData();
			}
		}
	}
}
