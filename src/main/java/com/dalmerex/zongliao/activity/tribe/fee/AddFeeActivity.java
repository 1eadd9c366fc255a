/*
 * Lets the user enter an amount and submit it as a payment record for the chat whose id arrives in
 * the "parent_id" extra. Tapping the title's right-hand button checks that the amount is not
 * empty, shows the loading view and queues an AddFeeInvokItem request. On a reply code of 2000 it
 * shows a toast, sets RESULT_OK and finishes; any other outcome leaves the form open. The activity
 * adds itself to the application on create and removes itself on destroy.
 */
package com.dalmerex.zongliao.activity.tribe.fee;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;

public class AddFeeActivity extends BaseActivity {
	private EditText moeny_et;
	private String chat_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_add_fee_layout);
		// The key is "parent_id" because FeeListActivity puts the chat id under that name.
		chat_id=getIntent().getStringExtra("parent_id");
		initView();
		backListener();
		initListener();
	}
	private void initView()
	{
		((TextView)findViewById(R.id.title_textview)).setText("添加缴费记录");
		((TextView)findViewById(R.id.title_right_tv)).setText("保存");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		moeny_et=(EditText)findViewById(R.id.moeny_et);
		loading=findViewById(R.id.loading);
	}
	private void initListener()
	{
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String money=moeny_et.getText().toString();
				// Only emptiness is checked here; the text is sent as typed, so any format or
				// range rule is left to the server.
				if(TextUtils.isEmpty(money))
				{
					ZongLiaoApplication.showToast("金额不能为空");
					return;
				}
				addFee(chat_id, money);
			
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
	
	private void addFee(String chat_id,String pay_money)
	{
		loading.setVisibility(View.VISIBLE);
		AddFeeInvokItem item=new AddFeeInvokItem(chat_id, pay_money);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				// Message 0 is sent before the result is checked, so it goes out on every reply,
				// whether or not the code is 2000.
				myHandler.sendEmptyMessage(0);
				AddFeeInvokItem.AddFeeInvokItemResult result=((AddFeeInvokItem)item).getOutput();
				// A null result or any code other than 2000 returns without a toast and keeps the
				// form open.
				if(result==null||result.code!=2000)
					return;
				ZongLiaoApplication.showToast("添加成功!");
				// FeeListActivity reloads page one for request code 100 whatever result code comes
				// back.
				setResult(RESULT_OK);
				finish();
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {					
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				myHandler.sendEmptyMessage(0);
				
			}
		});
	}
}
