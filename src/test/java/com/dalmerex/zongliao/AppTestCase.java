package com.dalmerex.zongliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.StubServers;
import stubserver.Store;

/**
 * Base of the app's tests: starts the stand-in servers on free ports (the setting points the app at them), and drives
 * the app's screens under Robolectric, waiting for the background HTTP work and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServers servers;
	protected Store store;

	@Before
	public void startServers() throws Exception {
		servers = StubServers.start();
		store = servers.store;
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	/**
	 * A user of the stand-in server, signed in on this device through the app's own session store (as a login does),
	 * without going through the login screen.
	 */
	protected Store.User signedIn(String phone, String name) {
		Store.User u = store.addUser(phone, "123456", name);
		store.newSession(u);
		ZongLiaoApplication.getInstance().setLoginInfo(u.cust_id, u.display_id, u.token, u.auth);
		ZongLiaoApplication.setUserName(phone);
		ZongLiaoApplication.setAuth(u.auth);
		ZongLiaoApplication.setIsLogoutConfig(false);
		ZongLiaoApplication.config.setUserName(name);
		return u;
	}

	/** Runs the main looper until the condition holds (background work posts back to it), or fails after 10 s. */
	protected void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); // as much time on the clock as really passes
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets delayed main-thread work (postDelayed) run. */
	protected void idleFor(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls));
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity the given one started, checked to be of the given class. */
	protected Intent nextStarted(Activity from, Class<?> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started, expected " + expected.getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Waits for the given activity to start the next one, checked to be of the given class. */
	protected Intent waitStarted(final Activity from, Class<?> expected) {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		assertNotNull(a.findViewById(id));
		a.findViewById(id).performClick();
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the app's last toast (its own toast_layout, or a plain one); "" when none was shown. */
	protected String lastToast() {
		android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (t == null) {
			return "";
		}
		return t.getView() != null ? texts(t.getView()) : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** The actions of the broadcasts the app has sent so far. */
	protected java.util.List<String> broadcastActions() {
		java.util.List<String> actions = new java.util.ArrayList<String>();
		for (Intent i : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		return actions;
	}

	/** Clicks the view showing exactly this text in the dialog shown last. */
	protected void clickInDialog(String label) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		View v = find(d.getWindow().getDecorView(), label);
		assertNotNull("no \"" + label + "\" in " + texts(d.getWindow().getDecorView()), v);
		v.performClick();
	}

	private static View find(View v, String label) {
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** All visible texts of a view tree, joined by "|". */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
