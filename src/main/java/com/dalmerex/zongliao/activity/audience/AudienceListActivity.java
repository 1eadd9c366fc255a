/*
 * Shows a paged list of the audience members of the tribe whose id arrives in the intent extra
 * "tribe_id". Each page is fetched by queuing a GetTribeAudienceListInvokItem on the shared async
 * HTTP queue. A page-1 reply replaces the list, and a later page is appended to the existing
 * CustomersAdapter. The page field holds the last page requested: refresh sets it to 1, load-more
 * adds 1, and a failed later page rolls it back. Callbacks send UI changes through myHandler, and
 * tapping a row opens UserDetailActivity for that person.
 */
package com.dalmerex.zongliao.activity.audience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.contacts.UserDetailActivity;
import com.dalmerex.zongliao.activity.radar.RadarEntity;
import com.dalmerex.zongliao.activity.talk.PickFriendsActivity;
import com.dalmerex.zongliao.database.GroupTalkDbManager;
import com.dalmerex.zongliao.widget.XListView;
import com.selrelio.model.GroupTalk;

import java.util.ArrayList;

public class AudienceListActivity extends Activity implements XListView.IXListViewListener {

	private XListView my_groups_list;
	private TextView no_group_tv;
	private CustomersAdapter adapter;
	private GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
	public ArrayList<GroupTalk> groups;
	private View loading;
	private int page = 1;
	private String tribe_id;
	/**
	 * Message 0 hides the loading view after any reply, and message 1 swaps the list for the
	 * empty-state text; the null checks cover views not yet bound.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				if (loading != null)
					loading.setVisibility(View.GONE);
			} else if (msg.what == 1) {
				if (no_group_tv != null)
					no_group_tv.setVisibility(View.VISIBLE);
				if (my_groups_list != null)
					my_groups_list.setVisibility(View.GONE);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_my_groups_layout);
		// Read before the first getData because every request URL embeds it; a missing extra is
		// concatenated into the URL as the text "null".
		tribe_id=getIntent().getStringExtra("tribe_id");
		initView();
		initListener();
		// Only the first load shows the full loading view; later loads end through onLoad stopping
		// the list's own refresh and load-more indicators.
		loading.setVisibility(View.VISIBLE);
		getData(page);
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("观察员");
		my_groups_list = (XListView) findViewById(R.id.my_groups_list);
		no_group_tv = (TextView) findViewById(R.id.no_group_tv);
		loading = findViewById(R.id.loading);
	}

	private void initListener() {
		// Together with the listener set next, this lets the list drive onRefresh and onLoadMore
		// in this class.
		my_groups_list.setPullLoadEnable(true);
		my_groups_list.setXListViewListener(this);
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}

				});
		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AudienceListActivity.this,
								PickFriendsActivity.class);
						startActivity(intent);
					}

				});
		my_groups_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows hold the RadarEntity objects given to CustomersAdapter; the id is passed on
				// as the string extra "cust_id".
				RadarEntity audience = (RadarEntity) parent.getAdapter().getItem(position);
				if (audience != null) {
					Intent intent = new Intent(AudienceListActivity.this, UserDetailActivity.class);
					intent.putExtra("cust_id", audience.getId() + "");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * The parameter shadows the page field, so each callback keeps the page it asked for and can
	 * compare it with the field's current value.
	 */
	private void getData(final int page) {
		GetTribeAudienceListInvokItem item = new GetTribeAudienceListInvokItem(tribe_id,String.valueOf(page));
		HttpRequestAsyncTaskQueue
				.getInstance()
				.AddTask(
						new HttpTextAsyncTask(item).SetRequestType(4),
						new OnHttpRequestTextListener() {

							@Override
							public void OnSuccess(HttpInvokeItem baseItem,
									boolean isFromCache, String cacheFilePath) {
								// Success and failure both stop the indicators and hide the
								// loading view first, so these end even when the code is not 2000.
								onLoad();
								myHandler.sendEmptyMessage(0);
								final GetTribeAudienceListInvokItem getMyGroupsListInvokItem = (GetTribeAudienceListInvokItem) baseItem;
								final GetTribeAudienceListInvokItem.GetTribeAudienceListInvokItemResult result = getMyGroupsListInvokItem
										.getOutput();
								// Any other result code leaves the list as it was, with no message
								// shown.
								if (result.code == 2000) {
									if (page == 1) {

										// An empty first page, such as a tribe with no audience,
										// shows the empty-state text, yet an adapter is still set
										// below.
										if (result.arrayList == null
												|| result.arrayList.size() < 1) {
											myHandler.sendEmptyMessage(1);

										}
										// The adapter is rebuilt on every page-1 reply, so a
										// refresh replaces the old rows.
										adapter = new CustomersAdapter(AudienceListActivity.this,
												result.arrayList);
										my_groups_list.setAdapter(adapter);
										// Brings back the footer that an earlier end-of-list reply
										// may have removed.
										my_groups_list.showFooterView();
									} else {
										// A later page with rows is appended; an empty later page
										// marks the end, so the footer is removed and a toast is
										// shown.
										if (result.arrayList != null
												&& result.arrayList.size() >= 1) {
											if (adapter == null) {
												adapter = new CustomersAdapter(AudienceListActivity.this,
														result.arrayList);
												my_groups_list.setAdapter(adapter);
											} else if (result.arrayList != null) {
												adapter.addData(result.arrayList);
											}
										} else {
											my_groups_list.removeFooterView();
											ZongLiaoApplication
													.showToast(("已显示全部"));
										}
									}
								}
							}

							@Override
							public void OnProgress(long total_length,
									long current_length) {

							}

							@Override
							public void OnFail(boolean isFromCache, String error) {
								ZongLiaoApplication.showToast(error);
								// Example: loading page 3 fails while the field is still 3, so the
								// field becomes 2 and the next load-more asks for 3 again. If a
								// refresh has already reset the field to 1, nothing changes, and a
								// failed page 1 is never rolled back.
								if (page > 1 && page == AudienceListActivity.this.page) {
									AudienceListActivity.this.page = page - 1;
								}
								onLoad();
								myHandler.sendEmptyMessage(0);
							}
						});
	}

	private void onLoad() {
		my_groups_list.stopRefresh();
		my_groups_list.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes the reply take the page-1 branch, which rebuilds the adapter.
		page = 1;
		getData(page);
	}

	@Override
	public void onLoadMore() {
		page = page + 1;
		getData(page);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
