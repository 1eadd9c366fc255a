/*
 * Base class for the app's Robolectric tests. Each test gets a new StubServers started in @Before
 * and stopped in @After, and its Store is used to seed users, sessions, tribes and chat state
 * directly. Users are signed in by writing their session into ZongLiaoApplication instead of going
 * through the login screen; other users act through direct API calls or the push server.
 * Background work posts back to the main looper, so every wait goes through waitFor, which idles
 * the looper and sleeps in turn until a condition holds or ten seconds pass. The toast helpers
 * keep a toastsSeen cursor, so each waitToast accepts only a toast newer than the one before.
 */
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
import android.widget.Toast;

import com.dalmerex.zongliao.choosemorepic.PhotoActivity;
import com.evmetro.control.choosemorepic.PhotoItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubServers;
import stubserver.Store;
import stubserver.TribeApi;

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
		// Each test gets its own StubServers instance, and every helper below works through it and
		// its store.
		servers = StubServers.start();
		store = servers.store;
	}

	@After
	public void stopServers() {
		// JUnit runs @After methods whatever the test's outcome, so the servers stop even when a
		// test fails.
		servers.stop();
	}

	/**
	 * A user of the stand-in server, signed in on this device through the app's own session store (as a login does),
	 * without going through the login screen.
	 */
	protected Store.User signedIn(String phone, String name) {
		// Every user made by these helpers has the same password; signIn then gives the user a
		// server session and writes it into the app.
		Store.User u = store.addUser(phone, "123456", name);
		signIn(u);
		return u;
	}

	/** Signs this device in as an existing server user (a new session, as a login would make). */
	protected void signIn(Store.User u) {
		// The server session is made before u's token and auth are copied into the app, so the app
		// holds the values as they are after newSession.
		store.newSession(u);
		ZongLiaoApplication.getInstance().setLoginInfo(u.cust_id, u.display_id, u.token, u.auth);
		ZongLiaoApplication.setUserName(u.phone);
		ZongLiaoApplication.setAuth(u.auth);
		ZongLiaoApplication.setIsLogoutConfig(false);
		// The phone number goes in as the user name and the display name goes into config, so
		// screens that read either one see this user.
		ZongLiaoApplication.config.setUserName(u.name());
	}

	/** A user of the server with a session, not signed in on this device. */
	protected Store.User other(String phone, String name) {
		Store.User u = store.addUser(phone, "123456", name);
		// This user has a working server session, so call and the push helpers can act as it while
		// the device stays signed in as someone else.
		store.newSession(u);
		return u;
	}

	/** u's own call of the stand-in API (GET, u's session) with name/value pairs; answers the envelope. */
	protected JSONObject call(Store.User u, String method, String type, String... kv) throws Exception {
		// Builds a GET query that carries u's cust_id and token, followed by the name/value pairs
		// with only the values URL-encoded; for example the pairs "a", "x y" add &a=x+y.
		StringBuilder q = new StringBuilder(servers.api.base() + "/api.php?method=" + method + "&type=" + type + "&cust_id=" + u.cust_id + "&token=" + u.token);
		// kv must hold an even number of items; with an odd count, reading the missing last value
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2)
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		InputStream in = new URL(q.toString()).openStream();
		try {
			// The whole reply body is parsed as one JSON object; a reply that is not JSON throws
			// JSONException out of the call.
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} finally {
			in.close();
		}
	}

	/** starts the push connection as a login does and waits for u to be online */
	protected void connect(final Store.User u) {
		// Starts the app's push connection, then polls the push server until it reports u online;
		// the test fails if that takes more than ten seconds.
		com.dalmerex.zongliao.activity.PushServiceConn.getInstance(ZongLiaoApplication.getAppContext()).startConn();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return servers.push.isOnline(u.cust_id);
			}
		});
	}

	/** u sends a text (category 1) 1:1 or to a group; returns the server's status */
	protected int say(Store.User u, int chatType, String to, String text) {
		try {
			// The message content is a JSON string holding type 1, the text and the sender's
			// display name.
			String c = new JSONObject().put("type", 1).put("content", text).put("from_cust_name", u.name()).toString();
			// The chat type 1 or 2 goes as the second argument. A one-to-one message passes to as
			// the fourth argument with 0 third; a group message parses to into the third and
			// passes "0" fourth. A non-numeric group id throws NumberFormatException, which comes
			// out wrapped in a RuntimeException.
			return chatType == 1 ? servers.push.sendAs(u.cust_id, 1, 0, to, c) : servers.push.sendAs(u.cust_id, 2, Long.parseLong(to), "0", c);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** waits until a group chat message with the text as one of its content's values waits for u (not yet received) */
	protected void waitGroupText(final Store.User u, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Only messages the server still holds for u are searched, so a message already
				// delivered to the device no longer matches.
				for (stubserver.ChatStore.Msg m : store.chat.pendingFor(u.cust_id)) {
					JSONObject c = new JSONObject(m.content);
					// Only group messages (chat_type 2) are searched. The test sits in the loop
					// condition, so for any other message the key loop ends at once. Any value in
					// the content JSON can match, not only the text field.
					for (java.util.Iterator<String> k = c.keys(); m.chat_type == 2 && k.hasNext();)
						if (text.equals(c.optString(k.next())))
							return true;
				}
				return false;
			}
		});
	}

	/** A tribe of the creator (its first member) at the given place, as addTribe makes it. */
	protected TribeApi.Tribe tribe(Store.User creator, String name, double lat, double lng) throws Exception {
		java.util.Map<String, String> f = new java.util.HashMap<String, String>();
		f.put("tribe_name", name);
		f.put("introduce", name + "的简介");
		f.put("tribe_type", "同乡");
		f.put("tribe_type_id", "2");
		f.put("latitude", "" + lat);
		f.put("longitude", "" + lng);
		return store.tribes.add(store, creator.cust_id, f, servers.api.base() + "/files/none.jpg");
	}

	/** Runs the main looper until the condition holds (background work posts back to it), or fails after 10 s. */
	protected void waitFor(Callable<Boolean> condition) {
		// The deadline is wall-clock time, ten seconds from the call.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); // as much time on the clock as really passes
				// The condition is checked only after an idle, so even a condition that already
				// holds lets 10 ms of queued main-thread work run first.
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				// The real sleep gives background threads time to finish their HTTP work and post
				// back to the looper.
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			// The timeout's AssertionError passes through unchanged, so the test reports a
			// failure; checked exceptions from the condition are wrapped in RuntimeException.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets delayed main-thread work (postDelayed) run. */
	protected void idleFor(long ms) {
		// Unlike waitFor, this only advances the looper clock and never sleeps, so work still
		// running on background threads is not waited for.
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so the returned
		// screen is laid out and ready for clicks.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity the given one started, checked to be of the given class. */
	protected Intent nextStarted(Activity from, Class<?> expected) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next started
		// activity and returns null once all have been taken.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started, expected " + expected.getSimpleName(), next);
		// The class names are compared, so a started intent with no explicit component throws
		// NullPointerException here.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Starts the screen that from started next (checked to be of cls) with the intent it built. */
	protected <T extends Activity> T open(Activity from, Class<T> cls) {
		// Nothing links the two screens afterwards: any result the new screen sets has to be
		// handed back with receiveResult.
		return start(cls, nextStarted(from, cls));
	}

	/** Waits for the given activity to start the next one, checked to be of the given class. */
	protected Intent waitStarted(final Activity from, Class<?> expected) {
		// The one-element array lets the anonymous Callable pass the intent out, because locals it
		// captures must be final.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll takes one started intent, so the first activity started after the call
				// is the one checked; a wrong class fails the check and is not skipped over.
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
		// The view's presence is asserted first, so a wrong id fails as an assertion and not as a
		// NullPointerException.
		assertNotNull(a.findViewById(id));
		a.findViewById(id).performClick();
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Waits until the view tree shows the text. */
	protected void waitText(final View root, final String part) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Matches any substring of the joined texts, so a part can also match across the |
				// separator between two views.
				return texts(root).contains(part);
			}
		});
	}

	protected void waitText(Activity a, String part) {
		waitText(a.getWindow().getDecorView(), part);
	}

	/** Clicks the shown list row (adapter position, headers included) that shows the text. */
	protected void clickRow(android.widget.ListView list, String text) {
		// Only rows laid out as children are searched, so a row scrolled off screen is not found.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) {
				// The child index is shifted by the first visible position; for example the third
				// child (i = 2) with first visible position 5 is adapter position 7.
				int pos = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
				return;
			}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** Waits until the activity finished itself. */
	protected void waitFinished(final Activity a) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// isFinishing becomes true as soon as finish() is called, before the activity is
				// destroyed.
				return a.isFinishing();
			}
		});
	}

	/** The text of a toast: the app's own (ZongLiaoApplication.showToast's view) or a plain one (known for the latest only). */
	private static String toastText(Toast t) {
		// replace drops every | separator, so the texts of the toast view's TextViews are joined
		// with nothing between them; a plain toast that is not the latest yields "" and never
		// matches.
		if (t.getView() != null)
			return texts(t.getView()).replace("|", "");
		return t == ShadowToast.getLatestToast() ? ShadowToast.getTextOfLatestToast() : "";
	}

	/**
	 * Number of shown toasts already used up by waitToast; newToasts only looks at the ones after
	 * it.
	 */
	private int toastsSeen;

	/** The texts of the toasts shown since the last waitToast. */
	private List<String> newToasts() {
		List<Toast> all = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		List<String> texts = new ArrayList<String>();
		// Math.min keeps the start inside the list, so fewer shown toasts than toastsSeen gives an
		// empty list and no exception.
		for (Toast t : all.subList(Math.min(toastsSeen, all.size()), all.size()))
			texts.add(toastText(t));
		return texts;
	}

	/** The text of the last toast shown since the last waitToast; "" when none was. */
	protected String lastToast() {
		List<String> l = newToasts();
		return l.isEmpty() ? "" : l.get(l.size() - 1);
	}

	/** Whether a toast showing this text was shown so far. */
	protected boolean toasted(String text) {
		// ShadowToast.showedToast covers plain text toasts and the loop covers toasts with their
		// own view; unlike lastToast, this ignores toastsSeen and searches every toast of the
		// test.
		if (ShadowToast.showedToast(text))
			return true;
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			if (text.equals(toastText(t)))
				return true;
		return false;
	}

	/** Waits for a new toast showing this text (shown since the last wait); the next wait needs a newer one. */
	protected void waitToast(final String text) {
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return newToasts().contains(text);
				}
			});
		} catch (AssertionError e) {
			// On timeout the assertion is replaced by one that lists the new toasts, to show what
			// did appear.
			throw new AssertionError("toast \"" + text + "\" expected, shown: " + newToasts());
		}
		// Every toast shown so far is marked seen, including any shown after the matched one, so
		// the next waitToast needs a toast shown after this point.
		toastsSeen = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
	}

	/** The actions of the broadcasts the app has sent so far. */
	protected List<String> broadcastActions() {
		List<String> actions = new ArrayList<String>();
		// The actions come back in the order the broadcasts were sent, repeats included.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		return actions;
	}

	/** Clicks the view showing exactly this text in the dialog shown last (an AlertDialog button calls back through a message). */
	protected void clickInDialog(String label) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		// The whole dialog tree is searched, so the label has to equal a TextView's text exactly,
		// case and spacing included.
		View v = find(d.getWindow().getDecorView(), label);
		assertNotNull("no \"" + label + "\" in " + texts(d.getWindow().getDecorView()), v);
		v.performClick();
		// Idling the main looper runs the message the click posted, so the dialog's listener has
		// run by the time this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view under root whose text is exactly this, else null. */
	protected static View find(View v, String label) {
		// Depth-first: a parent is checked before its children and the first match in child order
		// wins. Unlike texts, views that are not visible are searched too.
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

	/** A JPEG of w x h (a colour gradient) written to f, as a camera or gallery would hold it. */
	protected static File jpeg(File f, int w, int h) throws Exception {
		// The parent folder is made first, because ImageIO cannot open an output stream in a
		// missing directory.
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8);
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** the pictures picked from the album so far */
	protected final List<File> gallery = new ArrayList<File>();

	/**
	 * Chooses "从手机相册选择" in the open dialog and answers the picker the screen started with count new pictures, as
	 * the picker returns them; the picker's intent.
	 */
	protected Intent pickFromAlbum(Activity a, int count) throws Exception {
		// A dialog with this choice must already be open, and clicking it must start
		// PhotoActivity, or nextStarted fails.
		clickInDialog("从手机相册选择");
		Intent sent = nextStarted(a, PhotoActivity.class);
		ArrayList<PhotoItem> list = new ArrayList<PhotoItem>();
		for (int i = 0; i < count; i++) {
			// Files are named by gallery.size(), so names keep counting across calls in one test:
			// two calls of 2 make gallery0 to gallery3, each 40 by 30 pixels.
			File f = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + gallery.size() + ".jpg"), 40, 30);
			gallery.add(f);
			// PhotoItem ids restart at 0 on each call, unlike the file names.
			list.add(new PhotoItem(i, f.getPath()));
		}
		// The list goes back under the extra gl_arr with RESULT_OK, and the shadow delivers it to
		// the screen's onActivityResult.
		shadowOf(a).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("gl_arr", list));
		// A short idle lets the main-thread work the result posted run before returning.
		idleFor(10);
		return sent;
	}

	/** All visible texts of a view tree, joined by "|". */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not VISIBLE is skipped together with its whole subtree, even when a child
		// is VISIBLE itself.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out and every kept text is followed by |, so a tree showing A and B
		// gives "A|B|".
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
