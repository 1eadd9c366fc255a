/*
 * Lists activities of type 1 in a pull-to-refresh XListView, one page at a time. onRefresh sets
 * page to 1 and onLoadMore increments it, and both then call getData. The response callback
 * replaces the list for page 1 or appends to it for later pages. When a request fails, or returns
 * a code other than 2000, page is stepped back so the next load-more asks for the same page again.
 * Tapping a row opens MovementManagerActivity with that row's activity_id.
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

/**
 * 我发起的活动
 * 
 */
public class MyPublishMovementFragment extends Fragment implements XListView.IXListViewListener {
	private MovementAdapter adapter;
	private XListView mListView;
	private View loading;
	private View view;
	private int page = 1;
	private int type = 1;// 1：我发起的活动
	private TextView noDataTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and cached, so the first load runs only the first time the
		// view is created.
		if (view == null) {
			view = inflater.inflate(R.layout.movement_list_layout, null);
			initView();
			initListener();
			if (adapter == null) {
				loading.setVisibility(View.VISIBLE);
				getData();
			}
		}

		// A cached view that is returned again may still be attached to its old container; a View
		// can have only one parent, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initView() {
		noDataTv = (TextView) view.findViewById(R.id.no_data_tv);
		mListView = (XListView) view.findViewById(R.id.my_movement_list);
		loading = view.findViewById(R.id.loading);
	}

	private void initListener() {
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Movement movement = (Movement) ((Adapter) parent.getAdapter()).getItem(position);
				Intent intent = new Intent(getActivity(), MovementManagerActivity.class);
				// Concatenating with an empty string stores the extra as a String, whatever type
				// activity_id has.
				intent.putExtra("movement_id", movement.activity_id + "");
				startActivity(intent);
			}
		});
	}

	private void getData() {
		GetMovementsInvokItem item = new GetMovementsInvokItem(page, type);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						// Stops both the refresh and load-more indicators on every response,
						// whatever its code.
						onLoad();
						loading.setVisibility(View.GONE);
						GetMovementsInvokItem.GetMovementsInvokItemResult result = ((GetMovementsInvokItem) item).getOutput();
						// Only code 2000 changes the list; any other code stops the spinners and
						// steps a load-more page back.
						if (result.code == 2000) {
							if (page == 1) {
								// An empty first page hides the list and shows noDataTv; the
								// adapter below is still created or reset with that empty or null
								// list.
								if (result.arrayList == null || result.arrayList.size() < 1) {
									noDataTv.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.GONE);
								} else {
									noDataTv.setVisibility(View.GONE);
									mListView.showFooterView();
									mListView.setVisibility(View.VISIBLE);
								}
								if (adapter == null) {
									adapter = new MovementAdapter(getActivity(), result.arrayList, true);
									mListView.setAdapter(adapter);
								} else adapter.setData(result.arrayList);
							} else {
								// An empty later page removes the footer and shows the toast; page
								// keeps its incremented value.
								if (result.arrayList == null || result.arrayList.size() < 1) {
									mListView.removeFooterView();
									ZongLiaoApplication.showToast("已显示全部");
								} else {
									if (adapter == null) {
										adapter = new MovementAdapter(getActivity(), result.arrayList, true);
										mListView.setAdapter(adapter);
									} else if (result.arrayList != null) {
										adapter.addData(result.arrayList);
									}
								}
							}
						} else if (page > 1) {
							page--;
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// For example, if page 3 fails, page goes back to 2, so the next load-more
						// requests page 3 again.
						if (page > 1) {
							page--;
						}
						loading.setVisibility(View.GONE);
						onLoad();
					}
				});

	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		page++;
		getData();
	}

}
