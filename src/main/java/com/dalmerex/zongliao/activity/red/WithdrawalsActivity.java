/*
 * Balance withdrawal screen with fields for an account and an amount, an expected arrival time
 * label and a next button. It registers itself with the application in onCreate and removes itself
 * in onDestroy, and the back layout finishes it.
 */
package com.dalmerex.zongliao.activity.red;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;

public class WithdrawalsActivity extends Activity {
	
	private EditText alipay_account_edit, money_edit;
	private TextView expected_arrival_time_tv;
	private Button next_btn;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_withdrawals_layout);
		initView();
		// initListener must run after initView, because it attaches a listener to next_btn, which
		// initView finds.
		initListener();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("余额提现");
		
		alipay_account_edit = (EditText) findViewById(R.id.alipay_account_edit);
		money_edit = (EditText) findViewById(R.id.money_edit);
		expected_arrival_time_tv = (TextView) findViewById(R.id.expected_arrival_time_tv);
		next_btn = (Button) findViewById(R.id.next_btn);

	}

	private void initListener() {
		// This class extends Activity directly rather than BaseActivity, so the back layout is
		// wired here.
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = alipay_account_edit.getText().toString();
				String money = money_edit.getText().toString();
				
			}
		});

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

}
