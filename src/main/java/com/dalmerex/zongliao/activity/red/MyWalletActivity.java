/*
 * Shows the customer's wallet balance and links to the statement, withdrawal and payment-binding
 * screens. onCreate registers the activity and builds the views, then getData shows the loading
 * view and queues a GetMyWalletInvokItem request. Both the failure and the success callbacks post
 * message 0 to myHandler, which hides the loading view. On success the balance is shown only when
 * the reply code is 2000. onDestroy removes the activity from the application's list.
 */
package com.dalmerex.zongliao.activity.red;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;

public class MyWalletActivity extends BaseActivity {

	/**
	 * Assigned in initView and written by getData's success callback, so initView must run before
	 * getData.
	 */
	private TextView my_money;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_my_wallet_layout);
		initView();
		backListener();
		initListener();
		getData();
	}

	private void initView() {
		TextView title_tv = (TextView) findViewById(R.id.title_textview);
		title_tv.setText("我的钱包");
		TextView title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_right_tv.setText("收支明细");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		my_money = (TextView) findViewById(R.id.my_money);
		// loading is inherited from BaseActivity; both getData and myHandler depend on it being
		// set here.
		loading = findViewById(R.id.loading);
	}
	
	private void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// 收支明细
				Intent intent = new Intent(MyWalletActivity.this, StatementActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.recharge_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// TODO 充值
			}
		});
		findViewById(R.id.withdrawals_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 提现
				Intent intent = new Intent(MyWalletActivity.this, WithdrawalsActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.binding_payment_btn).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// 绑定支付
				Intent intent = new Intent(MyWalletActivity.this,
						BindingPaymentActivity.class);
				startActivity(intent);
			}
		});
	}
	private void getData() {
		loading.setVisibility(View.VISIBLE);
		GetMyWalletInvokItem getMyWalletInvokItem = new GetMyWalletInvokItem();
		// The invoke item and the listener are queued together; the success callback receives the
		// same item back and casts it to read the parsed result.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(getMyWalletInvokItem)
						.SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean arg0, String arg1) {
						myHandler.sendEmptyMessage(0);
					}

					@Override
					public void OnProgress(long arg0, long arg1) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem arg0, boolean arg1,
							String arg2) {
						// The loading view is hidden through myHandler rather than directly, so
						// the view change runs on the handler's thread whichever thread calls this
						// callback.
						myHandler.sendEmptyMessage(0);
						GetMyWalletInvokItem item = (GetMyWalletInvokItem) arg0;
						GetMyWalletInvokItem.GetMyWalletInvokItemResult getMyWalletInvokItemResult = item.getOutput();

						// 2000 is treated as success; for any other code the text view keeps its
						// old value. A balance of "12.50" is shown as ¥12.50.
						if (getMyWalletInvokItemResult != null
								&& getMyWalletInvokItemResult.code == 2000) {
							my_money.setText("¥" + getMyWalletInvokItemResult.balance);
						}
					}
				});
	}
	/**
	 * Created as a field initialiser, so it binds to the looper of the thread that constructs the
	 * activity, which is the main thread.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				// Guards against the case where the layout has no view with the loading id.
				if(loading != null){
					loading.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

}
