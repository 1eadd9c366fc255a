/*
 * Payment record screen with a title and an add button that opens AddPanymentRecordActivity. Its
 * getData call only makes the loading view visible; this class does not request or show any
 * records. The activity registers itself with the application on create and unregisters on
 * destroy.
 */
package com.dalmerex.zongliao.activity.tribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;

public class TribalPaymentRecordActivity extends BaseActivity 
{
	private View loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_list_layout);
		initView();
		backListener();
		initListener();
		getData();
	}

	private void initView()
	{
		((TextView)findViewById(R.id.title_textview)).setText("缴费记录");
		((TextView)findViewById(R.id.title_right_tv)).setText("添加");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		loading=findViewById(R.id.loading);
	}
	
	private void initListener()
	{
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				// The add screen is started without extras or a request code, so no result comes
				// back here.
				Intent intent=new Intent(TribalPaymentRecordActivity.this, AddPanymentRecordActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void getData()
	{
		loading.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
