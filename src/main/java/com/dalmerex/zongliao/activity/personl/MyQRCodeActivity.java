/*
 * Shows a full-screen QR code together with the signed-in user's name. The intent extra "type"
 * chooses between two cases. With type 1, the default, the image is the user's own QR code,
 * requested from the API at half the screen width, with the user's avatar beside it. Any other
 * type shows the tribe QR code from the URL given in "avatar_QRCode". The back area and the back
 * key both close the screen.
 */
package com.dalmerex.zongliao.activity.personl;

import android.app.Activity;
import android.common.UrlUtility;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evmetro.control.utilities.DensityUtils;
import com.aswife.ui.MaskImageView;
import com.aswife.ui.RoundedImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.configuration.ZLConfiguration;

public class MyQRCodeActivity extends Activity {
	private MaskImageView imageView;
	private RoundedImageView user_avatar;
	private TextView user_name;
	/**
	 * Stays 1 unless the intent carries a "type" extra.
	 */
	private int type = 1;
	private String avatar_QRCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_my_qr_layout);	
		// avatar_QRCode is read only when "type" is present, so it stays null otherwise.
		if(getIntent()!=null&&getIntent().hasExtra("type")){
			type = getIntent().getIntExtra("type", 1);
			avatar_QRCode = getIntent().getStringExtra("avatar_QRCode");
		}
		initView();
		initLisenter();
	}


	private void initView() {
		imageView = (MaskImageView)findViewById(R.id.imageView);
		user_avatar = (RoundedImageView) findViewById(R.id.user_avatar);
		user_name = (TextView)findViewById(R.id.user_name);
		if(type == 1){
			((TextView)findViewById(R.id.title_textview)).setText("我的二维码");
			String patern = "type=getCustQRCode&method=eliteall.customer&size={0}";
			// Half the screen width is sent as the requested size, e.g. a 1080-pixel-wide screen
			// asks for 540; it fills the pattern's {0} slot.
			int width = DensityUtils.getScreenWidth(this)/2;
			String url = UrlUtility.format(patern,String.valueOf(width));
			imageView.SetUrl(ZLConfiguration.getApiRootUrl()+url);
			user_avatar.SetUrl(ZongLiaoApplication.config.getUserAvatar(),true);
		}else{
			((TextView)findViewById(R.id.title_textview)).setText("部落二维码");
			// The tribe's QR code goes in the big image, as the user's does.
			imageView.SetUrl(avatar_QRCode);
		}
		// Both cases show the signed-in user's name from the configuration.
		user_name.setText(ZongLiaoApplication.config.getUserName());
	}
	
	private void initLisenter() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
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
