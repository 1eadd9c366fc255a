/*
 * Shows the skill and qualification list of a customer, fetched over HTTP, with each entry
 * inflated as a row in a vertical layout. The "show_cust_id" extra picks whose list is shown. When
 * it is empty the user's own list is loaded and the add button is visible; otherwise another
 * customer's list is shown with the add button hidden. A handler hides the loading view once the
 * request ends. An OK result from AddSkillActivity clears the rows and loads the own list again.
 */
package com.dalmerex.zongliao.activity.personl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.entities.SkillEntity;
import com.dalmerex.zongliao.invokeitems.person.GetSkillListInvokeItem;

/********
 * 我的特殊技能/职业资格
 * 
 * 
 */
public class SkillListActivity extends BaseActivity {

	private LinearLayout mLayout;
	/**
	 * Null when the extra is absent; every check uses TextUtils.isEmpty, which treats null and ""
	 * alike.
	 */
	private String show_cust_id = "";
	private TextView no_data;

	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_my_experience_layout);
		if (getIntent() != null) {
			show_cust_id = getIntent().getStringExtra("show_cust_id");
		}
		initView();
		backListener();
		initListener();
		if (TextUtils.isEmpty(show_cust_id)) {
			getEducation(ZongLiaoApplication.getCustId());
		} else {
			getEducation(show_cust_id);
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("特殊技能/资格");
		((TextView) findViewById(R.id.title_right_tv)).setText("添加");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		loading = findViewById(R.id.loading);
		mLayout = (LinearLayout) findViewById(R.id.experiences_layout);
		no_data = (TextView) findViewById(R.id.no_data);
		// Only the owner's list can be added to, so the add button is hidden when viewing another
		// customer.
		if (!TextUtils.isEmpty(show_cust_id)) {
			findViewById(R.id.title_right_layout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SkillListActivity.this,
								AddSkillActivity.class);
						// Request code 100 is the one onActivityResult checks before reloading.
						startActivityForResult(intent, 100);
					}

				});
	}

	/**
	 * Shows the loading view and queues the request. Both the fail and the success path post what
	 * 0 to myHandler, which hides it again.
	 */
	private void getEducation(String show_cust_id) {
		loading.setVisibility(View.VISIBLE);

		GetSkillListInvokeItem item = new GetSkillListInvokeItem(show_cust_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					public void OnFail(boolean arg0, String arg1) {
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
					}

					public void OnProgress(long arg0, long arg1) {

					}

					public void OnSuccess(HttpInvokeItem mHttpInvokeItem,
							boolean format, String response) {
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);

						GetSkillListInvokeItem.GetSkillListInvokeItemResult result = ((GetSkillListInvokeItem) mHttpInvokeItem)
								.getOutPut();
						// Only code 2000 adds rows or shows no_data; any other code leaves the
						// screen empty with no message. Rows are appended and never removed here,
						// so a reload must clear mLayout first.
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
				});

	}

	private View getView(SkillEntity mEducation) {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.skill_item_layout, null);
		TextView skill_name_tv = (TextView) layout
				.findViewById(R.id.skill_name_tv);
		TextView date_tv = (TextView) layout.findViewById(R.id.date_tv);
		skill_name_tv.setText(mEducation.name);
		date_tv.setText(mEducation.date);
		return layout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 100) {
			// Without clearing, the reload would append the whole list after the old rows and
			// leave no_data showing from an earlier empty result.
			mLayout.removeAllViews();
			no_data.setVisibility(View.GONE);
			// Always reloads the own list, since adding is only offered for the owner's list.
			getEducation(ZongLiaoApplication.getCustId());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

	/**
	 * Message what 0 is the only code handled; it hides the loading view.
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
}
