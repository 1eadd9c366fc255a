/*
 * Keeps one process-wide connection to PushService: it starts and binds the service, and holds the
 * binder interface while bound. Login and logout first store a logout flag in the application
 * config. If the binder already exists, the flag is sent to it directly; if not, a connection is
 * started, and onServiceConnected sends the stored flag with the user's session values once
 * binding completes. Logout also asks the server to cancel this device's registration.
 */
package com.dalmerex.zongliao.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evmetro.control.aidl.IPushService;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.invokeitems.login.RegOrCancelDeviceNoInvokeItem;
import com.dalmerex.zongliao.service.PushService;

import java.util.List;

public class PushServiceConn {
	/**
	 * The volatile field together with the class lock gives a double-checked, lazily created
	 * instance.
	 */
	private static volatile PushServiceConn instance = null;
	public IPushService pushService;
	private Context mContext;
	public static final String PUSH_SERVICE_NAME = "com.dalmerex.zongliao.service.PushService";
	public ServiceConnection mPushServiceConnection;
	private Object sync = new Object();

	public PushServiceConn(Context context) {
		mContext = context;
	}

	/**
	 * Returns null if no instance exists yet and the context is null. Once the instance is
	 * created, later contexts are ignored.
	 */
	public static PushServiceConn getInstance(Context mContext) {
		if (mContext != null) {
			if (instance == null) {
				synchronized (PushServiceConn.class) {
					if (instance == null) {
						instance = new PushServiceConn(mContext);
					}
				}
			}
		}
		return instance;
	}

	/**
	 * Connects when the service is not running, or when it is running but this object holds no
	 * binder. The sync lock stops two callers from running this check at the same time.
	 */
	public void startChatService() {
		synchronized (sync) {
			if (isServiceRunning(PUSH_SERVICE_NAME)) {
				if (pushService == null) {
					connPushService();
				}
			} else {// 重启service
				connPushService();
			}
		}
	}

	public boolean isServiceRunning(String mServiceName) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		// Compares each running service's class name with PUSH_SERVICE_NAME and keeps scanning
		// after a match.
		for (RunningServiceInfo service : serviceList) {
			if (PUSH_SERVICE_NAME.equals(service.service.getClassName()))
				isRunning = true;
		}
		return isRunning;
	}

	public void startConn() {
		ZongLiaoApplication.setIsLogoutConfig(false);
		// With no binder yet, connecting is enough, because onServiceConnected reads the stored
		// logout flag and sends it.
		if(pushService == null){
			connPushService();
		}else{
			try {
				if (pushService!=null)
					pushService.setLogout(false);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stopChatService() {
		ZongLiaoApplication.setIsLogoutConfig(true);
		if(pushService == null){
			connPushService();
		}else{
			try {
				if (pushService!=null){
					pushService.setLogout(true);
					// The device-number cancel request is sent only when the binder exists; the
					// not-bound path only connects.
					cancelDeviceNo();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void cancelDeviceNo() {
		new Thread(new Runnable() {// 向服务器发送请求，注销当前设备号，使其无法接受推送.
			@Override
			public void run() {
				// Passes true to the invoke item, and the request's success and failure are both
				// ignored.
				final RegOrCancelDeviceNoInvokeItem item = new RegOrCancelDeviceNoInvokeItem(true);
				HttpRequestAsyncTaskQueue.getInstance().AddTask(
						new HttpTextAsyncTask(item).SetRequestType(0),
						new OnHttpRequestTextListener() {

							@Override
							public void OnSuccess(HttpInvokeItem item,boolean isCache, String cacheFilePath) {
							}
							
							@Override
							public void OnProgress(long total_bytes,long downloaded_bytes) {
							}
							
							@Override
							public void OnFail(boolean isCache, String reason) {
							}
						});
			}
		}).start();
	}
	
	public void connPushService() {
		Intent intent = new Intent(mContext, PushService.class);
		// startService runs on every call so the service keeps running apart from the binding.
		// bindService is called only when no connection object exists, which prevents a second
		// bind.
		mContext.startService(intent);
		if (mPushServiceConnection == null) {
			pushServiceConnection();
			mContext.bindService(intent, mPushServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	private void pushServiceConnection() {
		mPushServiceConnection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				// Dropping the connection and unbinding here lets the next connPushService() bind
				// again.
				pushService = null;
				mContext.unbindService(mPushServiceConnection);
				mPushServiceConnection = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				pushService = IPushService.Stub.asInterface(service);
				// 注册接收消息回调
				try {
					// Registers the message callback with the current session values and then
					// applies the stored logout flag, so the service picks up any start or stop
					// request made while it was unbound.
					pushService.regRecvMsgCallback(ZongLiaoApplication.getCustId(), ZongLiaoApplication.getDisplayId_2(),ZongLiaoApplication.getAccessToken(), ZongLiaoApplication.getAuth());
					pushService.setLogout(ZongLiaoApplication.getIsLogoutConfig());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
