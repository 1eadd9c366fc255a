/*
 * Starts a WeChat SDK payment from values passed in the launching intent, then closes itself.
 * onCreate copies the prepay ID, nonce, signature and timestamp from the intent extras and creates
 * the request object. genPayReq then fills a PayReq with the application's app ID and merchant ID
 * and sends it through IWXAPI. The extras must be read before genPayReq runs, because it copies
 * these fields straight into the request.
 */
package com.dalmerex.activity.wxpay;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.dalmerex.zongliao.ZongLiaoApplication;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayActivity extends Activity {

	PayReq req;
	private String time = "", noncestr = "", sign = "", prepay_id = "";

	/**
	 * Built during field initialization with this activity as the context and no app ID;
	 * registerApp supplies the ID later.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(PayActivity.this, null);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to come before any content is added to the window, or Android rejects the feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		noncestr = getIntent().getStringExtra("noncestr");
		prepay_id = getIntent().getStringExtra("prepay_id");
		sign = getIntent().getStringExtra("sign");
		time = getIntent().getStringExtra("time");
		req = new PayReq();
		msgApi.registerApp(ZongLiaoApplication.mApplication.WX_APPID);
		genPayReq();
	}

	private void genPayReq() {
		req.appId = ZongLiaoApplication.mApplication.WX_APPID;
		req.partnerId = ZongLiaoApplication.mApplication.MCH_ID;
		req.prepayId = prepay_id;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = noncestr;
		req.timeStamp = time;
		req.sign = sign;
		msgApi.registerApp(ZongLiaoApplication.mApplication.WX_APPID);
		msgApi.sendReq(req);
		// 拉起微信后，无论是否成功都结束这个页面
		finish();
	}
}
