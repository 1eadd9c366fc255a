/*
 * Lets a user write a notice for an activity or a tribe, post it to the server, and on success
 * also put a matching message into the group chat. The intent supplies the parent id, the chat id
 * and the type. The save button checks the two text fields, stamps today's date and queues an
 * AddNoticeInvokItem. A reply code of 2000 triggers sendMessage, which stores the message locally,
 * refreshes the chat's top-list entry and sends it, and then the screen finishes with RESULT_OK.
 */
package com.dalmerex.zongliao.activity.notices;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evmetro.control.protocol.QyxMsg;
import com.evmetro.control.protocol.QyxTopMsg;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.database.GroupTalkDbManager;
import com.dalmerex.zongliao.database.TalkMsgManager;
import com.dalmerex.zongliao.database.TopListMsgManager;
import com.selrelio.model.GroupTalk;

import java.util.Calendar;

public class AddNoticeActivity extends BaseActivity{
	
	private ZongLiaoApplication application;
	
	private EditText title_et;
	private EditText content_et;
	private TalkMsgManager msgManager = new TalkMsgManager();
	private GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
	private TopListMsgManager topListMsgManager = new TopListMsgManager();
	
	private String parent_id;
	/**
	 * Group chat id; when it is empty, a successful post skips the chat message entirely.
	 */
	private String chat_id;
	// 1为活动通知，2为部落通知
	private int type = 1;
	/**
	 * These hold the text read by the last save click, so sendMessage can reuse it after the
	 * request returns.
	 */
	private String title = "";
	private String content = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		application = ZongLiaoApplication.getInstance();
		setContentView(R.layout.activity_add_movement_notice_layout);
		parent_id = getIntent().getStringExtra("parent_id");
		chat_id = getIntent().getStringExtra("chat_id");
		type = getIntent().getIntExtra("type", 1);
		initView();
		backListener();
		initLisenter();
	}

	private void initView() {
		if (type == 1){
			((TextView) findViewById(R.id.title_textview))
			.setText("发布活动通知");	
		} else {
			((TextView) findViewById(R.id.title_textview))
			.setText("发布部落通知");
		}
		title_et = (EditText) findViewById(R.id.notice_title_et);
		content_et = (EditText) findViewById(R.id.notice_content_et);
		loading = findViewById(R.id.loading);
	}

	private void initLisenter(){
		findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				title = title_et.getText().toString();
				content = content_et.getText().toString();
				// Both fields must be non-empty. Whitespace-only text passes, because
				// TextUtils.isEmpty tests only for null or zero length.
				if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)){
					ZongLiaoApplication.showToast("标题和内容都不能为空");
					return;
				}
				Calendar calendar = Calendar.getInstance();
				// Calendar.MONTH is zero-based, so a value of 2 becomes 3. Nothing is zero-padded,
				// so day 5 of that month gives a string ending in -3-5.
				int month = calendar.get(Calendar.MONTH) + 1;
				addMovementNotice(parent_id, title, content, calendar.get(Calendar.YEAR) + 
						"-" + month + "-" + calendar.get(Calendar.DAY_OF_MONTH));
			}
		});
	}
	
	private void addMovementNotice(String movementId, String notice_title, String notice_info, String notice_time) {
		loading.setVisibility(View.VISIBLE);
		// The request is built from the type and parent_id fields, not from the movementId
		// argument.
		AddNoticeInvokItem invokeItem = new AddNoticeInvokItem(type, parent_id, 
				notice_title, notice_info, notice_time);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invokeItem).SetRequestType(4),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem _HttpInvokeItem, boolean _isFromCache, String _FilePath) {
						// Message 0 goes to the base handler before the result is checked, so it
						// is sent on success and on failure alike.
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
						AddNoticeInvokItem.AddMovementNoticeInvokItemResult result = ((AddNoticeInvokItem) _HttpInvokeItem).getOutput();
						// A null result or any other code leaves the screen open with the fields
						// intact and shows no message.
						if (result != null && result.code == 2000){
							sendMessage(result.notice_id);
							ZongLiaoApplication.showToast("添加通知成功");
							setResult(RESULT_OK);
							finish();
						}
					}

					@Override
					public void OnProgress(long _CurrentBytes, long _TotalBytes) {}

					@Override
					public void OnFail(boolean _isFromCache, String _ErrorString) {
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
					}
				});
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
	
	/**
	 * 发送消息
	 */
	private void sendMessage(String notice_id) {
			// Runs only when a chat id was passed in. Long.valueOf below throws for non-numeric
			// text.
			if (!TextUtils.isEmpty(chat_id)) {
			QyxMsg mQyxMsg = new QyxMsg();
			mQyxMsg.content = content;
			// 标题
			mQyxMsg.file_name = title;
			// 内容
			mQyxMsg.file_size = content;
			// 通知id
			mQyxMsg.file_path = notice_id;
			mQyxMsg.category = "31";
			// 组id标记
			mQyxMsg.chat_id = Long.valueOf(chat_id);
			mQyxMsg.to_cust_id = 0L;
			
			mQyxMsg.from_cust_name = ZongLiaoApplication.config.getUserName();
			mQyxMsg.from_cust_id = Long.parseLong(ZongLiaoApplication.getCustId());

			mQyxMsg.chat_type = 2;
			mQyxMsg.msg_type = "3";
			mQyxMsg.send_status = "";
			// 插入自己发送消息到数据库
			mQyxMsg._id = msgManager.insertMsg(mQyxMsg, true);
			// 插入或更新自己发送的消息
			saveOrUpdateTopMsg(mQyxMsg);
			int status = application.sendMessage(mQyxMsg);
			// Only a return of 0 updates the stored row, marking it 'n' by sender id, message
			// number and time. Any other return leaves send_status as the empty string set above.
			if (status == 0) {
				mQyxMsg.send_status = "n";
				msgManager.updateMsgSendStatus(mQyxMsg.from_cust_id + "",
						Long.valueOf(mQyxMsg.msg_no), "n", mQyxMsg.msg_time);
			}
		}
	}
	
	/**
	 * Builds the chat's top-list entry from the message just stored. It is keyed by the group chat
	 * id in from_cust_id, named after the locally stored group, and given a zero count. The
	 * content stays as the message text unless the category is not "1" and GetMsgContentTypeName
	 * returns a non-empty name, which then replaces it.
	 */
	private void saveOrUpdateTopMsg(QyxMsg mQyxMsg) {
		QyxTopMsg mQyxTopMsg = new QyxTopMsg();
		mQyxTopMsg.chat_type = 2;
		mQyxTopMsg.from_cust_id = Long.valueOf(chat_id);
		mQyxTopMsg.content = mQyxMsg.content;
		mQyxTopMsg.category = mQyxMsg.category;
		mQyxTopMsg.msgcount = 0;
		GroupTalk groupTalk = groupTalkDbManager.getSingleCircle(Long.valueOf(chat_id));
		mQyxTopMsg.from_name =  groupTalk.name;
		String category_name = ZongLiaoApplication.GetMsgContentTypeName(mQyxMsg.category);
		if (!mQyxMsg.category.equals("1") && !category_name.equals("")) {
			mQyxTopMsg.content = category_name;
		}
		topListMsgManager.saveOrUpdate(mQyxTopMsg);
	}
}
