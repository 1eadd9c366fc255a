/*
 * Screen for entering a notice's title and content. onCreate registers the activity with the
 * application, sets the layout, fills the title bar, and wires the back and publish buttons.
 * onDestroy removes the activity from the application again. The publish button checks that both
 * fields are filled and shows a toast when either one is empty.
 */
package com.dalmerex.zongliao.activity.tribe;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;

/**
 * 
 * @Description:发布通知界面
 */
public class PublishTribalNoticeActivity extends BaseActivity {

	private EditText content_edit;
	private EditText title_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so the application's activity list does not
		// keep this screen after it closes.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_publish_tribal_notice_layout);
		initView();
		backListener();
		initListener();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("发布通知");
		content_edit = (EditText) findViewById(R.id.content_edit);
		title_edit = (EditText) findViewById(R.id.title_edit);
		((TextView) findViewById(R.id.title_right_tv)).setText("发布");
		// The title bar's right area is made visible here so that it can serve as the publish
		// button wired in initListener.
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
	}

	private void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String title = title_edit.getText().toString();
						String content = content_edit.getText().toString();
						// TextUtils.isEmpty counts only null or zero-length text as empty, so a
						// title made of spaces passes the check.
						if (TextUtils.isEmpty(title)
								|| TextUtils.isEmpty(content)) {
							ZongLiaoApplication.showToast("标题和内容都不能为空");
						}
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
