/*
 * Sets up process-wide state for the app and serves it through mostly static members. onCreate
 * checks the current process name: the ":push" process runs only the base init, while the main
 * process builds the per-customer config, reopens the per-customer database, configures the image
 * loader, registers a receiver for time ticks, locale and connectivity changes, and starts the
 * chat service. Account and login values live in the "account_config" preferences file and are
 * read through static getters, which all depend on appContext, so onCreate must run before any of
 * them. Messages go through the remote service held by PushServiceConn, server calls go through
 * HttpRequestAsyncTaskQueue listeners, and group details and update downloads end in database
 * writes, broadcasts or an install intent.
 */
package com.dalmerex.zongliao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evmetro.control.callback.OnGetNewVersion;
import com.evmetro.control.database.MyDbHelper;
import com.evmetro.control.protocol.QyxMsg;
import com.evmetro.control.utilities.Utils;
import com.evmetro.control.way.client.utils.MyToast;
import com.aswife.activity.ASWifeApplication;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpStreamAsyncTask;
import com.aswife.net.HttpText;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.activity.PushServiceConn;
import com.dalmerex.zongliao.activity.contacts.UserDetailActivity;
import com.dalmerex.zongliao.activity.map.baidu.BaiduLoacationUtil;
import com.dalmerex.zongliao.activity.personl.MeDetailActivity;
import com.dalmerex.zongliao.callback.OnGetAllClassmate;
import com.dalmerex.zongliao.callback.OnGetGroupTalk;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.database.GroupPartManager;
import com.dalmerex.zongliao.database.GroupTalkDbManager;
import com.dalmerex.zongliao.database.TalkMsgManager;
import com.dalmerex.zongliao.entities.AccessToken;
import com.dalmerex.zongliao.invokeitems.GetGroupMessageDetail;
import com.dalmerex.zongliao.invokeitems.VersionUpdateInvokeItem;
import com.dalmerex.zongliao.invokeitems.friends.GetFriends;
import com.dalmerex.zongliao.invokeitems.login.RegOrCancelDeviceNoInvokeItem;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.selrelio.model.GroupTalk;
import com.selrelio.model.GroupTalkParticipant;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application subclass whose static fields are filled by onCreate and then read from anywhere in
 * the process.
 */
public class ZongLiaoApplication extends ASWifeApplication {
    public final String WX_APPID = "YOUR_WX_APP_ID";//微信APPID
    public final String AppSecret = "YOUR_WX_APP_SECRET";//微信App Secret
    public final String MCH_ID = "";//商户号
	/**
	 * Latitude and longitude are shared as strings; this class only declares them, starting empty.
	 */
	public static String lLatitude = "";
	public static String lLongitude = "";
	/**
	 * Set back to true by every sendMessage call, whether or not the send succeeds.
	 */
	public static boolean IS_REFRESH_TOP_MSG = true; // 是否刷新 交流里面置顶的内容
	public static boolean IS_CHECK_CUST_STATUS = false;
	public static boolean IS_SHOW_NEW_FRIENDS = false;
	public static boolean IS_WX_LOGIN = false;//是否是微信登录
	public static int gDiscoverMenuSelectIndex = 0;
	/**
	 * Assigned in onCreate; getInstance returns it.
	 */
	public static ZongLiaoApplication mApplication = null;
	private BaiduLoacationUtil mBaiduLoacationUtil;
	/**
	 * Built once in onCreate for both processes and shared by both showToast overloads, each of
	 * which replaces its view.
	 */
	public static MyToast toast;
	public static int notification_sum = 0;
	public static final String appName = "ZongLiaoIM";
	public static final String apkName = "ZongLiao.apk";
	
	/**
	 * Rebuilt from the stored customer id in the main process's onCreate and again in
	 * setLoginInfo, so it follows the logged-in customer.
	 */
	public static ZLConfiguration config;
	/**
	 * Set in onCreate; every preferences accessor below dereferences it.
	 */
	private static Context appContext;
	/**
	 * Both caches are created by initImageLoader and must exist before clearImgCache,
	 * getImgCachePath or getImgCacheFile are called.
	 */
	public static LruMemoryCache mLruMemoryCache;
	public static UnlimitedDiscCache mLimitedAgeDiscCache;
	
	/**
	 * Opened lazily by getDbHelper and stays null while no customer id is stored.
	 */
	private MyDbHelper mDbHelper;
	
	//最大多线程个数
	public static ExecutorService LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(10); 
	
	/**
	 * Starts false and is only updated when MsgReceiver gets a connectivity broadcast; sendMessage
	 * refuses to send while it is false.
	 */
	public static boolean is_have_network = false;
	
	/**
	 * Kept so onCreate registers the receiver at most once.
	 */
	private MsgReceiver msgReceiver;
	
    /**
     * Used by initDB after the database is reopened.
     */
    private TalkMsgManager mTakeMsgManager = new TalkMsgManager();
	/**
	 * activityList and m_bKeyRight are declared further down without initializers, so these
	 * assignments are what give them their starting values.
	 */
	public ZongLiaoApplication () {
		activityList = new ArrayList<Activity>();
		m_bKeyRight = true;
	} 
	
	/**
	 * Inner (non-static) receiver registered in onCreate for the three actions added there; the
	 * locale branch does nothing.
	 */
	public class MsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            // The system sends ACTION_TIME_TICK once a minute, so the chat service is started
            // again every minute while this receiver is registered.
            if (actionName.equals(Intent.ACTION_TIME_TICK)) {
                PushServiceConn.getInstance(appContext).startChatService();
            } else if (actionName.equals(Intent.ACTION_LOCALE_CHANGED)) {
            	
            } else if (actionName.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {//得到网络连接信息
            	// Rechecks connectivity on each change instead of reading the intent's extras.
            	is_have_network = Utils.isNetworkConnected(getAppContext());
            }
		}
	}

	public static Context getAppContext() {
		return appContext;
	}
	
	/**
	 * Returns the id from the push service, or 0 when nothing was sent: the service is not bound,
	 * no network is known, or the remote call failed.
	 */
	public int sendMessage(QyxMsg qyxMsg) {
		int msg_id = 0;
		
		try {
			IS_REFRESH_TOP_MSG = true;
			// When the service is not bound yet, this only starts the connection; the message is
			// dropped and the caller gets 0.
			if (PushServiceConn.getInstance(appContext).pushService == null) {
				PushServiceConn.getInstance(appContext).connPushService();
			} else {
				if (is_have_network == false) {
					ZongLiaoApplication.showToast(getResources().getString(R.string.no_network));
				} else {
					msg_id = PushServiceConn.getInstance(appContext).pushService.sendMessage(qyxMsg);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return msg_id;
	}
	
	
	@Override
	public void onCreate() {
		// Created before the process branch so showToast works in both processes; 1500 is the
		// display duration.
		toast = MyToast.makeText(this.getBaseContext(), "", 1500);
		toast.setGravity(Gravity.BOTTOM, 0, 100);
		mApplication = this;
		
		appContext = getApplicationContext();
		String app_name = getCurProcessName(appContext);
		// Matches process names containing ":push". A null name, when no running process entry
		// matches this pid, falls into the main-process branch.
		if (app_name != null && app_name.indexOf(":push") > -1) {
			super.onCreate();
		} else {
			// The configuration and database are set up before super.onCreate so both are ready
			// when the base class starts.
			String cust_id = getCustId();
			config = new ZLConfiguration(cust_id);
			
			// 每次重新启动时，关闭dbHelper
			closeDbHelper();
			getDbHelper();
			
			super.onCreate();
			
			initImageLoader(getAppContext());
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_TIME_TICK);
			intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registration happens only when no receiver exists, so a second onCreate on the same
            // object does not register twice.
            if (msgReceiver == null) {
            	msgReceiver = new MsgReceiver();
            	registerReceiver(msgReceiver, intentFilter);
            }
            
            PushServiceConn.getInstance(appContext).startChatService();
		}
	}
	
	/**
	 * Closes the helper and clears the field so the next getDbHelper opens a new one.
	 */
	public void closeDbHelper() {
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}
	
	/**
	 * 当前进程名
	 * @param context
	 * @return
	 */
	public String getCurProcessName(Context context) {
		// Finds this process in the list of running app processes by pid and returns its name, or
		// null when no entry matches.
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
	
	/**
	 * Normally returns the instance stored by onCreate; the fallback runs only the constructor.
	 */
	public static ZongLiaoApplication getInstance() {
		if (mApplication == null) {
			mApplication= new ZongLiaoApplication();
		}
		
		return mApplication;
	}

	/**
	 * Opens the database for the stored customer id. With no id stored (empty string) it returns
	 * null, so callers must handle null before login.
	 */
	public MyDbHelper getDbHelper() {
		if (mDbHelper == null) {
			// 获取当前最新登录人的id, 来生成对应的数据库
			String cust_id = getCustId();
			if (!TextUtils.isEmpty(cust_id)) {
				mDbHelper = MyDbHelper.getInstance(appContext, cust_id);
			}
		}

		return mDbHelper;
	}
	
    /**
     * Created on first use from the application context and reused afterwards.
     */
    public BaiduLoacationUtil GetBaiduLoacationUtil() {
        if (mBaiduLoacationUtil == null) {
    	    mBaiduLoacationUtil = BaiduLoacationUtil.getInstance(getAppContext());
        }
        return mBaiduLoacationUtil;
    }
    

    /**
     * Inflates toast_layout on each call, puts the text into toast_content, and shows it on the
     * shared toast. Relies on appContext and toast set in onCreate.
     */
    public static void showToast(String message)
    {
    	View layout = LayoutInflater.from(appContext).inflate(R.layout.toast_layout, null);
		TextView text = (TextView) layout.findViewById(R.id.toast_content);
		text.setText(message);
		
		toast.setGravity(Gravity.BOTTOM, 0, 100);
		if (toast != null) {
			toast.setView(layout);
			toast.show();
		}
    }
    
    /**
     * Same as the String overload, but the text comes from a string resource id.
     */
    public static void showToast(int nRes)
    {
    	View layout = LayoutInflater.from(appContext).inflate(R.layout.toast_layout, null);
		TextView text = (TextView) layout.findViewById(R.id.toast_content);
		text.setText(nRes);
		
		toast.setGravity(Gravity.BOTTOM, 0, 100);
		if (toast != null) {
			toast.setView(layout);
			toast.show();
		}
    }
    
    // 跳到打开用户页面
    public Intent getOpenCustDetailPageIntent(long cust_id) {

        String cust_id_str = new StringBuilder(String.valueOf(cust_id)).toString();
        Intent intent;
        if (cust_id_str.equals(ZongLiaoApplication.getCustId())) {
            intent = new Intent(ZongLiaoApplication.getAppContext(), MeDetailActivity.class);
        } else {
            intent = new Intent(ZongLiaoApplication.getAppContext(), UserDetailActivity.class);

            intent.putExtra("cust_id", new StringBuilder(String.valueOf(cust_id)).toString());
        }
        return intent;
    }
    
    // 用户信息储存
    public static void setAccessTokenInfo(AccessToken accessToken) {
        SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        if (accessToken != null) {
            editor.putString("access_token", accessToken.access_token);
            editor.putString("refresh_token", accessToken.refresh_token);
            editor.putString("openid", accessToken.openid);
            editor.putString("scope", accessToken.scope);
            editor.commit();
        }
    }
    
    /**
     * This and the next three getters return an empty string until setAccessTokenInfo has stored a
     * value.
     */
    public static String getWeixinAccessToken() {
        SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);
        return setting.getString("access_token", "");
    }
    
    public static String getWeixinRefreshToken() {
        SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);
        return setting.getString("refresh_token", "");
    }
    
    public static String getWeixinOpenId() {
        SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);
        return setting.getString("openid", "");
    }
    
    public static String getWeixinScope() {
        SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);
        return setting.getString("scope", "");
    }

	/**
	 * Reads true until setFirstTime has run once.
	 */
	public static boolean getFirstTime() {
		SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);
		return setting.getBoolean("firsttime", true);
	}

	public static void setFirstTime() {
		SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean("firsttime", false);
		editor.commit();
	}
	
	public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
	
	// 根据消息内容类型, 返回内容
    public static String GetMsgContentTypeName(String content_type) {
        String result = "";

        switch (Integer.valueOf(content_type)) {
            case 1:// 1文本
                result = appContext.getResources().getString(R.string.last_text_message);
                break;

            case 2:// 2图片
                result = appContext.getResources().getString(R.string.last_image_message);
                break;

            case 3:// 3表情图片
                result = appContext.getResources().getString(R.string.last_gif_message);
                break;

            case 4:// 4小视频消息
                result = appContext.getResources().getString(R.string.last_record_message);
                break;

            case 5:// 5语音消息
                result = appContext.getResources().getString(R.string.last_audio_message);
                break;

            case 6:// 6文件消息
                result = appContext.getResources().getString(R.string.last_file_message);
                break;

            case 16:// 16表情包消息
                result = appContext.getResources().getString(R.string.last_gif_exp_message);
                break;

            case 17:// 17位置消息
                result = appContext.getResources().getString(R.string.last_location_message);
                break;
                
            // Codes 31 to 34 use fixed text instead of string resources.
            case 31:// 通知
            	result = "[通知]";
            	break;
            	
            case 32:// 活动分享
            	result = "[活动分享]";
            	break;
            	
            case 33:// 红包
            	result = "[红包]";
            	break;
            	
            case 34:// 部落新活动
            	result = "[部落新活动]";
            	break;
        }
        
        return result;
    }
	
	/**
	 * Defaults to true, so before anything has been stored the user counts as logged out.
	 */
	public static boolean getIsLogoutConfig() {
		SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);
		return setting.getBoolean("is_logout", true);
	}

	public static void setIsLogoutConfig(boolean is_logout) {
		SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean("is_logout", is_logout);
		editor.commit();
	}
	
	// 版本更新
	public static void setHasNewVersion(boolean hasNewVersion) {
	    SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean("hasNewVersion", hasNewVersion);
        editor.commit();
	}
	
	public static boolean getNewVersion() {
        SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);
        return setting.getBoolean("hasNewVersion", false);
    }

	/**
	 * Order matters: the ids and token are committed first, because the new config, initDB and the
	 * push registration all read them back from preferences.
	 */
	public void setLoginInfo(String cust_id, String display_id, String token, String auth) {
        try {

            setCustId(cust_id);
            setDisplayId(display_id);
            setAccessToken(token);

            SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setting.edit();
            // A null token is not written again here, but setAccessToken above has already stored
            // it.
            if (token != null) {
                editor.putString("token", token);
            }

            editor.putString("cust_id", cust_id);
            editor.putString("display_id", display_id);
            editor.commit();

            config = new ZLConfiguration(cust_id);

            // Rebuilds the database for the new customer on the stored application instance.
            ZongLiaoApplication.getInstance().initDB();

            // When the push service is not bound, registration is skipped and nothing retries it
            // here.
            if (PushServiceConn.getInstance(appContext).pushService != null) {
                PushServiceConn.getInstance(appContext).pushService.regRecvMsgCallback(getCustId(), getDisplayId_2(),
                        getAccessToken(), auth);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
	
    /**
     * MODE_MULTI_PROCESS makes the file be reloaded when another process changed it, so the
     * ":push" process sees the customer id written by the main process.
     */
    public static String getCustId() {
        SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_MULTI_PROCESS);
        return setting.getString("cust_id", "");
    }
    
    public static void setCustId(String cust_id) {
        SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("cust_id", cust_id);
        editor.commit();
    }

	/**
	 * Returns an empty string until a display id has been stored.
	 */
	public static String getDisplayId_2() {
		SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);
		return setting.getString("display_id", "");
	}

	/**
	 * Stores its argument under "display_id".
	 */
	public static void setDisplayId(String cust_id) {
		SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("display_id", cust_id);
		editor.commit();
	}
	
	// token
	public static String getAccessToken() {
		SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);
		return setting.getString("token", "");
	}

	public static void setAccessToken(String token) {

		SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = setting.edit();

		editor.putString("token", token);
		editor.commit();
	}
	
	// user_name
	public static String getUserName() {
		SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);
		return setting.getString("user_name", "");
	}

	public static void setUserName(String user_name) {
		SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = setting.edit();

		editor.putString("user_name", user_name);
		editor.commit();
	}
	
	// LOGIN_AUTH
	public static String getAuth() {
		SharedPreferences setting = appContext.getSharedPreferences("account_config", Context.MODE_PRIVATE);
		return setting.getString("login_auth", "");
	}

	public static void setAuth(String login_auth) {
		SharedPreferences authSharedPreferences = appContext.getSharedPreferences("account_config",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = authSharedPreferences.edit();

		editor.putString("login_auth", login_auth);
		editor.commit();
	}
	
	// 数据库
    private void initDB() {
    	closeDbHelper();
    	getDbHelper();
    	
    	mTakeMsgManager.updateAllMsgSendFail();
    }
    
	@SuppressLint("NewApi")
	public static void initImageLoader(Context context) {
		// 获取图片缓存路径:
		File cacheDir = StorageUtils.getCacheDirectory(context);
		
        mLruMemoryCache = new LruMemoryCache(2 * 1024 * 1024);
        mLimitedAgeDiscCache = new UnlimitedDiscCache(cacheDir);
        
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).denyCacheImageMultipleSizesInMemory().threadPoolSize(3).taskExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        .taskExecutorForCachedImages(AsyncTask.THREAD_POOL_EXECUTOR)
                        .tasksProcessingOrder(QueueProcessingType.FIFO)
                        .memoryCache(mLruMemoryCache).memoryCacheSize(2 * 1024 * 1024).threadPriority(Thread.NORM_PRIORITY - 1)
                        .discCache(mLimitedAgeDiscCache)
                        // connectTimeout (20 s), readTimeout (120 s)超时时间
                        .imageDownloader(new BaseImageDownloader(context, 20 * 1000, 2 * 60 * 1000))
                        .discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
        ImageLoader.getInstance().init(config);
    }
	
	/**
	 * Drops the URL's image from both caches so the next load downloads it again.
	 */
	public static void clearImgCache(String url) {
		MemoryCacheUtil.removeFromCache(url, mLruMemoryCache);
		DiscCacheUtil.removeFromCache(url, mLimitedAgeDiscCache);
	}
	
	/**
	 * Returns the cached file's absolute path, or "" when the URL is not on disc.
	 */
	public static String getImgCachePath(String url) {
		File f = DiscCacheUtil.findInCache(url, mLimitedAgeDiscCache);
		if (f != null) return f.getAbsolutePath();
		else return "";
	}
	/**
	 * Returns null when the URL is not on disc.
	 */
	public static File getImgCacheFile(String url) {
		return DiscCacheUtil.findInCache(url, mLimitedAgeDiscCache);
	}
	
	// 获取部落基础信息
	public void getNewGroup(final String cust_id, final String chatId, final String from, final OnGetGroupTalk mGetGroupTalk) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
				GroupTalk groupTalk = groupTalkDbManager.getSingleCircle(Long.valueOf(chatId));
				// 获取群组信息:
				GetGroupMessageDetail item = new GetGroupMessageDetail(chatId, from);
	
				// Request type 0 is used on every request here; the output and body are read right
				// after Start returns.
				HttpText httpText = new HttpText(item).SetRequestType(0);
				httpText.Start();
				
				GetGroupMessageDetail.GetGroupMessageDetailResult result = item.getOutput();
	
				String html = item.GetResponseBody();
				if(!TextUtils.isEmpty(html)){
					if (result != null && result.code == 2000) {
						GroupPartManager groupPartManager = new GroupPartManager();
	
						groupTalk.group_id = Long.valueOf(result.chat_id);
						groupTalk.has_count = result.cust_total_count;
						groupTalk.name = result.name;
						groupTalk.is_admin = 0;
						// Marks the current user as admin when the id strings match, e.g. "100"
						// and creator 100.
						if (cust_id.equals(String.valueOf(result.creator_cust_id))) {
							groupTalk.is_admin = 1; // 是群主
						}
						// Every group fetched here is stored as type 2.
						groupTalk.type = 2; // 群聊
						groupTalk.org_id = result.org_id;
						groupTalk.org_type_id = result.org_type_id;
						groupTalk.json = result.json;
						groupTalk.join_status = result.join_status;
						groupTalk.max_count = result.max_count;
						groupTalk.last_update_id = result.last_update_id;
						groupTalkDbManager.insertFor(groupTalk);
	
						// 更新每个人员信息:
						if (result.participants != null) {
							for (GroupTalkParticipant p : result.participants) {
								p.group_id = Long.valueOf(result.chat_id);
	
								// The creator gets role "1" and everyone else "0", whatever the
								// stored role was.
								if (p.cust_id == result.creator_cust_id) {
									p.role = "1";
								} else {
									p.role = "0";
								}
								groupPartManager.insertFor(p);
							}
							
							// Removals and the success broadcast only happen inside this branch,
							// so a result without participants updates the group row alone.
							for (Long deleted_cust_id : result.deleteCustIdArr) {
								groupPartManager.deleteParticipant(result.chat_id, String.valueOf(deleted_cust_id.longValue()));
							}
	
							Intent intent = new Intent("com.dalmerex.zongliao.activity.talk.action");
							intent.putExtra("status", "success");
							intent.putExtra("from", result._from);
							intent.putExtra("chat_id", Integer.valueOf(result.chat_id));
							intent.putExtra("name", result.name);
							ZongLiaoApplication.getAppContext().sendBroadcast(intent);
						}
						
						if (mGetGroupTalk != null) {
							mGetGroupTalk.onSucceeful("success", result);
						}
					} else {
						if (mGetGroupTalk != null) {
							mGetGroupTalk.onFailed("fail", from);
						}
					}
				}else{
					Intent intent = new Intent("com.dalmerex.zongliao.activity.talk.action");
					intent.putExtra("status", "fail");
					intent.putExtra("from", from);
					ZongLiaoApplication.getAppContext().sendBroadcast(intent);
					if (mGetGroupTalk != null) {
						mGetGroupTalk.onFailed("fail", from);
					}
				}
			}
		}).start();
	}
	
	// 获取好友列表
	public static void getAllClassmate(final OnGetAllClassmate onGetAllClassmate) {
	    config.setFriendLastUpdateId(0L);
	    GetFriends item = new GetFriends(config.getFriendLastUpdateId());
	    
	    HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
                new OnHttpRequestTextListener() {
                    @Override
                    public void OnProgress(long total_bytes, long downloaded_bytes) {
                    }

                    @Override
                    public void OnFail(boolean isCache, String reason) {
                        
                    }

                    @Override
                    public void OnSuccess(HttpInvokeItem invokeItem, boolean isCache, String cacheFilePath) {
                        GetFriends.getAllFriendResult result = ((GetFriends)invokeItem).getOutput();
                        // Only code 2000 reaches the callback; network failures and other codes
                        // end silently.
                        if(result!=null && result.code == 2000)
                        {
                            onGetAllClassmate.onSucceeful(result);
                        }
                    }
                });
	}

	/**
	 * Asks the server for version info and calls back with the force-update flag and version only
	 * on code 2000; failures are silent.
	 */
	public void getNewVersion(final OnGetNewVersion mVersion) {
		VersionUpdateInvokeItem item = new VersionUpdateInvokeItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {

					}

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean isCache, String cacheFilePath) {
						VersionUpdateInvokeItem.VersionupdateResult result = ((VersionUpdateInvokeItem) invokeItem).getOutput();
						if (result != null && result.code == 2000) {
							mVersion.onSucceeful(result.is_force_update, result.version);
						}
					}
				});
	}

	/**
	 * 更新本地版本apk
	 * 
	 * @param downloadUrl
	 */
	public void UpdateApk(final String downloadUrl) {
		final String newApk = config.root_path + apkName;
		File file = new File(newApk);
		if (file.exists()) {
			file.delete();
		}

		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpStreamAsyncTask(downloadUrl).SetRequestType(0).SetSavePath(newApk)
						.SetShowProgress(false), new OnHttpRequestTextListener() {

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						Toast.makeText(getAppContext(), getResources().getString(R.string.download_updateapk_failure),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean isCache, String response) {
						// The success value is the saved file path; an archive that fails the
						// signature check is deleted and never installed.
						if (!isSignedAsThisApp(response)) {
							new File(response).delete();
							Toast.makeText(getAppContext(), getResources().getString(R.string.download_updateapk_failure),
									Toast.LENGTH_SHORT).show();
							return;
						}
						install(getAppContext(), response);
					}
				});

		Toast.makeText(getAppContext(), getResources().getString(R.string.download_new_version), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns true only when the archive has this app's package name and a signature set equal to
	 * the installed one. The sets ignore order: {A} and {A} match, {A,B} and {A} do not. A null
	 * path, an unreadable archive or no signatures all give false.
	 */
	private boolean isSignedAsThisApp(String apkPath) {
		if (apkPath == null) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts the package installer only for an existing, non-empty regular file and returns
	 * whether it did. NEW_TASK is needed because the context may not be an Activity.
	 */
	public static boolean install(Context context, String filePath) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		boolean success = false;
		File file = new File(filePath);
		if (file != null && file.length() > 0 && file.exists() && file.isFile()) {
			i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			success = true;
		}

		return success;
	}
	
	// device_no
	public void regDeviceNo() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                RegOrCancelDeviceNoInvokeItem item = new RegOrCancelDeviceNoInvokeItem(false);

                HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
                        new OnHttpRequestTextListener() {

                            @Override
                            public void OnSuccess(HttpInvokeItem item, boolean from_cache, String response) {

                            }

                            @Override
                            public void OnProgress(long total_size, long sended_size) {

                            }

                            @Override
                            public void OnFail(boolean from_cache, String reason) {

                            }
                        });
            }
        }).start();
	}
	
	/**
	 * Set to true in the constructor and not read in this class.
	 */
	public boolean m_bKeyRight;
	public ArrayList<Activity> activityList;//退出所有Activity 
	
	/**
	 * Compares by identity, so each activity is added at most once.
	 */
	public void addActivity(Activity act){
		int size = activityList.size();
		for(int i=0;i<size;i++) 
			if(activityList.get(i) == act)
				return;
		activityList.add(act);
	}
	
	/**
	 * Removes the first entry identical to act and stops.
	 */
	public void removeActivity(Activity act){
		int size = activityList.size();
		for(int i=0;i<size;i++) 
			if(activityList.get(i) == act){
				activityList.remove(i);
				break;
			}
	}

	/**
	 * The size is taken before the loop; every non-null activity is finished, then the list is
	 * emptied.
	 */
	public void ClearAllActivity(){
		int size = activityList.size();
		for(int i=0;i<size;i++) {
			if(activityList.get(i)!=null)
				activityList.get(i).finish();
		}
		activityList.clear();
	}
	
	// 进入不同界面所携带的不同数据
	public static enum  PAGE {
		PAGE_NULL,
		PAGE_TALK,
		PAGE_TALK_DETAIL
	};
}
