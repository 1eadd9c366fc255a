// The start command's launcher (not a test): starts the stand-in servers, then runs the app from MainActivity under
// Robolectric, its host, and prints each screen it reaches (activity and visible texts). A first run goes through the
// welcome screen and logs in with a demo account made on the stand-in server.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class StartApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void run() throws Exception {
			StubServers servers = StubServers.start();
			servers.store.addUser("13800000000", "123456", "演示用户");
			System.out.println("stand-in servers on " + System.getProperty("zongliao.server") + "; demo account 13800000000 / 123456");
			Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
			print(screen);
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			for (int i = 0; i < 10; i++) {
				Intent next = waitNext(screen);
				if (next == null) {
					break;
				}
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				settle();
				print(screen);
				if (screen.findViewById(R.id.start_btn) != null) {
					screen.findViewById(R.id.start_btn).performClick();
				} else if (screen.findViewById(R.id.login_btn) != null) {
					((TextView) screen.findViewById(R.id.account_edit)).setText("13800000000");
					((TextView) screen.findViewById(R.id.pwd_edit)).setText("123456");
					screen.findViewById(R.id.login_btn).performClick();
				}
			}
			servers.stop();
		}

		private static Intent waitNext(Activity from) throws InterruptedException {
			for (int i = 0; i < 500; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(from).getNextStartedActivity();
				if (next != null) {
					return next;
				}
				Thread.sleep(10);
			}
			return null;
		}

		private static void settle() throws InterruptedException {
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		}

		private static void print(Activity screen) {
			StringBuilder sb = new StringBuilder();
			collect(screen.getWindow().getDecorView(), sb);
			System.out.println("== " + screen.getClass().getSimpleName() + ": " + sb);
		}

		private static void collect(View v, StringBuilder sb) {
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				sb.append(((TextView) v).getText()).append(" | ");
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					collect(((ViewGroup) v).getChildAt(i), sb);
				}
			}
		}
	}
}
