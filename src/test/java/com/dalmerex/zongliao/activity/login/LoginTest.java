/*
 * Drives the login and registration screens under Robolectric against the stub server's Store.
 * Each test seeds users with store.addUser, types into the screen's fields and clicks, then checks
 * which activity starts next and what ZongLiaoApplication kept as the session. A good login or a
 * completed registration must reach TabMenuActivity with the Store user's cust_id and token.
 * Refused input must leave no token behind. The login and register helpers only open a screen and
 * submit it, so each test chooses what to wait for afterwards.
 */
package com.dalmerex.zongliao.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalmerex.zongliao.AppTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.MainActivity;
import com.dalmerex.zongliao.activity.TabMenuActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import stubserver.Store;

/** A2 phone login, A3 registration, A4 password reset by SMS, and the start routing of a stored session. */
public class LoginTest extends AppTestCase {

	/**
	 * Opens a fresh LoginActivity on every call and submits it without waiting; callers then wait
	 * for the next screen, a dialog or a toast.
	 */
	private LoginActivity login(String phone, String pwd) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.account_edit, phone);
		type(login, R.id.pwd_edit, pwd);
		click(login, R.id.login_btn);
		return login;
	}

	@Test
	public void loginStoresSessionAndOpensTabs() {
		Store.User u = store.addUser("13800000001", "secret1", "张三");
		LoginActivity login = login("13800000001", "secret1");
		waitStarted(login, TabMenuActivity.class);
		assertEquals(u.cust_id, ZongLiaoApplication.getCustId());
		assertEquals(u.token, ZongLiaoApplication.getAccessToken());
		assertEquals("张三", ZongLiaoApplication.config.getUserName());
		assertFalse(ZongLiaoApplication.getIsLogoutConfig());

		// The next start resumes the session: MainActivity goes straight to the tab menu.
		ZongLiaoApplication.setFirstTime();
		MainActivity main = start(MainActivity.class);
		// Lets 300 ms of looper time pass so the routing MainActivity does on start has run before
		// the next started activity is read.
		idleFor(300);
		nextStarted(main, TabMenuActivity.class);
	}

	@Test
	public void wrongPasswordIsRefusedAndOffersReset() {
		store.addUser("13800000002", "secret1", "李四");
		final LoginActivity login = login("13800000002", "wrong12");
		// The refusal appears as a dialog, not a toast. Polling until Robolectric records one
		// keeps the test independent of when the server round trip finishes.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null;
			}
		});
		// A null token is folded into "" so that null and empty both count as no session.
		assertEquals("", ZongLiaoApplication.getAccessToken() == null ? "" : ZongLiaoApplication.getAccessToken());
		clickInDialog("忘记密码?");
		clickInDialog("手机找回密码");
		Intent reset = nextStarted(login, RegisterActivity.class);
		// The default given here is true, so the assertion passes only if the dialog put
		// is_register=false into the intent, which selects the reset flow of RegisterActivity.
		assertFalse(reset.getBooleanExtra("is_register", true));
	}

	@Test
	public void passwordRulesAreCheckedBeforeAnyCall() {
		store.addUser("13800000003", "secret1", "王五");
		login("13800000003", "12345");
		// "12345" has five characters, one short of the six-to-sixteen range that the toast names.
		assertEquals("密码长度必须为6到16位", lastToast());
		login("", "");
		assertEquals("手机号和密码不能为空", lastToast());
		// The seeded user still has no token, so neither refused attempt produced a login at the
		// stub server.
		assertEquals(null, store.byPhone("13800000003").token);
	}

	/**
	 * An empty intent means registration and is_register=false means reset. The click requests the
	 * SMS code, which the stub keeps in store.captchas under the phone.
	 */
	private RegisterActivity register(Intent intent, String phone) {
		final RegisterActivity reg = start(RegisterActivity.class, intent);
		type(reg, R.id.account_edit, phone);
		click(reg, R.id.get_verification_code_btn);
		return reg;
	}

	/** Types the captcha the server sent (once it did), the password and the name, and completes. */
	private void complete(RegisterActivity reg, final String phone, String pwd, String name) {
		// The code request runs asynchronously. Reading store.captchas before the entry exists
		// would type null into the field.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return store.captchas.containsKey(phone);
			}
		});
		type(reg, R.id.verification_code_edit, store.captchas.get(phone));
		type(reg, R.id.pwd_edit, pwd);
		type(reg, R.id.name_edit, name);
		click(reg, R.id.complete_btn);
	}

	@Test
	public void registerLogsInAndASecondRegistrationIsRefused() {
		RegisterActivity reg = register(new Intent(), "13900000001");
		complete(reg, "13900000001", "pass1234", "新用户");
		waitStarted(reg, TabMenuActivity.class);
		Store.User u = store.byPhone("13900000001");
		assertEquals("新用户", u.name());
		assertEquals(u.cust_id, ZongLiaoApplication.getCustId());
		// the password is kept (in the settings of the signed-out start) only as its digest
		assertFalse(ZongLiaoApplication.getAppContext().getSharedPreferences("config_", 0).getString("pwd", "pass1234").contains("pass1234"));

		// Registering the same phone again stops at the code request, and the wait ends once the
		// toast carries the already-registered text.
		register(new Intent(), "13900000001");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lastToast().contains("该号码已注册");
			}
		});
	}

	@Test
	public void resetPasswordBySmsThenLoginWithTheNewOne() {
		store.addUser("13900000002", "oldpass1", "赵六");
		Intent intent = new Intent();
		intent.putExtra("is_register", false);
		RegisterActivity reg = register(intent, "13900000002");
		complete(reg, "13900000002", "newpass1", "赵六");
		// In reset mode, completing returns to LoginActivity instead of the tab menu, and the
		// Store now holds the new password.
		waitStarted(reg, LoginActivity.class);
		assertEquals("newpass1", store.byPhone("13900000002").password);
		// Logging in with the new password reaches the tabs, and the stub then holds a token for
		// the user.
		waitStarted(login("13900000002", "newpass1"), TabMenuActivity.class);
		assertTrue(store.byPhone("13900000002").token != null);
	}
}
