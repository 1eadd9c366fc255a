/*
 * Lists, page by page, the tribe members who hold one title, with both passed in as extras, and
 * lets the user add holders or remove one. getData pages the same way as the title list: page 1
 * replaces the adapter's data, later pages append, and failures roll page back. Adding goes
 * through a chooser screen: onActivityResult stores the chosen entries in friends,
 * getMemberCustIds joins their ids, and addTribalTitle sends them with the title and tribe id.
 * Successful adds and deletes both call onRefresh to reload from page 1.
 */
package com.dalmerex.zongliao.activity.tribe.title;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.dalmerex.zongliao.activity.tribe.ChooseTribalMemberActivity;
import com.dalmerex.zongliao.adapter.UserListAdatper;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.widget.MyDialog;
import com.dalmerex.zongliao.widget.XListView;

import java.util.ArrayList;

public class TitleMemberActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Title and tribe id come from the launching intent. Together they select which holders are
	 * fetched, and both must be non-empty before an add is sent.
	 */
	private String title, tribal_id;
	private TextView no_data_tv;
	private XListView mListView;
	private UserListAdatper listAdatper;
	private int page = 1;
	private View loading;
	/**
	 * Replaced by the chooser's result in onActivityResult and read only by getMemberCustIds. It
	 * starts empty.
	 */
	private ArrayList<FriendEntity> friends = new ArrayList<FriendEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_tribe_nearby_layout);
		title = getIntent().getStringExtra("title");
		tribal_id = getIntent().getStringExtra("tribal_id");
		initView();
		initListener();
		loading.setVisibility(View.VISIBLE);
		getData();
	}

	private void initView() {
		// Without a title extra, the header keeps the layout's default text.
		if (!TextUtils.isEmpty(title)) {
			TextView title_textview = (TextView) findViewById(R.id.title_textview);
			title_textview.setText(title);
		}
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
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TitleMemberActivity.this,ChooseTribalMemberActivity.class);
						// The chooser is opened with type 1 and request code 100, which
						// onActivityResult matches.
						intent.putExtra("type", 1);
						intent.putExtra("tribal_id", tribal_id);
						startActivityForResult(intent, 100);
					}
				});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				FriendEntity titleEntity = (FriendEntity) parent.getAdapter()
						.getItem(position);
				if (titleEntity != null) {
					// Deletion is keyed by the member's customer id, and the dialog only passes it
					// on.
					deleteDialog(titleEntity.custId);
				}
				return false;
			}
		});
	}

	private void deleteDialog(final String cust_id) {
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setTitle("删除头衔人员");
		alertDialog.setMessage("确定删除该头衔人员?");

		alertDialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteMember(cust_id);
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
	 * Requests the current page of holders of this title. The callback reads page when it arrives,
	 * so onRefresh and onLoadMore must set page before calling here.
	 */
	private void getData() {
		GetCustomerByTitleInvokItem getTrialInvokItem = new GetCustomerByTitleInvokItem(page + "", tribal_id,title);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(getTrialInvokItem)
						.SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String strResult) {
						myHandler.sendEmptyMessage(0);
						onLoad();
						GetCustomerByTitleInvokItem.GetCustomerByTitleInvokItemResult res = ((GetCustomerByTitleInvokItem) item)
								.getOutput();
						if (res != null && res.code == 2000) {
							if (page == 1) {
								if (res.arrayList == null
										|| res.arrayList.size() < 1) {
									myHandler.sendEmptyMessage(1);
								} else {
									// A non-empty first page undoes any earlier empty state, for
									// example after a refresh that follows an add, since nothing
									// else here shows the list again.
									no_data_tv.setVisibility(View.GONE);
									mListView.setVisibility(View.VISIBLE);
								}
								if (listAdatper == null) {
									listAdatper = new UserListAdatper(TitleMemberActivity.this, res.arrayList);
									mListView.setAdapter(listAdatper);
								} else {
									listAdatper.setData(res.arrayList);
								}
								// Re-enables load-more in case an earlier empty page removed the
								// footer.
								mListView.showFooterView();
							} else {
								if (res.arrayList == null
										|| res.arrayList.size() < 1) {
									// An empty later page marks the end, so the footer goes away
									// and a toast is shown.
									mListView.removeFooterView();
									ZongLiaoApplication.showToast("已显示全部");
								} else {
									// 更新adater
									if (listAdatper == null) {
										listAdatper = new UserListAdatper(TitleMemberActivity.this, res.arrayList);
										mListView.setAdapter(listAdatper);
									} else if (res.arrayList != null) {
										listAdatper.addData(res.arrayList);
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
						// Rolls back the increment from onLoadMore so the same page is requested
						// next time. For example, a failed page 2 returns page to 1.
						if (page > 1) {
							page--;
						}
						myHandler.sendEmptyMessage(0);
						onLoad();
					}
				});
	}
	
	private void deleteMember(String to_cust_id) {
		// Deletes one holder's title by customer id, leaving the title argument empty. On code
		// 2000 the server's message is toasted and the list reloads from page 1.
		DeleteTribeRankInvokItem deleteTrialInvokItem = new DeleteTribeRankInvokItem(
				to_cust_id, "", tribal_id);
		HttpRequestAsyncTaskQueue
				.getInstance()
				.AddTask(
						new HttpTextAsyncTask(deleteTrialInvokItem)
								.SetRequestType(4),
						new OnHttpRequestTextListener() {
							@Override
							public void OnSuccess(HttpInvokeItem item,
									boolean isCache, String strResult) {
								myHandler.sendEmptyMessage(0);
								DeleteTribeRankInvokItem.DeleteTribeRankInvokItemResult res = ((DeleteTribeRankInvokItem) item)
										.getOutput();
								if (res != null && res.code == 2000) {
									ZongLiaoApplication.showToast(res.message.dialog);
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
	 * Created on the main thread with the activity. Message 0 hides the loading view, and message
	 * 1 replaces the list with the empty-state text.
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
		// Only a confirmed result that carries data is handled. A cancelled chooser leaves friends
		// and the list untouched.
		if (data != null && resultCode == RESULT_OK) {
			if (requestCode == 100) {
				// The extra named friends_ids is cast to an ArrayList of FriendEntity, and the ids
				// are taken from those entries next.
				friends = (ArrayList<FriendEntity>) data
						.getSerializableExtra("friends_ids");
				String cust_ids = getMemberCustIds();
				if (!TextUtils.isEmpty(cust_ids) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(tribal_id)) {
					addTribalTitle(cust_ids,title,tribal_id);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

	/**
	 * Joins each chosen entry's custId with commas, so ids 7, 12 and 30 give 7,12,30. An empty
	 * list yields an empty string, which blocks the add.
	 */
	private String getMemberCustIds() {
		String cust_ids = "";
		int size = friends.size();
		for (int i = 0; i < size; i++) {
			if (TextUtils.isEmpty(cust_ids)) {
				cust_ids = friends.get(i).custId;
			} else {
				cust_ids += "," + friends.get(i).custId;
			}
		}
		return cust_ids;
	}
	
	/**
	 * Sends the joined ids, title and tribe id. On code 2000 it toasts success and reloads page 1
	 * so the new holders appear.
	 */
	private void addTribalTitle(String cust_ids,String rank_title,String tribal_id){
		AddTitleInvokItem addTitleInvokItem = new AddTitleInvokItem(cust_ids,rank_title,tribal_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(addTitleInvokItem)
						.SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String result) {	
						// The loading view is hidden on both success and failure, whatever the
						// result code.
						myHandler.sendEmptyMessage(0);
						AddTitleInvokItem.AddTitleInvokItemResult res = ((AddTitleInvokItem) item).getOutput();
						if(res != null && res.code == 2000){
							ZongLiaoApplication.showToast("添加成功");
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
}
