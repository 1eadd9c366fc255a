// Stand-in for what Android itself does for the app under Robolectric: Robolectric records bindService but creates no
// service, so before the app starts the host creates the app's PushService and hands its binder to whoever binds it,
// as the system would. Robolectric runs the app as this subclass (robolectric.properties: application=stubserver.Host).
// Robolectric keeps one JVM for many app starts, where Android gives each start a new process: the host clears the
// app's process-wide singletons first, as a new process would have them.
package stubserver;

import android.content.ComponentName;
import android.content.Intent;

import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.service.PushService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class Host extends ZongLiaoApplication {
	public static PushService pushService;

	@Override
	public void onCreate() {
		for (Class<?> c : new Class<?>[] { com.dalmerex.zongliao.activity.PushServiceConn.class, com.evmetro.control.database.MyDbHelper.class,
				com.dalmerex.zongliao.activity.map.baidu.BaiduLoacationUtil.class, com.dalmerex.zongliao.configuration.PushServiceShareData.class,
				com.dalmerex.zongliao.configuration.ShareData.class }) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		com.dalmerex.zongliao.configuration.ShareData.CUR_PAGE = null; // the page and open chat a new process starts without
		com.dalmerex.zongliao.configuration.ShareData.CUR_CHAT_ID = null;
		pushService = Robolectric.buildService(PushService.class).create().get();
		Shadows.shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, PushService.class),
				pushService.onBind(new Intent(this, PushService.class)));
		// The intent carries no extras, unlike Android's own sticky connectivity broadcast, which
		// carries the network's info and type (and no-connectivity when nothing is connected), so
		// a receiver that reads those extras gets none of them here.
		sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)); // the network state Android keeps sticky
		super.onCreate();
	}
}
