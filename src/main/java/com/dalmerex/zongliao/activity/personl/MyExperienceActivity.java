/*
 * Shows a person's work history: each entry gives a company, a start/end range and a top job. The
 * list belongs either to the customer id passed as "show_cust_id" or, if that is empty, to the
 * signed-in user. getExperiences shows the loading view and queues the HTTP request. Its success
 * and failure callbacks both post message 0 to myHandler to hide that view; success also builds
 * one row per entry. The add button opens AddExperienceActivity for result, and a successful
 * return clears the rows and fetches again.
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
import com.dalmerex.zongliao.entities.Experience;
import com.dalmerex.zongliao.invokeitems.person.GetMyExperienceInvokeItem;

public class MyExperienceActivity extends BaseActivity {
	private LinearLayout mLayout;
	private View loading;
	private TextView no_data;
	/**
	 * Holds whatever the intent extra gives, possibly null; every later check uses
	 * TextUtils.isEmpty, so null and "" both mean the user's own list.
	 */
	private String show_cust_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added to the application's activity list here and removed in onDestroy.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_my_experience_layout);
		if(getIntent()!=null){
			show_cust_id = getIntent().getStringExtra("show_cust_id");
		}
		initView();
		backListener();
		initListener();
		// No id means the signed-in user's experiences; any non-empty id loads that customer's
		// list instead.
		if(TextUtils.isEmpty(show_cust_id)){
			getExperiences(ZongLiaoApplication.getCustId());
		}else{
			getExperiences(show_cust_id);
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("从业经历");
		((TextView) findViewById(R.id.title_right_tv)).setText("添加");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		loading = findViewById(R.id.loading);
		mLayout = (LinearLayout) findViewById(R.id.experiences_layout);
		no_data = (TextView) findViewById(R.id.no_data);
		// Reads show_cust_id, so onCreate must set it before calling initView; another customer's
		// list gets no add button.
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
						Intent intent = new Intent(MyExperienceActivity.this,
								AddExperienceActivity.class);
						// 100 ties this launch to the check in onActivityResult.
						startActivityForResult(intent, 100);
					}
				});
	}

	private void getExperiences(String show_cust_id) {
		loading.setVisibility(View.VISIBLE);
		GetMyExperienceInvokeItem item = new GetMyExperienceInvokeItem(show_cust_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean isInCache, String str) {
						// Queued before the rows are built, so the loading view is hidden whether
						// or not the list has entries.
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
						GetMyExperienceInvokeItem mItem = (GetMyExperienceInvokeItem) item;
						GetMyExperienceInvokeItem.GetMyExperienceInvokeItemResult result = mItem
								.getOutPut();
						// Code 2000 is the only case that touches the list; a non-empty list adds
						// rows, while an empty or null one shows the no-data text.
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
						// Failure only hides the loading view; earlier rows, if any, stay as they
						// are.
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
					}
				});
	}

	private View getView(Experience mExperience) {
		// The null parent means the row's own root layout attributes from XML are not applied when
		// it is added to mLayout.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.experience_item_layout, null);
		TextView company_tv = (TextView) layout
				.findViewById(R.id.company_name_tv);
		TextView date_tv = (TextView) layout.findViewById(R.id.date_tv);
		TextView job_tv = (TextView) layout.findViewById(R.id.job_tv);
		company_tv.setText(mExperience.company_name);
		// Start and end are joined by a slash, e.g. "2015" and "2019" show as "2015/2019".
		date_tv.setText(mExperience.experience_start + "/"
				+ mExperience.experience_end);
		job_tv.setText(mExperience.top_job);
		return layout;
	}

	/**
	 * Message 0 is the only case handled; the null check covers a message arriving before initView
	 * has set loading.
	 */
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
			// New rows are only appended, so the old ones and the no-data text are cleared before
			// refetching the user's own list.
			mLayout.removeAllViews();
			no_data.setVisibility(View.GONE);
			getExperiences(ZongLiaoApplication.getCustId());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
