/*
 * Shows a paged, pull-to-refresh list of the titles defined for one tribe, named by the tribal_id
 * extra, and lets the user open a title's members, add a title or delete one. onCreate builds the
 * views, wires the listeners and fetches page 1. getData queues an HTTP request whose callback
 * either replaces the adapter's data (page 1) or appends to it (later pages). The page field is
 * shared by onRefresh, onLoadMore and the failure callback, and adds and deletes both end by
 * reloading page 1.
 */
package com.dalmerex.zongliao.activity.tribe.title;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.dalmerex.zongliao.widget.MyDialog;
import com.dalmerex.zongliao.widget.XListView;

public class TitleListActivity extends Activity implements XListView.IXListViewListener {

	private TextView no_data_tv;
	private XListView mListView;
	private TitleListAdapter adapter;
	/**
	 * Page number sent to the server, starting at 1. onRefresh resets it, onLoadMore raises it
	 * before fetching, and a failed fetch past page 1 rolls it back.
	 */
	private int page = 1;
	private View loading;
	private String tribal_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with the application, and onDestroy removes it again, so the two
		// calls must stay paired.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_tribe_nearby_layout);
		tribal_id = getIntent().getStringExtra("tribal_id");
		initView();
		initListener();
		// The loading view is shown only for this first fetch. Later refreshes rely on the list's
		// own indicators, and every request callback hides the loading view through message 0.
		loading.setVisibility(View.VISIBLE);
		getData();
	}

	private void initView() {
		TextView title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("头衔管理");
		TextView title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_right_tv.setText("添加");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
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
						finish();
					}
				});
		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TitleListActivity.this,
								AddTitleActivity.class);
						intent.putExtra("tribal_id", tribal_id);
						startActivityForResult(intent, 100);
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reading from parent.getAdapter() rather than the adapter field keeps the
				// position consistent with the adapter the list actually holds. The null check
				// skips any row that yields no entity.
				TitleEntity titleEntity = (TitleEntity) parent.getAdapter()
						.getItem(position);
				if (titleEntity != null) {
					Intent intent = new Intent(TitleListActivity.this,
							TitleMemberActivity.class);
					intent.putExtra("tribal_id", tribal_id);
					intent.putExtra("title", titleEntity.title);
					startActivity(intent);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				TitleEntity titleEntity = (TitleEntity) parent.getAdapter()
						.getItem(position);
				if (titleEntity != null) {
					deleteDialog(titleEntity.title);
				}
				// Returning true consumes the long press, so the tap listener above does not also
				// open the member screen.
				return true;
			}
		});
	}

	private void deleteDialog(final String title) {
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setTitle("删除头衔");
		alertDialog.setMessage("删除头衔后该头衔成员将不会显示该头衔，确定删除？");

		alertDialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteMember(title);
					}
				});
		alertDialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * Sends the delete request keyed by title, with the first argument left empty. On code 2000 it
	 * toasts the server's message and reloads from page 1.
	 */
	private void deleteMember(String title) {
		DeleteTribeRankInvokItem deleteTrialInvokItem = new DeleteTribeRankInvokItem(
				"", title, tribal_id);
		HttpRequestAsyncTaskQueue
				.getInstance()
				.AddTask(
						new HttpTextAsyncTask(deleteTrialInvokItem)
								.SetRequestType(0),
						new OnHttpRequestTextListener() {
							@Override
							public void OnSuccess(HttpInvokeItem item,
									boolean isCache, String strResult) {
								myHandler.sendEmptyMessage(0);
								DeleteTribeRankInvokItem.DeleteTribeRankInvokItemResult res = ((DeleteTribeRankInvokItem) item)
										.getOutput();
								if (res != null && res.code == 2000) {
									ZongLiaoApplication
											.showToast(res.message.dialog);
									onRefresh();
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

	/**
	 * Fetches the current page. The callback reads page when it arrives, so callers must set page
	 * before calling here.
	 */
	private void getData() {
		GetTitleListInvokItem getTrialInvokItem = new GetTitleListInvokItem(
				page + "", tribal_id);
		HttpRequestAsyncTaskQueue
				.getInstance()
				.AddTask(
						new HttpTextAsyncTask(getTrialInvokItem)
								.SetRequestType(4),
						new OnHttpRequestTextListener() {
							@Override
							public void OnSuccess(HttpInvokeItem item,
									boolean isCache, String strResult) {
								myHandler.sendEmptyMessage(0);
								onLoad();
								GetTitleListInvokItem.GetTitleListInvokItemResult res = ((GetTitleListInvokItem) item)
										.getOutput();
								if (res != null && res.code == 2000) {
									// For example, after onRefresh page is 1, so the returned list
									// replaces whatever the adapter held. showFooterView
									// re-enables load-more in case an earlier empty page removed
									// it.
									if (page == 1) {
										if (res.arrayList == null
												|| res.arrayList.size() < 1) {
											// An empty first page switches to the no-data text.
											// The adapter is still created or updated below.
											myHandler.sendEmptyMessage(1);
										}
										if (adapter == null) {
											adapter = new TitleListAdapter(
													res.arrayList,
													TitleListActivity.this);
											mListView.setAdapter(adapter);
										} else {
											adapter.setData(res.arrayList);
										}
										mListView.showFooterView();
									} else {
										if (res.arrayList == null
												|| res.arrayList.size() < 1) {
											// An empty later page means the end has been reached,
											// so the footer is removed and no further load-more is
											// offered.
											mListView.removeFooterView();
											ZongLiaoApplication
													.showToast("已显示全部");
										} else {
											// 更新adater
											if (adapter == null) {
												adapter = new TitleListAdapter(
														res.arrayList,
														TitleListActivity.this);
												mListView.setAdapter(adapter);
											} else if (res.arrayList != null) {
												adapter.addData(res.arrayList);
											}
										}
									}
								}
							}

							@Override
							public void OnProgress(long total_bytes, long downloaded_bytes) {
							}

							@Override
							public void OnFail(boolean isCache, String reason) {
								myHandler.sendEmptyMessage(0);
								onLoad();
								// Undoes the increment from onLoadMore. For example, a failed page
								// 3 puts page back to 2, so the next load-more retries page 3.
								// Page 1 is never reduced.
								if (page > 1) {
									page--;
								}
							}
						});
	}

	/**
	 * Created on the main thread with the activity, so handleMessage changes views there. Message
	 * 0 hides the loading view, and message 1 shows the empty-state text in place of the list.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			} else if (msg.what == 1) {
				no_data_tv.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		};
	};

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

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the add screen, whatever its result code, restores the list that an
		// earlier empty state hid and reloads page 1.
		if (requestCode == 100) {
			no_data_tv.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			page = 1;
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
