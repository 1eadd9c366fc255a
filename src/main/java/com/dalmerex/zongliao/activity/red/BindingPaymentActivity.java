/*
 * Shows a screen titled for binding a payment method: it registers itself with the application's
 * activity list, sets its layout and title, wires the back control, and unregisters itself when
 * destroyed.
 */
package com.dalmerex.zongliao.activity.red;

import android.os.Bundle;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;

public class BindingPaymentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_bundingpayment_layout);
		initView();
		backListener();
	}

	private void initView() {
		TextView title_tv = (TextView) findViewById(R.id.title_textview);
		title_tv.setText("绑定支付");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate so the application's list does not keep a
		// destroyed screen.
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

}
