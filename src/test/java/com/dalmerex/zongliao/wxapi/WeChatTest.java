/*
 * Covers WeChat sign-in and pay as far as the app side runs under Robolectric. The WeChat app is
 * replaced by intents that LoginActivity starts toward WXEntryActivity; they carry an auth code
 * (wx_auth_code) or an error code (wx_resp_errcode), and the stub's store.wxCodes maps codes to an
 * openid. Sign-in counts as done when the Store gains a user with an openid and the application
 * holds that user's cust_id and token.
 */
package com.dalmerex.zongliao.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.dalmerex.activity.wxpay.PayActivity;
import com.dalmerex.zongliao.CoreTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.PushServiceConn;
import com.dalmerex.zongliao.activity.TabMenuActivity;
import com.dalmerex.zongliao.activity.login.LoginActivity;
import com.dalmerex.zongliao.invokeitems.wxlogininvokeitem.BindWeixinInvokeItem;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** A5 WeChat login, A6 WeChat Pay. */
public class WeChatTest extends CoreTestCase {

	@Test
	public void weChatLoginSignsInAndOpensTabs() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.wechat_login_layout);
		// The login screen finishes itself as soon as it hands off to WeChat.
		assertTrue(login.isFinishing());
		// The intent LoginActivity started is reused as the callback WeChat would deliver.
		Intent fromWeChat = waitStarted(login, WXEntryActivity.class);
		WXEntryActivity entry = start(WXEntryActivity.class, fromWeChat);
		waitStarted(entry, TabMenuActivity.class);
		assertEquals(1, store.users.size());
		Store.User u = store.users.values().iterator().next();
		assertNotNull(u.openid);
		assertEquals(u.cust_id, ZongLiaoApplication.getCustId());
		assertEquals(u.token, ZongLiaoApplication.getAccessToken());
		assertEquals(u.name(), ZongLiaoApplication.config.getUserName());
		assertTrue(u.name().startsWith("微信用户"));
		assertFalse(ZongLiaoApplication.getIsLogoutConfig());
		// IS_WX_LOGIN is false again once sign-in has completed.
		assertFalse(ZongLiaoApplication.IS_WX_LOGIN);
		// The push service connection is bound after sign-in.
		assertNotNull(PushServiceConn.getInstance(null).mPushServiceConnection);
		// the session survives a new start of the app
		ZongLiaoApplication.setFirstTime();
		com.dalmerex.zongliao.activity.MainActivity main = start(com.dalmerex.zongliao.activity.MainActivity.class);
		idleFor(300);
		nextStarted(main, TabMenuActivity.class);
		// a second sign-in with the same WeChat account reaches the same user with a new session
		String token = u.token;
		// Maps a new auth code to the same openid so the stub resolves it to the existing user.
		// Copying fromWeChat keeps its other extras.
		store.wxCodes.put("code2", u.openid);
		Intent again = new Intent(fromWeChat).putExtra("wx_auth_code", "code2");
		waitStarted(start(WXEntryActivity.class, again), TabMenuActivity.class);
		assertEquals(1, store.users.size());
		// The second sign-in issued a new token. u is the same Store object, so it carries the new
		// token.
		assertFalse(token.equals(ZongLiaoApplication.getAccessToken()));
		assertEquals(u.token, ZongLiaoApplication.getAccessToken());
	}

	/** a bind reply whose data carries no session signs no one in */
	@Test
	public void bindReplyWithoutSessionGivesNoUser() throws Exception {
		// DeserializeResult is private, so it is reached by reflection and fed a reply with data
		// but no session fields.
		java.lang.reflect.Method parse = BindWeixinInvokeItem.class.getDeclaredMethod("DeserializeResult", String.class);
		parse.setAccessible(true);
		Object r = parse.invoke(new BindWeixinInvokeItem("{}", ""), "{\"message\":1,\"data\":{\"cust_name\":\"微信用户\"}}");
		assertNull(((BindWeixinInvokeItem.BindWeixinResult) r).user);
		// Parsing alone leaves the application's cust_id empty.
		assertEquals("", ZongLiaoApplication.getCustId());
	}

	@Test
	public void cancelledSignInGoesBackToLoginAndLaterShareIsReported() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.wechat_login_layout);
		// Marks the callback intent as cancelled by the user.
		Intent cancelled = waitStarted(login, WXEntryActivity.class).putExtra("wx_resp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
		WXEntryActivity entry = start(WXEntryActivity.class, cancelled);
		nextStarted(entry, LoginActivity.class);
		assertFalse(ZongLiaoApplication.IS_WX_LOGIN);
		// A cancelled sign-in must not be reported as a cancelled share.
		assertFalse(toasted("取消分享"));
		assertTrue(store.users.isEmpty());
		Bundle shared = new Bundle();
		// A default SendMessageToWX response written into a bundle serves as a share callback, and
		// the entry screen reports it as shared.
		new SendMessageToWX.Resp().toBundle(shared);
		start(WXEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(shared));
		assertTrue(toasted("分享成功"));
	}

	@Test
	public void payIsHandedToWeChatAndAnsweredUnpaid() {
		// Prepay order extras for PayActivity.
		Intent order = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("noncestr", "n1").putExtra("prepay_id", "wx1")
				.putExtra("sign", "s").putExtra("time", "1690000000");
		PayActivity pay = start(PayActivity.class, order);
		// PayActivity finishes at once after handing the order on.
		assertTrue(pay.isFinishing());
		idleFor(100);
		// unpaid: no screen reports a payment
		assertNull(shadowOf(pay).getNextStartedActivity());
	}
}
