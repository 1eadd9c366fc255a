/*
 * Wraps one Baidu LocationClient so callers can ask for the device's position and get it back
 * through an IGetLocationListener. A request stores the listener and a coordinate flag, then
 * starts the client or asks it for a new fix. The SDK then calls MyLocationListenner, which
 * filters the result and posts a message to handler, and handler either calls the listener or
 * retries. The listener, the flag and the retry counter belong to the single instance, so the
 * latest request decides who is told and in which coordinates.
 */
package com.dalmerex.zongliao.activity.map.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalmerex.zongliao.callback.IGetLocationListener;
import com.dalmerex.zongliao.utilities.BMapUtil;

/**
 * 定位的工具类
 */
public class BaiduLoacationUtil {
	
	/** 全局对象*/
	private static volatile BaiduLoacationUtil instance = null;

	/** 定位sdk对象*/
	LocationClient mLocClient;
	/** 定位sdk 监听器*/
	private MyLocationListenner myListener = new MyLocationListenner();
	
	/**
	 * Replaced on every request, so only the most recent caller receives the result.
	 */
	private IGetLocationListener getLocationListener;
	
	
	/** 重试的次数 百度定位比较敏感 定位错误的时候重试 */
	private int try_count = 3;
	
	/** 判断是不是 需要google地图定位*/
	private boolean isGoogleLoc = false;
	
	
	/**
	 * 初始化
	 */
	private BaiduLoacationUtil(Context context){
		mLocClient = new LocationClient(context);//定位sdk对象
		LocationClientOption option = new LocationClientOption();  //定位sdk对象据
		option.setOpenGps(true);// 是否打开gps进行定位  
		option.setCoorType("bd09ll");//设置坐标系 同服务器端支持的坐标系保持一致 
		// 1000*60*5 = 300000 ms, so a started client also produces a fix every five minutes,
		// besides the ones it is asked for.
		option.setScanSpan(1000*60*5);//设置发起定位请求的间隔 需要进行连续定位时使用 但最小大于1000
		option.setAddrType("all");//需要地址时使用
		option.setIsNeedAddress(true);//定位 是否请求 返回地址信息
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式 高精度 
		mLocClient.registerLocationListener(myListener); // 注册定位监听
		mLocClient.setLocOption(option);
	}
	
	/**
	 * 获取对象
	 * @param context
	 * @return
	 */
	public static BaiduLoacationUtil getInstance(Context context){
		// Double-checked locking; the volatile field makes the instance built inside the lock
		// visible to other threads. Only the first call's context is used, and later contexts are
		// ignored.
		if(instance == null){
			synchronized (BaiduLoacationUtil.class) {
				if(instance == null){
					instance = new BaiduLoacationUtil(context);
				}
			}
		}
		return instance;
	}

	
	/****
	 * 
	 * 
	 * @param getLocationListener
	 */
	public void getLoaction(IGetLocationListener getLocationListener){
		
		isGoogleLoc = false;
		
		this.getLocationListener = getLocationListener;
		
		getLoaction();
	}
	
	/**
	 * 需要把 类型 转为google 经纬度的
	 * 
	 * @param getLocationListener
	 */
	public void getGoogleLoaction(IGetLocationListener getLocationListener){
		
		isGoogleLoc = true;
		
		this.getLocationListener = getLocationListener;
		
		getLoaction();
	}
	
	/**
	 * 发起定位
	 */
	private void getLoaction(){
		// On the first request start() produces a fix through the registered listener; once the
		// client is running, requestLocation() asks for another.
		if(!mLocClient.isStarted())
			mLocClient.start();
		else {
			// 如果定位 没有开启过  就start 如果开启了 直接 requestLocation 发起定位
			mLocClient.requestLocation();
		}
	}
	
	/**
	 * 处理定位结果的
	 */
	Handler handler = new Handler() {
		// Codes: 0 delivers the location, 2 reports failure and 3 asks again. A Handler built with
		// no looper argument runs on the looper of the thread that created this instance, so
		// listener callbacks arrive on that thread.
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				if(getLocationListener != null){
					getLocationListener.onSuccess((BDLocation)msg.obj);
				}
			}else if(msg.what == 2){
				if(getLocationListener != null){
					getLocationListener.onFail();
				}
			}else if(msg.what == 3){ //重试
				getLoaction();
			}
		};
	};
	
	
	/**
	 * 定位sdk的 监听
	 *
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			if (location == null){
				handler.sendEmptyMessage(2);
				return;
			}
			if(location.getLocType() == 63){
				//如果失败 重试
				try_count -- ;
				if(try_count > 0)
					handler.sendEmptyMessage(3);
				else
					handler.sendEmptyMessage(2);
				return;
			}
			
			double lLatitude = location.getLatitude();
			double lLongitude = location.getLongitude();
			// A latitude or longitude of exactly 0 counts as no fix.
			if(lLatitude == 0 || lLongitude == 0){
				handler.sendEmptyMessage(2);
				return;
			}
				
			if (isGoogleLoc) {
				// Index 0 of the converted pair is latitude and index 1 is longitude; both are
				// written back into the same BDLocation that is passed on.
				double[] lat_lng = BMapUtil.baiduToGaode(lLatitude, lLongitude);
				lLatitude = lat_lng[0];
				lLongitude = lat_lng[1];
				
				location.setLatitude(lLatitude);
				location.setLongitude(lLongitude);
			}
			
			Message msg = new Message();
			msg.what = 0;
			msg.obj = location;
			handler.sendMessage(msg);
			
		}
		
	}
	

}
