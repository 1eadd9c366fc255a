/*
 * Dues management screen that reads a chat id from the launching intent and passes it to
 * FeeListActivity when the payment record row is tapped. onCreate registers the activity with the
 * application, then reads the extra before building the view and the listeners. onDestroy
 * unregisters the activity.
 */
package com.dalmerex.zongliao.activity.tribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.activity.tribe.fee.FeeListActivity;

/**
 * @Description:会费管理
 */
public class TribalFeeManagerActivity extends BaseActivity {

	private TextView moeny_tv;
	private String chat_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_tribal_fee_manager_layout);
		// Read before the listeners are set so that the payment record click can forward it; it is
		// null when the intent lacks the extra.
		chat_id = getIntent().getStringExtra("chat_id");
		initView();
		backListener();
		initLinstener();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("会费管理");
		moeny_tv = (TextView) findViewById(R.id.moeny_tv);
	}

	private void initLinstener() {
		findViewById(R.id.set_fee_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});

		findViewById(R.id.payment_record_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TribalFeeManagerActivity.this,
								FeeListActivity.class);
						// The same "chat_id" key is reused, so FeeListActivity receives the id
						// unchanged, null included.
						intent.putExtra("chat_id", chat_id);
						startActivity(intent);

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
}
