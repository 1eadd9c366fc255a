/*
 * Shows a tribe's managers in a list with pull-to-refresh and load-more, and lets the user add or
 * remove them. The page field drives paging: refresh, a successful delete and the return from the
 * add screen set it to 1, load-more increments it, and a failed load steps it back. Each
 * successful load refills friends, the custId list sent to the add screen, and either replaces or
 * appends the adapter's data depending on the page. Changes to the loading view and the empty
 * state go through myHandler messages 0 and 1.
 */
package com.dalmerex.zongliao.activity.tribe.operator;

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
import com.dalmerex.zongliao.activity.tribe.election.ElectionCandidateActivity;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.widget.MyDialog;
import com.dalmerex.zongliao.widget.XListView;

import java.util.ArrayList;

public class OperatorListActivity extends Activity implements XListView.IXListViewListener {

	private View loading;
	private TextView no_data_tv;
	private XListView mListView;
	private OperatorListAdatper adapter;
	/**
	 * Mirrors the loaded managers as FriendEntity objects with only custId set, and is sent to the
	 * add screen as the friends extra.
	 */
	private ArrayList<FriendEntity> friends = new ArrayList<FriendEntity>();
	/**
	 * Both come from the launching Intent. tribal_id keys every request, and chat_id is forwarded
	 * as parent_id.
	 */
	private String chat_id,tribal_id;

	/**
	 * One-based number of the page being requested.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_tribe_nearby_layout);
		chat_id = getIntent().getStringExtra("chat_id");
		tribal_id = getIntent().getStringExtra("tribal_id");
		initView();
		initListener();
		// Stays visible until a load response or a failure posts message 0.
		loading.setVisibility(View.VISIBLE);
		getData();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("工作人员管理");
		((TextView) findViewById(R.id.title_right_tv)).setText("添加");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		mListView = (XListView) findViewById(R.id.trial_list);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		loading = findViewById(R.id.loading);
	}

	private void initListener() {
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OperatorListActivity.this, ElectionCandidateActivity.class);
				intent.putExtra("parent_id", chat_id);
				intent.putExtra("tribal_id",tribal_id);
				intent.putExtra("friends", friends);
				// onActivityResult matches request code 100 and reloads from page 1 whatever the
				// result code is.
				startActivityForResult(intent, 100);
				
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				OperatorEntity mEntity =  (OperatorEntity) parent.getAdapter().getItem(position);
				if (mEntity !=null) {
					deleteDialog(mEntity.cust_id);
				}
				// Returning false tells the list view the long press was not consumed.
				return false;
			}
		});

	}

	private void getData() {
		GetOperatorListInvokItem item = new GetOperatorListInvokItem(page
				+ "", tribal_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isFromCache,
							String text) {
						// Hides the loading view and ends the refresh or load-more animation
						// before the result is checked, so both stop even when the code is not
						// 2000.
						myHandler.sendEmptyMessage(0);
						onLoad();
						GetOperatorListInvokItem.GetOperatorListInvokItemResult result = ((GetOperatorListInvokItem) item)
								.getOutput();
						// 2000 is the success code. A null result or any other code leaves the
						// list and friends unchanged.
						if (result != null && result.code == 2000) {
							
							// A first page replaces everything, so the old ids are cleared before
							// the new ones are added.
							if (page == 1) {
								friends.clear();
							}
							getFriends(result.arrayList);

							if (page == 1) {
								if (result.arrayList == null
										|| result.arrayList.size() < 1) {
									// Message 1 swaps the list for the no-data text. Only
									// onActivityResult swaps them back.
									myHandler.sendEmptyMessage(1);
								}

								if (adapter == null) {
									adapter = new OperatorListAdatper(OperatorListActivity.this,
											result.arrayList);
									mListView.setAdapter(adapter);
								} else {
									// setData makes the adapter hold this result's list itself, so
									// later addData calls append into it.
									adapter.setData(result.arrayList);
								}
								mListView.showFooterView();
							} else {

								if (result.arrayList == null
										|| result.arrayList.size() < 1) {
									// An empty later page ends paging. The footer is removed and a
									// toast is shown.
									mListView.removeFooterView();
									ZongLiaoApplication.showToast("已显示全部");
								} else {
									// The adapter can still be null here if page 1 failed and a
									// load-more then succeeded.
									if (adapter == null) {
										adapter = new OperatorListAdatper(OperatorListActivity.this,
												result.arrayList);
										mListView.setAdapter(adapter);
									} else if (result.arrayList != null) {
										// Appends to the adapter created by an earlier response.
										adapter.addData(result.arrayList);
									}
								}

							}

						}

					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isFromCache, String messages) {
						// Undoes the increment from onLoadMore. For example, a failed page 3 sets
						// page to 2, so the next load-more asks for 3 again, while page 1 stays at
						// 1.
						if (page > 1) {
							page--;
						}
						myHandler.sendEmptyMessage(0);
						onLoad();
					}
				});

	}
	
	/**
	 * Appends one FriendEntity carrying only cust_id for each manager. A null or empty list adds
	 * nothing.
	 */
	private void getFriends(ArrayList<OperatorEntity> arrayList){
		if (arrayList!=null && arrayList.size()>0) {
			FriendEntity object;
			for (int i = 0; i < arrayList.size(); i++) {
				object = new FriendEntity();
				object.custId = arrayList.get(i).cust_id;
				friends.add(object);
			}
			
		}
	}

	/**
	 * Message 0 hides the loading view. Message 1 shows the empty-state text and hides the list.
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
		}
	};

	/**
	 * Asks for confirmation first. Only the positive button calls deleteOperator with the captured
	 * cust_id.
	 */
	private void deleteDialog(final String cust_id) {
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setTitle("删除工作人员");
		alertDialog.setMessage("确定删除该工作人员?");
		alertDialog.setPositiveButton(
				R.string.yes,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteOperator(cust_id);
					}
				});

		alertDialog.setNegativeButton(
				R.string.no,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * 删除工作人员
	 * @param cust_id
	 */
	private void deleteOperator(final String cust_id) {
		// Shown for the delete call and hidden by message 0 on both success and failure.
		loading.setVisibility(View.VISIBLE);
		DeleteOperatorInvokItem item = new DeleteOperatorInvokItem(tribal_id,cust_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isFromCache, String text) {
				myHandler.sendEmptyMessage(0);
				DeleteOperatorInvokItem.DeleteOperatorInvokItemResult result = ((DeleteOperatorInvokItem) item).getOutput();
				if (result !=null) {
					// On success the list reloads from page 1, which also rebuilds friends. Any
					// other code only hides the loading view.
					if (result.code == 2000) {
						page = 1;
						getData();
						ZongLiaoApplication.showToast("删除成功");
					}
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean isFromCache, String messages) {
				myHandler.sendEmptyMessage(0);
				
			}
		});
		
	}

	/**
	 * Stops both the refresh and the load-more state, because one response path serves both
	 * gestures.
	 */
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
			// page is advanced before the request is sent, and OnFail steps it back if the load
			// fails.
			page++;
			getData();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			// Restores the list in case an empty first page had swapped it for the no-data text.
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
		// Pairs with addActivity in onCreate, so the application's activity registry drops this
		// instance.
		ZongLiaoApplication.mApplication.removeActivity(this);
	}


}
