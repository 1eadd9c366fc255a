/*
 * Lets the user type a phone number, search for matching users and hand any results to
 * FriendsListActivity. The title-bar right button checks the input and calls
 * searchFriendsByPhoneNum, which shows the loading view, queues an HTTP request and acts on the
 * reply. A code-2000 reply with at least one user opens the list and closes this screen, while an
 * empty one reveals the no-data view. Callbacks change views through myHandler. The soft keyboard
 * is raised shortly after creation and hidden whenever the screen closes itself.
 */
package com.dalmerex.zongliao.activity.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.invokeitems.contacts.SearchFriendsByPhoneNumInvokeItem;

import java.util.Timer;
import java.util.TimerTask;

// 搜索好友/部落
public class SearchFriendsActivity extends Activity {
	
	private EditText search_phone_edit;
	private View loading;
	private LinearLayout no_data;
	
	/**
	 * Message 0 hides the loading view and message 1 shows the no-data layout; the null checks
	 * cover a message arriving before initView has assigned the views. The Handler is built with
	 * the activity, so it runs these on the thread that created the activity.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				if(loading!=null)loading.setVisibility(View.GONE);
			}else if(msg.what==1){
				if(no_data!=null)no_data.setVisibility(View.VISIBLE);
			}
		};
		
	}; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_search_friends_layout);
		initView();
		initLinsenter();
		showSoftKeyboard();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.title_textview)).setText("搜索好友/部落");
		((TextView)findViewById(R.id.title_right_tv)).setText("搜索");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		search_phone_edit = (EditText)findViewById(R.id.search_phone_edit);
		loading = findViewById(R.id.loading);
		no_data = (LinearLayout)findViewById(R.id.no_data);
	}
	
	private void initLinsenter(){
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				hideSoftKeyboard();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNum = search_phone_edit.getText().toString();
				// An empty field only shows a toast; whitespace is not trimmed, so a lone space is
				// still sent as a search.
				if (!TextUtils.isEmpty(phoneNum)) {
					searchFriendsByPhoneNum(phoneNum);
				}else{
					ZongLiaoApplication.showToast("请输入手机号!");
				}
			}
		});
	}
	
	private void searchFriendsByPhoneNum(String phoneNum){
		
		loading.setVisibility(View.VISIBLE);
		// Hide any no-data message left from an earlier search so only the spinner shows while
		// waiting.
		no_data.setVisibility(View.GONE);
		//搜索2000 返回页面跳到通讯录列表
		SearchFriendsByPhoneNumInvokeItem item = new SearchFriendsByPhoneNumInvokeItem(phoneNum, 1);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						// The spinner is hidden first on every reply, whatever its code.
						myHandler.sendEmptyMessage(0);
						SearchFriendsByPhoneNumInvokeItem.SearchFriendsByPhoneNumInvokeItemResult result = ((SearchFriendsByPhoneNumInvokeItem)item).getOutput();
						// Only code 2000 takes the success path; any other code shows the server's
						// dialog message as a toast.
						if (result.code==2000) {
							if (result.users!=null && result.users.size()>=1) {
								Intent intent = new Intent(SearchFriendsActivity.this, FriendsListActivity.class);
								intent.putExtra("result",result.users);
								startActivity(intent);
								finish();
								hideSoftKeyboard();
							}else {
								myHandler.sendEmptyMessage(1);
							}
						} else {
							ZongLiaoApplication.showToast(result.message.dialog);
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						myHandler.sendEmptyMessage(0);
						ZongLiaoApplication.showToast("搜索失败,请检查网络!");
					}
				});
	}
	
	private void showSoftKeyboard() {
		Timer timer = new Timer();
		// Runs once, 100 ms after onCreate, on the Timer's own thread, and forces the keyboard
		// open for the phone field.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) search_phone_edit.getContext().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(search_phone_edit, InputMethodManager.SHOW_FORCED);
			}
		}, 100);
	}
	
	/**
	 * 隐藏键盘
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_phone_edit.getWindowToken(), 0);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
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
