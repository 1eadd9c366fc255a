// Stand-in for the WeChat SDK (com.tencent.mm.sdk) together with the WeChat app on the phone. A sign-in request is
// answered with a fresh code (state echoed) delivered to <package>.wxapi.WXEntryActivity, a share is answered as sent,
// and a pay order is always answered unpaid (delivered to <package>.wxapi.WXPayEntryActivity when the app has one).
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context, appId);
	}

	/**
	 * checkSignature is ignored; the SDK, given true, checks the WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context, appId);
	}

	private static class StandInApi implements IWXAPI {
		// The context may not be attached yet (created in a field initializer); it is only used when a request is sent.
		private final Context context;
		private final String appId;
		private String registeredAppId;

		StandInApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		public boolean registerApp(String appId) {
			registeredAppId = appId;
			return appId != null;
		}

		/**
		 * Always true here; the SDK asks the system whether WeChat is installed.
		 */
		public boolean isWXAppInstalled() {
			return true;
		}

		public boolean sendReq(BaseReq req) {
			if (registeredAppId == null || (appId != null && !appId.equals(registeredAppId)))
				return false;
			BaseResp resp;
			String entry = ".wxapi.WXEntryActivity";
			// No scope is checked here; the SDK refuses a sign-in request without one.
			if (req instanceof SendAuth.Req) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = UUID.randomUUID().toString().replace("-", "");
				auth.state = ((SendAuth.Req) req).state;
				resp = auth;
			} else if (req instanceof SendMessageToWX.Req) {
				if (((SendMessageToWX.Req) req).message == null)
					return false;
				resp = new SendMessageToWX.Resp();
			} else if (req instanceof PayReq) {
				PayReq pay = (PayReq) req;
				// Only the app id is checked here; the SDK also refuses a pay order with an empty
				// partner id, prepay id, nonce, timestamp, package or sign.
				if (!registeredAppId.equals(pay.appId))
					return false;
				PayResp payResp = new PayResp();
				payResp.prepayId = pay.prepayId;
				payResp.errCode = BaseResp.ErrCode.ERR_COMM;
				payResp.errStr = "未支付";
				resp = payResp;
				entry = ".wxapi.WXPayEntryActivity";
			} else {
				return false;
			}
			resp.transaction = req.transaction;
			deliver(resp, entry);
			return true;
		}

		/** Starts the app's entry activity with the answer, later on the main thread as WeChat would. */
		private void deliver(BaseResp resp, String entry) {
			final Context app = context.getApplicationContext();
			ComponentName target = new ComponentName(app.getPackageName(), app.getPackageName() + entry);
			try {
				app.getPackageManager().getActivityInfo(target, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return; // the app has no entry for this answer
			}
			Bundle extras = new Bundle();
			resp.toBundle(extras);
			final Intent intent = new Intent().setComponent(target).putExtras(extras)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					app.startActivity(intent);
				}
			});
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || !extras.containsKey(BaseResp.KEY_TYPE))
				return false;
			BaseResp resp;
			switch (extras.getInt(BaseResp.KEY_TYPE)) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				resp = new SendAuth.Resp();
				break;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				resp = new SendMessageToWX.Resp();
				break;
			case ConstantsAPI.COMMAND_PAY_BY_WX:
				resp = new PayResp();
				break;
			default:
				return false;
			}
			resp.fromBundle(extras);
			handler.onResp(resp);
			return true;
		}
	}
}
