/*
 * Shows one notice in full. The intent gives the notice id and a parent id, which
 * NoticeListActivity fills with the group chat id. onCreate binds the views and issues a
 * NoticeDetailInvokeItem at once, and a reply code of 2000 fills in the title, author, date and
 * body.
 */
package com.dalmerex.zongliao.activity.notices;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.invokeitems.tribal.NoticeDetailInvokeItem;

public class NoticeDetailActivity extends BaseActivity {

	private TextView tribal_notice_title;
	// 作者名
	private TextView tribal_notice_author;
	// 发表时间
	private TextView tribal_detail_date;
	// 正文
	private TextView content_tv;
	
	private String id;
	private String parent_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_tribal_notice_layout);
		// Both extras are null when the caller omits them, and they pass unchecked into the
		// request.
		id = getIntent().getStringExtra("id");
		parent_id = getIntent().getStringExtra("parent_id");
		initView();
		backListener();
		getData();
	}
	
	private void initView(){
		((TextView) findViewById(R.id.title_textview)).setText("通知详情");
		tribal_notice_title = (TextView) findViewById(R.id.tribal_notice_title);
		tribal_notice_author = (TextView) findViewById(R.id.tribal_notice_author);
		tribal_detail_date = (TextView) findViewById(R.id.tribal_detail_date);
		content_tv = (TextView) findViewById(R.id.content_tv);
		loading = findViewById(R.id.loading);
	}
	
	private void getData(){
		loading.setVisibility(View.VISIBLE);
		// Arguments go as parent id first, then notice id.
		NoticeDetailInvokeItem invokeItem = new NoticeDetailInvokeItem(parent_id, id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invokeItem).SetRequestType(4) ,
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem _HttpInvokeItem, boolean _isFromCache,
							String _FilePath) {
						// Message 0 goes to the base handler on success and on failure alike,
						// before any result is checked.
						myHandler.sendEmptyMessage(0);
						NoticeDetailInvokeItem.NoticeDetailInvokeItemResult result = 
								((NoticeDetailInvokeItem) _HttpInvokeItem).getOutput();
						// A null result or any other code leaves the views as they were inflated
						// from the layout.
						if (result != null && result.code == 2000){
							tribal_notice_title.setText(result.entity.title);
							tribal_notice_author.setText(result.entity.authName);
							tribal_detail_date.setText(result.entity.date);
							// The body may arrive as content or as content_info. content wins when
							// it is non-empty; otherwise content_info is shown, even if it is
							// empty too.
							if (!TextUtils.isEmpty(result.entity.content)){
								content_tv.setText(result.entity.content);
							} else {
								content_tv.setText(result.entity.content_info);
							}
						}
					}

					@Override
					public void OnProgress(long _CurrentBytes, long _TotalBytes) {
						
					}

					@Override
					public void OnFail(boolean _isFromCache, String _ErrorString) {
						myHandler.sendEmptyMessage(0);
					}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
