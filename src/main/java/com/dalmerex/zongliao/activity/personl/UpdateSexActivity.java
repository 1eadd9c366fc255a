/*
 * Lets the user pick a sex of 1 or 2, marks the choice with one of two check images, and sends it
 * to the server through UpdatePersonInfoCommonHandle. onCreate reads the current value from the
 * "sex_type" extra, and a click on either row moves the mark and starts updateSex. A reply with
 * code 2000 returns the new value to the caller in the "sex" extra with RESULT_OK and closes the
 * screen, while any other reply or a failure keeps it open.
 */
package com.dalmerex.zongliao.activity.personl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmetro.control.callback.OnCommonCallBack;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.invokeitems.person.UpdateInfoInvokItem;

public class UpdateSexActivity extends Activity{

	private ImageView boy_iv;
	private ImageView girl_iv;
	/**
	 * Starting value from the intent; 0, or any value other than 1 and 2, leaves both marks as the
	 * layout defines them.
	 */
	private int sex = 0;
	private View loading;
	/**
	 * Hides the loading view on message 0; the handler belongs to the thread that builds the
	 * activity, so the change runs there whatever thread delivers the server callback.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0){
				if(loading!=null){
					loading.setVisibility(View.GONE);
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_update_sex_layout);
		sex = getIntent().getIntExtra("sex_type", 0);
		
		initView();
		
		initLisenter();
		if(sex==1){
			girl_iv.setVisibility(View.GONE);
			boy_iv.setVisibility(View.VISIBLE);
		}else if(sex==2){
			boy_iv.setVisibility(View.GONE);
			girl_iv.setVisibility(View.VISIBLE);
		}
	}
	
	private void initView(){
		((TextView)findViewById(R.id.title_textview)).setText("性别");
		boy_iv = (ImageView)findViewById(R.id.update_sex_boy_iv);
		girl_iv = (ImageView)findViewById(R.id.update_sex_girl_iv);
		loading = findViewById(R.id.loading);
	}
	
	private void initLisenter(){
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		findViewById(R.id.update_sex_boy_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				girl_iv.setVisibility(View.GONE);
				boy_iv.setVisibility(View.VISIBLE);
				updateSex(1);
			}
		});
		findViewById(R.id.update_sex_girl_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boy_iv.setVisibility(View.GONE);
				girl_iv.setVisibility(View.VISIBLE);
				updateSex(2);
			}
		});
	}

	
	/**
	 * Shows loading before the request and sends the value as text, for example 2 becomes "2";
	 * both callbacks hide the loading view again.
	 */
	private void updateSex(final int value){
		loading.setVisibility(View.VISIBLE);
		UpdatePersonInfoCommonHandle.udpatePersonInfo("sex",value+"",new OnCommonCallBack() {
			
			@Override
			public void onSuccess(Object result) {
				myHandler.sendEmptyMessage(0);
				UpdateInfoInvokItem.UpdateInfoInvokItemResult results = (UpdateInfoInvokItem.UpdateInfoInvokItemResult) result;
				if(results.code == 2000){
					ZongLiaoApplication.showToast(results.message.dialog);
					Intent data = new Intent();
					data.putExtra("sex", value);
					setResult(RESULT_OK, data);
					finish();
				}
			}
			
			@Override
			public void onFailed(String reason) {
				myHandler.sendEmptyMessage(0);
				ZongLiaoApplication.showToast(reason);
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
		super.onDestroy();ZongLiaoApplication.mApplication.removeActivity(this);;
	}
}
