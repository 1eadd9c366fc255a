/*
 * Checks the first launch: MainActivity moves on to the welcome screen after a delay, and the
 * welcome screen's start button goes to login and clears the first-run flag.
 */
package com.dalmerex.zongliao.activity;

import static org.junit.Assert.assertFalse;

import com.dalmerex.zongliao.AppTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.login.LoginActivity;

import org.junit.Test;

/** A1: launch routing from MainActivity. */
public class StartPathTest extends AppTestCase {

	@Test
	public void firstRunShowsWelcomeThenLogin() {
		MainActivity main = start(MainActivity.class);
		// The routing runs after a delay, so the looper clock is advanced before the started
		// intent is checked.
		idleFor(300);
		nextStarted(main, WelcomeActivity.class);
		WelcomeActivity welcome = start(WelcomeActivity.class);
		click(welcome, R.id.start_btn);
		nextStarted(welcome, LoginActivity.class);
		assertFalse(ZongLiaoApplication.getFirstTime());
	}
}
