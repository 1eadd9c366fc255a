/*
 * Exercises the settings screen, logout and the two ways a session ends. The first test flips the
 * voice and shake toggles in the app config, tries the change-password form with mismatched, wrong
 * and correct input, checks the about page's URL, and clears messages, which broadcasts and closes
 * the screen. The logout test opens a push connection first and expects logout to start the login
 * screen and clear the device number the store holds for the user. The third test sends an
 * auth-expired broadcast, then a received message with msg_type 7. It follows each through the
 * AlreadySignInOnOtherDeviceDialog to a login screen started with relogin set.
 */
package com.dalmerex.zongliao.activity.personl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dalmerex.zongliao.CoreTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.AlreadySignInOnOtherDeviceDialog;
import com.dalmerex.zongliao.activity.PushServiceConn;
import com.dalmerex.zongliao.activity.WebViewActivity;
import com.dalmerex.zongliao.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.Store;

/** P7 settings (toggles, change password, about, clear messages), A7 logout and the session-expired dialog. */
public class SettingTest extends CoreTestCase {

	@Test
	public void togglesPasswordAboutAndClear() {
		final Store.User u = signedIn("13800000001", "张三");
		SettingActivity setting = start(SettingActivity.class);
		// The starting values come from the app config, so the test reads them first and asserts
		// that each click flips them rather than expecting fixed values.
		boolean voice = ZongLiaoApplication.config.getMsgVoice(), shake = ZongLiaoApplication.config.getMsgShake();
		click(setting, R.id.voice_btn);
		click(setting, R.id.shake_btn);
		assertEquals(!voice, ZongLiaoApplication.config.getMsgVoice());
		assertEquals(!shake, ZongLiaoApplication.config.getMsgShake());

		click(setting, R.id.setting_update_pwd_layout);
		final UpdatePwdActivity pwd = open(setting, UpdatePwdActivity.class);
		// The failing cases must come before the successful one: success finishes the screen and
		// changes the stored password to 654321, after which "123456" would no longer be the old
		// password.
		changePwd(pwd, "123456", "654321", "654322");
		waitToast("两次密码不相同!");
		changePwd(pwd, "111111", "654321", "654321");
		waitToast("原密码错误");
		// A wrong old password leaves the store's password untouched.
		assertEquals("123456", u.password);
		changePwd(pwd, "123456", "654321", "654321");
		waitToast("密码修改成功");
		assertTrue(pwd.isFinishing());
		assertEquals("654321", u.password);

		click(setting, R.id.about_zongliao_layout);
		WebViewActivity about = open(setting, WebViewActivity.class);
		WebView web = (WebView) about.findViewById(android.R.id.primary);
		// The about screen's WebView has the id android.R.id.primary; only the end of the loaded
		// URL is checked, so the host can differ.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/abouts.php"));

		click(setting, R.id.setting_clear_msg_layout);
		clickInDialog("清空");
		waitToast("聊天记录已清空");
		// Clearing must both send the clear.msg.count broadcast action and finish the settings
		// screen.
		assertTrue(broadcastActions().contains("com.dalmerex.zongliao.activity.clear.msg.count"));
		assertTrue(setting.isFinishing());
	}

	/**
	 * All three fields are retyped on every call, so earlier input never carries over into the
	 * next attempt.
	 */
	private void changePwd(UpdatePwdActivity pwd, String old, String new1, String new2) {
		type(pwd, R.id.old_pwd_edit, old);
		type(pwd, R.id.new_pwd_edit_one, new1);
		type(pwd, R.id.new_pwd_edit_two, new2);
		click(pwd, R.id.title_right_layout);
	}

	@Test
	public void logoutCancelsPushAndOpensLogin() {
		final Store.User u = signedIn("13800000001", "张三");
		// Opens the push connection and lets it run for 100 ms. device_no is set only afterwards,
		// so the wait below shows that logout itself cleared it in the store.
		PushServiceConn.getInstance(RuntimeEnvironment.getApplication()).startConn();
		idleFor(100);
		u.device_no = "device-1";
		SettingActivity setting = start(SettingActivity.class);
		click(setting, R.id.setting_exit_layout);
		clickInDialog("确定");
		nextStarted(setting, LoginActivity.class);
		// Logout also leaves the app-wide logout flag set.
		assertTrue(ZongLiaoApplication.getIsLogoutConfig());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return u.device_no == null;
			}
		});
	}

	@Test
	public void expiredOrKickedSessionAsksToSignInAgain() {
		signedIn("13800000001", "张三");
		SettingActivity setting = start(SettingActivity.class);
		// what PushService sends when the push server refuses the session (401) or another device signs in
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.dalmerex.zongliao.ACTION_AUTH_EXPIRES"));
		idleFor(100);
		// The broadcast must make the app start the dialog activity; the test reads the intent
		// Robolectric recorded and starts the dialog from it.
		Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlreadySignInOnOtherDeviceDialog.class.getName(), ask.getComponent().getClassName());
		assertTrue(ZongLiaoApplication.getIsLogoutConfig());
		AlreadySignInOnOtherDeviceDialog dialog = start(AlreadySignInOnOtherDeviceDialog.class, ask);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登陆认证过期，请重新登陆!"));
		clickInDialog("重新登录");
		Intent relogin = nextStarted(dialog, LoginActivity.class);
		assertTrue(relogin.getBooleanExtra("relogin", false));
		// Choosing to sign in again also finishes the settings screen that was open underneath.
		assertTrue(setting.isFinishing());

		// kicked: the push service hands on the push server's msg_type 7 as a received message
		signedIn("13800000002", "李四");
		com.evmetro.control.protocol.QyxMsg kick = new com.evmetro.control.protocol.QyxMsg();
		kick.msg_type = "7";
		kick.category = "0";
		android.os.Bundle b = new android.os.Bundle();
		b.putParcelable("message", kick);
		// The message travels as a parcelable under "message", with is_last_msg set to true.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.dalmerex.zongliao.push.recv.action").putExtra("is_last_msg", true).putExtras(b));
		idleFor(100);
		ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlreadySignInOnOtherDeviceDialog.class.getName(), ask.getComponent().getClassName());
		// The dialog gets its text from the "message" extra of the intent that starts it.
		assertEquals("你的账号已在其他设备登录，你被迫下线。如非本人操作，请尽快修改密码。", ask.getStringExtra("message"));
		assertTrue(ZongLiaoApplication.getIsLogoutConfig());
		dialog = start(AlreadySignInOnOtherDeviceDialog.class, ask);
		clickInDialog("确定");
		assertTrue(nextStarted(dialog, LoginActivity.class).getBooleanExtra("relogin", false));
	}
}
