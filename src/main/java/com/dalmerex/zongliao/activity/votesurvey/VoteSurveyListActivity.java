/*
 * Shows a paged list of either votes or surveys, switched by two tabs, with pull-to-refresh and
 * load-more from the XListView. The selected tab sets timu_type, and each fetch sends timu_type
 * and page in one queued HTTP request. Its success callback either replaces the list (page 1) or
 * appends to it (later pages). The tab handler, the list callbacks and the response callback all
 * share page, timu_type and adapter, so a tab switch must reset page and drop the adapter before
 * it fetches. Loading and no-data visibility are switched through myHandler.
 */
package com.dalmerex.zongliao.activity.votesurvey;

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
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.widget.XListView;

public class VoteSurveyListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private TextView vote_tv, survey_tv;
	private TextView no_data_tv;
	private TextView create_newvote_tv;
	private XListView listView;
	private VoteSurveyAdapter adapter;
	/**
	 * Page number of the next request, starting at 1; onRefresh and tab switches reset it to 1,
	 * onLoadMore advances it, and a failed request rolls it back.
	 */
	private int page = 1;
	// 1: 投票, 2: 调研
	private int timu_type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the application here and removed again in onDestroy.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_vote_layout);
		initView();
		backListener();
		initListener();
		// The loading view stays visible until the first response or failure sends message 0 to
		// myHandler.
		loading.setVisibility(View.VISIBLE);
		getData();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("投票与调研");
		vote_tv = (TextView) findViewById(R.id.vote_tv);
		survey_tv = (TextView) findViewById(R.id.survey_tv);
		listView = (XListView) findViewById(R.id.vote_list);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		create_newvote_tv = (TextView) findViewById(R.id.create_newvote_tv);
		loading = findViewById(R.id.loading);
	}

	private void initListener() {
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		vote_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				updateSelecteTvColor(1);
			}
		});
		create_newvote_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The create button opens the editor for the current tab, so it follows whatever
				// updateSelecteTvColor last stored in timu_type.
				if (timu_type == 1) {
					intent.setClass(VoteSurveyListActivity.this,
							AddVoteActivity.class);
				} else {
					intent.setClass(VoteSurveyListActivity.this,
							AddSurveyActivity.class);
				}
				startActivity(intent);
			}
		});
		survey_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				updateSelecteTvColor(2);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				VoteSurveyEntity entity = (VoteSurveyEntity) arg0.getAdapter()
						.getItem(arg2);
				Intent intent = new Intent(VoteSurveyListActivity.this,
						VoteDetailActivity.class);
				// vote_id is sent as a string, and timu_type is taken from the clicked entity
				// rather than from the current tab.
				intent.putExtra("vote_id", entity.vote_id + "");
				intent.putExtra("timu_type", entity.timu_type);
				startActivity(intent);
			}
		});
	}

	private void getData() {
		// Both parameters are sent as strings; for example, the survey tab on its third page sends
		// "2" and "3".
		GetVoteListInvokItem voteListInvokItem = new GetVoteListInvokItem(
				timu_type + "", page + "");
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(voteListInvokItem).SetRequestType(4),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean arg1,
							String arg2) {
						// Spinners stop and the loading view hides on every successful response,
						// before the result code is checked, so a code other than 2000 leaves the
						// list unchanged but still ends loading.
						onLoad();
						myHandler.sendEmptyMessage(0);
						GetVoteListInvokItem invokItem = (GetVoteListInvokItem) item;
						GetVoteListInvokItem.GetVoteListInvokItemResult result = invokItem
								.getOutput();
						if (result.code == 2000) {
							// Page 1 replaces the adapter data and then shows the footer again, so
							// load-more works after an earlier empty page removed it.
							if (page == 1) {
								if (result.arrayList == null
										|| result.arrayList.size() < 1) {
									// An empty first page hides the list and shows the no-data
									// text through the handler; a filled one shows the list again.
									myHandler.sendEmptyMessage(1);
								} else {
									no_data_tv.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								}
								if (adapter == null) {
									adapter = new VoteSurveyAdapter(
											VoteSurveyListActivity.this,
											result.arrayList);
									listView.setAdapter(adapter);
								} else {
									adapter.setData(result.arrayList);
								}
								listView.showFooterView();
							} else {
								// An empty later page means the end was reached, so the footer is
								// removed and "已显示全部" is toasted.
								if (result.arrayList == null
										|| result.arrayList.size() < 1) {
									listView.removeFooterView();
									ZongLiaoApplication.showToast("已显示全部");
								} else {
									if (adapter == null) {
										// No page-1 response built an adapter yet, so this page
										// creates it.
										adapter = new VoteSurveyAdapter(
												VoteSurveyListActivity.this,
												result.arrayList);
										listView.setAdapter(adapter);
									} else if (result.arrayList != null) {
										adapter.addData(result.arrayList);
									}
								}
							}
						}
					}

					@Override
					public void OnProgress(long arg0, long arg1) {
					}

					@Override
					public void OnFail(boolean arg0, String errormsg) {
						ZongLiaoApplication.showToast(errormsg);
						// Rolling page back lets the next load-more ask for the same page again;
						// for example, a failed page 3 sets page to 2, and the next onLoadMore
						// requests 3 once more. Page 1 is never lowered.
						if (page > 1) {
							page--;
						}
						onLoad();
						myHandler.sendEmptyMessage(0);
					}
				});
	}

	private void updateSelecteTvColor(int type) {
		// Both tabs are first reset to black and only the chosen one is recoloured, so exactly one
		// tab is highlighted.
		timu_type = type;
		vote_tv.setTextColor(getResources().getColor(R.color.the_color_black));
		survey_tv
				.setTextColor(getResources().getColor(R.color.the_color_black));
		if (type == 1) {
			create_newvote_tv.setText("新建投票");
			vote_tv.setTextColor(getResources().getColor(
					R.color.the_main_color_normal));
		} else {
			survey_tv.setTextColor(getResources().getColor(
					R.color.the_main_color_normal));
			create_newvote_tv.setText("新建调研");
		}
		// Dropping the adapter makes the next page-1 response build a new one, so rows of the old
		// tab are never appended to the new list.
		adapter = null;
		page = 1;
		loading.setVisibility(View.VISIBLE);
		getData();
	}

	/**
	 * Message 0 hides the loading view, and message 1 shows the no-data text and hides the list;
	 * the null checks cover views that are not yet assigned.
	 */
	public Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			} else if (msg.what == 1) {
				if (no_data_tv != null) {
					no_data_tv.setVisibility(View.VISIBLE);
				}
				if (listView != null) {
					listView.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Ends both the pull-to-refresh and the load-more animation, whichever of them started the
	 * request.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; OnFail undoes it if the request fails.
		page++;
		getData();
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
}
