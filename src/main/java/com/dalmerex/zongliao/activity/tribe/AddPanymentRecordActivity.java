/*
 * Shows a screen for adding a payment record. It sets only the title and the back handling
 * inherited from BaseActivity. Like the other screens, it registers with the application's
 * activity list on create and removes itself on destroy.
 */
package com.dalmerex.zongliao.activity.tribe;

import android.os.Bundle;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;

public class AddPanymentRecordActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_add_panymentreord_layout);

		initView();
		backListener();
	}

	private void initView() {
		((TextView)findViewById(R.id.title_textview)).setText("添加缴费记录");
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
