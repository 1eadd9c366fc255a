// Stand-in for what Android itself does for the app under Robolectric: Robolectric records bindService but creates no
// service, so before the app starts the host creates the app's PushService and hands its binder to whoever binds it,
// as the system would. Robolectric runs the app as this subclass (robolectric.properties: application=stubserver.Host).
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
		pushService = Robolectric.buildService(PushService.class).create().get();
		Shadows.shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, PushService.class),
				pushService.onBind(new Intent(this, PushService.class)));
		super.onCreate();
	}
}
