/*
 * Shows one red envelope's details: the sender's name, avatar, message and amount, and a list of
 * who claimed it and how much. The ReceiveRedEntity arrives serialized in the intent under
 * "receiveRedEntity" and is read before initView fills every view from it. It extends Activity
 * directly, so it wires its own back button besides the addActivity and removeActivity calls.
 */
package com.dalmerex.zongliao.activity.red;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aswife.ui.RoundedImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.utilities.ZLUtils;
import com.dalmerex.zongliao.widget.MyListView;

public class RedDetailActivity extends Activity {

	private RoundedImageView imageView;
	private TextView send_red_name_tv;
	private TextView send_red_content_tv;
	private TextView send_red_money_tv;
	private RedDetailAdapter mAdapter;
	private MyListView listView;
	private ReceiveRedEntity receiveRedEntity=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_red_detail_layout);
		// Null when the extra is missing; initView then leaves the views unfilled and sets no
		// adapter.
		receiveRedEntity=(ReceiveRedEntity)getIntent().getSerializableExtra("receiveRedEntity");
		initView();
		initListener();
	}
	private void initView() {
		imageView=(RoundedImageView) findViewById(R.id.user_iv);
		send_red_name_tv=(TextView) findViewById(R.id.send_red_name_tv);
		send_red_content_tv=(TextView) findViewById(R.id.send_red_content_tv);
		send_red_money_tv=(TextView) findViewById(R.id.send_red_money_tv);
		listView=(MyListView) findViewById(R.id.listview);
		if(receiveRedEntity!=null){
			send_red_name_tv.setText(receiveRedEntity.create_cust_name+"的红包");
			send_red_content_tv.setText(receiveRedEntity.decription);
			send_red_money_tv.setText(receiveRedEntity.money);
			// The avatar URL is built from the sender id with the same fixed arguments
			// RedDetailAdapter uses for each claimer.
			imageView.SetUrl(ZLUtils.getAvatarUrl(4, receiveRedEntity.create_cust_id, "l4", ""));
			// When hasRed is false the whole amount block is hidden rather than left blank.
			if(!receiveRedEntity.hasRed){
				findViewById(R.id.money_layout).setVisibility(View.GONE);
			}
			mAdapter=new RedDetailAdapter(this,receiveRedEntity.arrayList);
			listView.setAdapter(mAdapter);
		}
	}
	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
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
