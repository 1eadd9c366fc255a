/*
 * Shows a dialog-style screen for a red envelope the user tried to open, using the
 * ReceiveRedEntity passed in the launching Intent. It shows the sender's avatar and name and
 * either the envelope description or a sold-out message. Tapping the receive button or the memo
 * text forwards the same entity to RedDetailActivity and finishes this screen, so the dialog does
 * not stay in the back stack.
 */
package com.dalmerex.zongliao.activity.red;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aswife.ui.RoundedImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.utilities.ZLUtils;

public class ReceiveRedDialogActivity extends BaseActivity {

	private ReceiveRedEntity receiveRedEntity = null;
	private TextView name_tv;
	private TextView content_tv;
	private RoundedImageView user_iv;
	private TextView send_red_tv;
	private TextView memo_tv;
	private TextView received_red_btn;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_receive_red_dialog_layout);
		// Null when the extra is absent; initData is then skipped and the views keep their layout
		// defaults.
		receiveRedEntity = (ReceiveRedEntity) getIntent().getSerializableExtra("receiveRedEntity");
		initView();
		initListener();
		if(receiveRedEntity != null)
		initData();
	}

	private void initView() {
		name_tv = (TextView) findViewById(R.id.name_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);
		user_iv = (RoundedImageView) findViewById(R.id.user_iv);
		send_red_tv = (TextView) findViewById(R.id.send_red_tv);
		memo_tv = (TextView) findViewById(R.id.memo_tv);
		received_red_btn = (TextView) findViewById(R.id.received_red_btn);
		loading = findViewById(R.id.tran_loading);
	}

	private void initListener() {
		findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		received_red_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ReceiveRedDialogActivity.this, RedDetailActivity.class);
				// The entity is passed on under the same key this screen reads it by.
				intent.putExtra("receiveRedEntity", receiveRedEntity);
				startActivity(intent);
				finish();
			}
		});
		// Gives the same route to the details as the receive button, because that button is hidden
		// when the envelope has run out.
		memo_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ReceiveRedDialogActivity.this, RedDetailActivity.class);
				intent.putExtra("receiveRedEntity", receiveRedEntity);
				startActivity(intent);
				finish();
			}
		});
	}

	private void initData() {
		// The avatar is loaded by the sender's id through ZLUtils.
		user_iv.SetUrl(ZLUtils.getAvatarUrl(4, receiveRedEntity.create_cust_id, "l4", ""));
		name_tv.setText(receiveRedEntity.create_cust_name);
		// hasRed is true only when the receive reply contained your_record; otherwise the sold-out
		// text is shown and the memo text replaces the hidden button.
		if (receiveRedEntity.hasRed) {
			content_tv.setText(receiveRedEntity.decription);
		} else {
			send_red_tv.setText("手慢了，红包已派完");
			received_red_btn.setVisibility(View.GONE);
			memo_tv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

}
