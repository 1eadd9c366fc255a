/*
 * Lets the user choose one of the tribes they have joined and then forwards the message passed in
 * as forwardMsg into that tribe's group chat. getTribalData runs once from onCreate and fills the
 * list. A row tap marks only that tribe as selected and records its chat_id and title. Confirm
 * refuses while chat_id is empty; otherwise it calls getNewGroup and, on success or failure, posts
 * message 1 to sendMsgHandler. That handler hides the spinner, opens MessageListActivity with the
 * chosen chat and finishes this screen. loading and myHandler are not declared here, so they come
 * from BaseActivity.
 */
package com.dalmerex.zongliao.activity.movement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmetro.control.protocol.QyxMsg;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.activity.talk.MessageListActivity;
import com.dalmerex.zongliao.activity.tribe.GetJoinTribeListInvokItem;
import com.dalmerex.zongliao.activity.tribe.TribalEntity;
import com.dalmerex.zongliao.callback.OnGetGroupTalk;
import com.dalmerex.zongliao.invokeitems.GetGroupMessageDetail;

import java.util.ArrayList;

// 選擇要分享的部落
public class ShareMovementChooseTribalActivity extends BaseActivity {
	private ListView listview;
	private ArrayList<TribalEntity> arrayList = new ArrayList<TribalEntity>();
	private ChooseTribalAdapter mPowerAdapter;
	private String chat_id = "";
	private String tribal_name = "";
	private QyxMsg forwardMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		ZongLiaoApplication.mApplication.addActivity(this);

		// The launching intent must carry extras; getExtras() returns null without them and this
		// line then throws.
		forwardMsg = getIntent().getExtras().getParcelable("forwardMsg");
		initView();
		backListener();

		getTribalData();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("分享到部落");
		((TextView) findViewById(R.id.title_right_tv)).setText("确定");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		loading = findViewById(R.id.loading);
		listview = (ListView) this.findViewById(R.id.listview);
		// An empty adapter is set first so the list has an adapter before the request returns;
		// getTribalData replaces it.
		mPowerAdapter = new ChooseTribalAdapter(this, new ArrayList<TribalEntity>());
		listview.setAdapter(mPowerAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				TribalEntity mTribalEntity = (TribalEntity) ((Adapter) arg0.getAdapter()).getItem(position);
				// All flags are cleared first, so only one tribe is selected. For example, tapping
				// row 2 after row 0 unmarks row 0 and marks row 2.
				for (int i = 0, size = arrayList.size(); i < size; i++) {
					arrayList.get(i).isSelected = false;
				}
				for (int i = 0, size = arrayList.size(); i < size; i++) {
					if (arrayList.get(i).getId() == mTribalEntity.getId()) {
						chat_id = arrayList.get(i).getChat_id();
						tribal_name = arrayList.get(i).getTitle();
						arrayList.get(i).isSelected = true;
						break;
					}
				}
				// Passes the same list again so the rows redraw with the new flags.
				mPowerAdapter.setData(arrayList);
			}
		});

		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(chat_id)) {
					ZongLiaoApplication.showToast("请选择部落");
				} else {
					loading.setVisibility(View.VISIBLE);
					// Both callbacks send the same message, so the message is forwarded even when
					// getNewGroup fails.
					ZongLiaoApplication.mApplication.getNewGroup(ZongLiaoApplication.getCustId(), chat_id, "setting", new OnGetGroupTalk() {
						@Override
						public void onSucceeful(String status, GetGroupMessageDetail.GetGroupMessageDetailResult result) {
							sendMsgHandler.sendEmptyMessage(1);
						}

						@Override
						public void onFailed(String status, String from) {
							sendMsgHandler.sendEmptyMessage(1);
						}
					});
				}
			}
		});
	}

	/**
	 * A Handler made without a Looper binds to the thread that creates it, which here is the
	 * thread that creates the activity. UI work from the group callbacks is therefore routed
	 * through it.
	 */
	private Handler sendMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (loading != null)
					loading.setVisibility(View.GONE);
				sendTalkMessage();
			}
		};
	};

	private void sendTalkMessage() {
		Intent intent = new Intent(this, MessageListActivity.class);
		// If MessageListActivity is already in the task, the activities above it are cleared
		// instead of a copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bu = new Bundle();
		bu.putString("chat_id", chat_id);
		bu.putString("chatType", "2");
		bu.putString("stranger_name", tribal_name);
		bu.putParcelable("forwardMsg", forwardMsg);
		intent.putExtras(bu);
		startActivity(intent);
		this.finish();
	}

	private void getTribalData() {
		loading.setVisibility(View.VISIBLE);
		GetJoinTribeListInvokItem item = new GetJoinTribeListInvokItem(1);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						// Message 0 is sent on both success and failure, before the result is
						// read.
						myHandler.sendEmptyMessage(0);
						GetJoinTribeListInvokItem.GetJoinTribeListInvokItemResult result = ((GetJoinTribeListInvokItem) item).getOutput();
						// A null result, or a code other than 2000, leaves the empty adapter in
						// place.
						if (result != null) {
							if (result.code == 2000) {
								// arrayList is set to the same list the adapter shows, so the
								// isSelected flags set by the click listener are the ones drawn.
								arrayList = result.arrayList;
								mPowerAdapter = new ChooseTribalAdapter(ShareMovementChooseTribalActivity.this, result.arrayList);
								listview.setAdapter(mPowerAdapter);
							}
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// The failure reason is shown to the user as a toast.
						ZongLiaoApplication.showToast(reason);
						myHandler.sendEmptyMessage(0);
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

}
