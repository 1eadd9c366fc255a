/*
 * Shows a pageable list of nearby tribes fetched from the server for a latitude and longitude.
 * onCreate reuses coordinates stored on the application object or asks the location helper first,
 * and then getData queues a request for the current page. The shared page counter decides whether
 * a response rebuilds the list or is appended to it: pull-to-refresh resets it to 1 and load-more
 * advances it. Tapping a row opens the tribe detail screen with that tribe's chat and tribe ids.
 */
package com.dalmerex.zongliao.activity.tribe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.baidu.location.BDLocation;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.callback.IGetLocationListener;
import com.dalmerex.zongliao.widget.XListView;

/**
 * 附近的部落
 * 
 */
public class TribeNearbyActivity extends Activity implements XListView.IXListViewListener {
	private XListView mListView = null;
	private String lLatitude, lLongitude;
	private TribeNearbyAdapter adapter;
	private int page = 1;
	private View loading;
	private TextView no_data_tv;
	/**
	 * Message 0 hides the loading view and message 1 shows the empty-state text in place of the
	 * list; the handler is bound to the thread that creates the activity, so these view changes
	 * run there.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (loading != null)
					loading.setVisibility(View.GONE);
			} else if (msg.what == 1) {
				no_data_tv.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the application here and removed again in onDestroy.
		ZongLiaoApplication.mApplication.addActivity(TribeNearbyActivity.this);
		setContentView(R.layout.activity_tribe_nearby_layout);
		initView();
		initListener();
		loading.setVisibility(View.VISIBLE);
		// A location lookup runs only when both stored coordinates are empty; if just one of them
		// is empty, the stored pair is used as it is.
		if (TextUtils.isEmpty(ZongLiaoApplication.lLatitude)
				&& TextUtils.isEmpty(ZongLiaoApplication.lLongitude)) {
			getLoaction();
		} else {
			lLatitude = ZongLiaoApplication.lLatitude;
			lLongitude = ZongLiaoApplication.lLongitude;
			getData(lLatitude, lLongitude);
		}

	}

	private void initView() {
		TextView textView = (TextView) findViewById(R.id.title_textview);
		textView.setText("附近的部落");

		mListView = (XListView) findViewById(R.id.trial_list);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		loading = findViewById(R.id.loading);
	}

	private void initListener() {
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TribeNearbyActivity.this.finish();
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both ids are sent as strings by appending them to an empty string.
				TribalEntity tribalEntity = (TribalEntity) ((Adapter) (parent
						.getAdapter())).getItem(position);
				if (tribalEntity != null) {
					Intent intent = new Intent(TribeNearbyActivity.this,
							TribalDetailActivity.class);
					intent.putExtra("chat_id", tribalEntity.getChat_id() + "");
					intent.putExtra("tribal_id", tribalEntity.getId() + "");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 获取地理位置
	 */
	private void getLoaction() {
		ZongLiaoApplication.getInstance().GetBaiduLoacationUtil()
				.getGoogleLoaction(new IGetLocationListener() {
					@Override
					public void onSuccess(BDLocation location) {
						lLatitude = location.getLatitude() + "";
						lLongitude = location.getLongitude() + "";
						getData(lLatitude, lLongitude);
					}

					@Override
					public void onFail() {
						// On a failed lookup the request still goes out with whatever the
						// coordinate fields hold; since they are set only on success, they keep
						// their initial null values here.
						getData(lLatitude, lLongitude);
					}
				});
	}

	/**
	 * 获取数据
	 */
	private void getData(String mLat, String mLong) {
		// Requests whatever page the counter holds at call time, which is why onRefresh and
		// onLoadMore set the counter before calling this.
		GetNearbyTribeListInvokItem item = new GetNearbyTribeListInvokItem(
				mLat, mLong, page + "");

		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {

					@Override
					public void OnProgress(long totalBytes, long downloadedBytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem,
							boolean isCache, String cacheFilePath) {
						// Any reply hides the loading view and stops both list indicators before
						// the body is checked; a null result or a code other than 2000 changes
						// nothing else.
						myHandler.sendEmptyMessage(0);
						onLoad();
						GetNearbyTribeListInvokItem.GetNearbyTribeListInvokItemResult mResult = ((GetNearbyTribeListInvokItem) invokeItem)
								.getOutput();
						if (mResult != null) {
							if (mResult.code == 2000) {
								// On page 1, an empty or null list switches to the no-data text.
								// The adapter is rebuilt from each successful page-1 response.
								if (page == 1) {
									if (mResult.arrayList == null
											|| mResult.arrayList.size() < 1) {
										myHandler.sendEmptyMessage(1);
									} else {
										no_data_tv.setVisibility(View.GONE);
										mListView.setVisibility(View.VISIBLE);
									}
									adapter = new TribeNearbyAdapter(
											TribeNearbyActivity.this,
											mResult.arrayList);
									mListView.setAdapter(adapter);
									mListView.showFooterView();
								} else {
									// Later pages are appended to the current adapter, or a new
									// adapter is created if none exists yet; an empty or null page
									// removes the footer and shows a toast, and the counter stays
									// at that page number.
									if (mResult.arrayList != null
											&& mResult.arrayList.size() >= 1) {
										if (adapter == null) {
											adapter = new TribeNearbyAdapter(
													TribeNearbyActivity.this,
													mResult.arrayList);
											mListView.setAdapter(adapter);
										} else {
											adapter.addData(mResult.arrayList);
										}

									} else {
										mListView.removeFooterView();
										ZongLiaoApplication.showToast("已显示全部");
									}
								}
							}
						}
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// A failure resets the views and steps page back from any value onLoadMore
						// already raised.
						if (page > 1) {
							page--;
						}
						myHandler.sendEmptyMessage(0);
						onLoad();
					}
				});
	}

	private void onLoad() {
		// Stops both indicators, whichever one started the request.
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page = 1;
		getData(lLatitude, lLongitude);
	}

	@Override
	public void onLoadMore() {
		// Advances to the next page before requesting it, so the first load-more asks for page 2
		// and its rows are appended.
		++page;
		getData(lLatitude, lLongitude);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(TribeNearbyActivity.this);
	}
}
