/*
 * A paged list of the movements the user has joined. The first creation of the view fetches page
 * 1, pull-to-refresh reloads page 1, and load-more fetches the next page; tapping a movement opens
 * its detail screen. The root view is cached and detached from any old parent, so reattaching the
 * fragment neither rebuilds nor refetches. page is shared state: load-more increments it before
 * the request, and failures or empty later pages roll it back, so the next attempt asks for the
 * same page.
 */
package com.dalmerex.zongliao.activity.movement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.entities.Movement;
import com.dalmerex.zongliao.invokeitems.movement.GetMovementsInvokItem;
import com.dalmerex.zongliao.widget.XListView;

public class MyJoinedMovementFragment extends Fragment implements XListView.IXListViewListener{
	private View view;
	private XListView mListView;
	private MovementAdapter adapter;
	private int page=1;
	private View loading;
	private int type=2; //我参加的
	private TextView noDataTv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		if (view == null) {
			view = inflater.inflate(R.layout.movement_list_layout, null);
			initView();
			initListener();
			// adapter is still null only before the first successful load, so the spinner and
			// initial fetch happen once per cached view.
			if (adapter==null) {
				loading.setVisibility(View.VISIBLE);
				getData();
			}
		}
		// The cached view may still belong to the container from a previous attach, and returning
		// it without detaching would fail when it is added again.
		ViewGroup mViewGroup = ((ViewGroup) view.getParent());
		if (mViewGroup != null) {
			mViewGroup.removeView(view);
		}
		return view;

	}
	private void initView() {
		noDataTv=(TextView) view.findViewById(R.id.no_data_tv);
		mListView=(XListView) view.findViewById(R.id.my_movement_list);
		loading = view.findViewById(R.id.loading);
	}
	private void initListener() {
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Movement movement = (Movement) ((Adapter) parent.getAdapter()).getItem(position);
				Intent intent=new Intent(getActivity(),MovementDetailActivity.class);
				// The detail screen receives activity_id as a string extra.
				intent.putExtra("movement_id", movement.activity_id+"");
				startActivity(intent);
			}
		});	
	}
	private void getData() {
		GetMovementsInvokItem item=new GetMovementsInvokItem(page , type);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {
					@Override public void OnProgress(long total_bytes, long downloaded_bytes) {}
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						loading.setVisibility(View.GONE);
						onLoad();
						GetMovementsInvokItem.GetMovementsInvokItemResult result = ((GetMovementsInvokItem) item).getOutput();
						// Example: load-more moves page from 2 to 3, the reply is not 2000, and
						// page goes back to 2. Page 1 never drops below 1.
						if (result.code != 2000 && page > 1) page--;
						if( result.code == 2000 ){
							// Page 1 replaces the whole data set. An empty first page hides the
							// list and shows noDataTv instead.
							if (page==1) {
								if ((result.arrayList==null) || (result.arrayList.size()<1)) {
									noDataTv.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.GONE);
								}else {
									noDataTv.setVisibility(View.GONE);
									mListView.showFooterView();
									mListView.setVisibility(View.VISIBLE);
								}
								if (adapter==null) {
									adapter = new MovementAdapter(getActivity(), result.arrayList,true);
									mListView.setAdapter(adapter);
								} else adapter.setData(result.arrayList);	
							}else {
								// An empty later page means the end was reached: the footer is
								// removed, "已显示全部" (all shown) is toasted, and page is stepped
								// back.
								if (result.arrayList == null || result.arrayList.size() < 1) {
									mListView.removeFooterView();// 没有数据了,隐藏foot
									ZongLiaoApplication.showToast("已显示全部");
									page--;
								} else {
									if (adapter==null) {
										adapter = new MovementAdapter(getActivity(), result.arrayList,true);
										mListView.setAdapter(adapter);
									} else if (result.arrayList!=null)
									adapter.addData(result.arrayList);
								}
							}										
						}
					}							
					@Override
					public void OnFail(boolean isCache, String reason) {
						// A network failure rolls page back in the same way as a non-2000 reply.
						if (page > 1) page--;
						onLoad();
						loading.setVisibility(View.GONE);
					} 
				});
		
	}
	private void onLoad() {
		// Both indicators are stopped whichever of refresh or load-more started the request.
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	@Override
	public void onRefresh() {
		// Refresh restarts at page 1, so the success path replaces the adapter's data instead of
		// appending.
		page=1;
		getData();
	}
	@Override
	public void onLoadMore() {
		// page is advanced before the request. If the request fails or the page comes back empty,
		// the callbacks undo this increment.
		page++;
		getData();
	}

}
