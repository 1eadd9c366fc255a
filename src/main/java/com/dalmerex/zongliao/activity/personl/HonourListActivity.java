/*
 * Shows a person's list of special honours, fetched over HTTP either for a customer id passed in
 * the launching intent or, when none is given, for the signed-in user. Each honour becomes one
 * inflated row in a vertical layout. onCreate reads the id before initView, so the add button can
 * be hidden when viewing someone else. getEducation shows the loading view and queues the request;
 * both of its callbacks post message 0 to myHandler, which hides that view again. A successful add
 * on the second screen clears the rows and fetches the list again.
 */
package com.dalmerex.zongliao.activity.personl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.entities.HonourEntity;
import com.dalmerex.zongliao.invokeitems.person.GetHonourListInvokeItem;

public class HonourListActivity extends BaseActivity {
	private LinearLayout mLayout;
	private View loading;
	private TextView no_data;
	/**
	 * onCreate overwrites this with the intent extra. An absent extra gives null, which
	 * TextUtils.isEmpty treats like empty, so the signed-in user's list is then loaded.
	 */
	private String show_cust_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Joins the application's activity list; onDestroy removes it again, so the two calls must
		// stay paired.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_my_experience_layout);
		if(getIntent()!=null){
			show_cust_id = getIntent().getStringExtra("show_cust_id");
		}
		initView();
		backListener();
		initListener();
		if(TextUtils.isEmpty(show_cust_id)){
			getEducation(ZongLiaoApplication.getCustId());
		}else{
			getEducation(show_cust_id);
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("特殊荣誉");
		((TextView) findViewById(R.id.title_right_tv)).setText("添加");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		loading = findViewById(R.id.loading);
		mLayout = (LinearLayout) findViewById(R.id.experiences_layout);
		no_data = (TextView) findViewById(R.id.no_data);
		// Viewing another customer's honours hides the add button, so AddHonourActivity can only
		// be opened for the signed-in user's own list.
		if(!TextUtils.isEmpty(show_cust_id)){
			findViewById(R.id.title_right_layout).setVisibility(View.GONE);
		}else{
			findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(HonourListActivity.this,
								AddHonourActivity.class);
						// Request code 100 is the value onActivityResult checks before it reloads.
						startActivityForResult(intent, 100);
					}
				});
	}

	private void getEducation(String show_cust_id) {
		loading.setVisibility(View.VISIBLE);
		GetHonourListInvokeItem item = new GetHonourListInvokeItem(show_cust_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean isInCache, String str) {
						// The loading view is hidden whatever the result code. Rows are added only
						// for code 2000; any other code leaves the list blank without the no-data
						// text.
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
						GetHonourListInvokeItem mItem = (GetHonourListInvokeItem) item;
						GetHonourListInvokeItem.GetHonourListInvokeItemResult result = mItem
								.getOutPut();
						if (result.code == 2000) {
							if (result.experiences != null
									&& result.experiences.size() > 0) {
								int size = result.experiences.size();
								for (int i = 0; i < size; i++) {
									mLayout.addView(getView(result.experiences
											.get(i)));
								}
							} else {
								no_data.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void OnProgress(long totalSize, long current) {

					}

					@Override
					public void OnFail(boolean isGetContentStage, String errinfo) {
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
					}
				});
	}

	private View getView(HonourEntity mHonourEntity) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.skill_item_layout, null);
		TextView skill_name_tv = (TextView) layout
				.findViewById(R.id.skill_name_tv);
		TextView date_tv = (TextView) layout.findViewById(R.id.date_tv);
		skill_name_tv.setText(mHonourEntity.name);
		date_tv.setText(mHonourEntity.date);
		return layout;
	}

	protected Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 100) {
			// getEducation only appends rows, so the old ones must be removed first or every
			// honour would show twice after a reload.
			mLayout.removeAllViews();
			no_data.setVisibility(View.GONE);
			// Always reloads the signed-in user's list, which is the only case in which the add
			// button is visible.
			getEducation(ZongLiaoApplication.getCustId());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
