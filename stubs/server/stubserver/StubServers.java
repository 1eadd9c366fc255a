// Stand-in for the app's servers (API host and push socket), run in-process on 127.0.0.1 for tests and the launcher.
package stubserver;

public class StubServers {
	public final Store store = new Store();
	public ApiServer api;
	public PushServer push;

	public static StubServers start() throws Exception {
		StubServers s = new StubServers();
		s.api = new ApiServer(s.store);
		System.setProperty("zongliao.server", "127.0.0.1:" + s.api.port());
		System.setProperty("zongliao.wechat", s.api.base());
		s.push = new PushServer(s.store);
		System.setProperty("zongliao.push.ip", "127.0.0.1");
		System.setProperty("zongliao.push.port", String.valueOf(s.push.port()));
		return s;
	}

	public void stop() {
		if (Host.pushService != null) { // the app's process ends with the servers: its push service stops, not to log in to the next ones
			Host.pushService.onDestroy();
			Host.pushService = null;
		}
		api.stop();
		push.stop();
	}
}
