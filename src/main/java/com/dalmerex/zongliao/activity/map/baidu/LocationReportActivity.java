/*
 * Finds the device location once, centres a map on it, and turns the point into an address with a
 * reverse geocode. The location callback stores the coordinates, moves the map and starts the
 * geocode. The geocode result then shows the address and enables Send, and Send converts the
 * coordinates and returns them with the address. Send stays disabled until both asynchronous steps
 * have finished. The MapView's lifecycle is driven from this activity's own callbacks.
 */
package com.dalmerex.zongliao.activity.map.baidu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.callback.IGetLocationListener;
import com.dalmerex.zongliao.utilities.BMapUtil;
import com.dalmerex.zongliao.widget.TitleBar;

/**
 * 发送位置：定位到当前位置，在地图上显示并查出地址，点“发送”后返回
 * double locationlat / locationlng（高德坐标，与 LocationNavigationActivity 读 mineLat/mineLng 时的换算一致）
 * 和 String addr。
 */
public class LocationReportActivity extends Activity implements OnGetGeoCoderResultListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private GeoCoder mSearch;
	private TextView addrText;
	private Button sendButton;

	/** 百度坐标 */
	private double latitude;
	private double longitude;
	private String address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MapView 创建前先初始化地图 SDK
		SDKInitializer.initialize(getApplicationContext());

		sendButton = new Button(this);
		sendButton.setId(android.R.id.button1);
		sendButton.setText("发送");
		// Disabled until the reverse geocode answers, so send never returns the zero coordinates
		// the fields start with.
		sendButton.setEnabled(false);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
		LinearLayout root = TitleBar.newScreen(this, "位置", new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		}, sendButton);
		mMapView = new MapView(this);
		addrText = new TextView(this);
		addrText.setId(android.R.id.text1);
		addrText.setText("正在定位...");
		// Height 0 with weight 1 gives the map the space left after the title bar and the address
		// line.
		root.addView(mMapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(addrText);
		setContentView(root);

		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// Zoom 16 is set before any fix arrives. The later newLatLng move only recentres the map
		// and keeps this zoom.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		getLocation();
	}

	private void getLocation() {
		// The callback can arrive after the user has left. The isFinishing checks stop it from
		// touching a closing screen.
		ZongLiaoApplication.getInstance().GetBaiduLoacationUtil().getLoaction(new IGetLocationListener() {
			@Override
			public void onSuccess(BDLocation location) {
				if (isFinishing())
					return;
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				mBaiduMap.setMyLocationData(new MyLocationData.Builder().latitude(latitude).longitude(longitude).build());
				LatLng ll = new LatLng(latitude, longitude);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
				// The address lookup starts only after a fix. Its answer comes to
				// onGetReverseGeoCodeResult because this activity is the registered listener.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			}

			@Override
			public void onFail() {
				if (isFinishing())
					return;
				// After a failure, Send stays disabled, so no location can be returned.
				addrText.setText("定位失败");
			}
		});
	}

	/**
	 * Left empty because only reverse lookups are started here.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (isFinishing())
			return;
		// A null address keeps the previous value, which starts as "". Send is still enabled in
		// that case.
		if (result.getAddress() != null)
			address = result.getAddress();
		addrText.setText(address);
		sendButton.setEnabled(true);
	}

	private void send() {
		// The map and the fix use the coordinates as received. The caller gets the pair converted
		// by BMapUtil.baiduToGaode, with index 0 put out as latitude and index 1 as longitude.
		double[] gaode = BMapUtil.baiduToGaode(latitude, longitude);
		Intent data = new Intent();
		data.putExtra("locationlat", gaode[0]);
		data.putExtra("locationlng", gaode[1]);
		data.putExtra("addr", address);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onResume() {
		// The MapView must be passed the activity's resume and pause calls by hand.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The location layer is turned off before the view is destroyed. The geocoder is released
		// separately because it is not tied to the view.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mSearch.destroy();
		super.onDestroy();
	}
}
