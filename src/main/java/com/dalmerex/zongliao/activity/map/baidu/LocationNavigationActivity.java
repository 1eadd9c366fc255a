/*
 * Shows a target position passed in the Intent on a Baidu map, together with the device's own
 * position. onCreate reads the target from the "mineLng"/"mineLat" extras, converts it with
 * BMapUtil.gaodeToBaidu, and asks the shared location utility for the device's fix. When that fix
 * arrives, it is drawn as the my-location point, and a message to myHandler starts a reverse
 * geocode of the target. The first geocode result adds the marker, shows the address and pans the
 * map to the target. is_exit and isFinishing() keep a late fix from touching a closing screen.
 */
package com.dalmerex.zongliao.activity.map.baidu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.callback.IGetLocationListener;
import com.dalmerex.zongliao.utilities.BMapUtil;

/**
 * 查看位置
 */
public class LocationNavigationActivity extends Activity implements OnGetGeoCoderResultListener {
	
	MapView mMapView;
	BaiduMap mBaiduMap;
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	BitmapDescriptor mCurrentMarker;
	private TextView showAddr;
	/**
	 * Both stay 0 when either extra is missing or empty, and the later search and pan then use
	 * 0,0.
	 */
	private double endLatitude = 0;
	private double endLongitude = 0;
	
	GeoCoder mSearch = null;
	
	/**
	 * Only the first reverse-geocode result adds a marker and moves the map, so later fixes do not
	 * stack markers.
	 */
	boolean isFirstLoc = true; // 是否首次定位
	/** 是不是退出 */
	boolean is_exit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView because the inflated layout holds the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_location_navigation);
		
		showAddr = (TextView) findViewById(R.id.map_bubbleText);
		TextView title = (TextView) findViewById(R.id.title_textview);
		title.setText(getResources().getString(R.string.look_location));
		
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this); // 搜索监听事件
		
		if(!TextUtils.isEmpty(getIntent().getStringExtra("mineLng")) 
				&& !TextUtils.isEmpty(getIntent().getStringExtra("mineLat"))){
			// Double.parseDouble throws NumberFormatException on a non-numeric extra, and nothing
			// here catches it.
			endLongitude = Double.parseDouble(getIntent().getStringExtra("mineLng"));
			endLatitude = Double.parseDouble(getIntent().getStringExtra("mineLat"));
			// Returns {latitude, longitude}; the converted pair replaces the parsed values used by
			// every later search and pan.
			double end[] = BMapUtil.gaodeToBaidu(endLatitude, endLongitude);
			endLatitude = end[0];
			endLongitude = end[1];
		}
		
		mMapView = (MapView) findViewById(R.id.get_now_addresss_map_view);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		
		float zoomLevel = 16.0f;//默认地图缩放比例值
		MapStatusUpdate u2 = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(u2);
		
		getLocation();
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
	}
	
	/**
	 * 获取当前位置  拿到定位信息后主动去获取对当前的定位信息
	 */
	private void getLocation(){
		ZongLiaoApplication.getInstance().GetBaiduLoacationUtil().getLoaction(new IGetLocationListener() {
			@Override
			public void onSuccess(BDLocation location) {
				
				// The location utility is a shared singleton and can answer after back() or
				// finish(); map work is skipped then.
				if(is_exit || isFinishing())
					return;
				
				// 构造定位数据
				MyLocationData locData = new MyLocationData.Builder()
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				// 设置定位数据
				mBaiduMap.setMyLocationData(locData);
				
				/**
				 * 进行地址的搜索
				 */
				Message msg = myHandler.obtainMessage();
				// The search is posted through myHandler rather than called inline, so it runs on
				// the looper of the thread that built the Activity.
				msg.what = 0;
				myHandler.sendMessage(msg);
				
			}

			// A failed fix is ignored, so the target is not geocoded and no marker or address
			// appears.
			@Override
			public void onFail() {
			}
		});
	}
	
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				SearchButtonProcess();
			}
		}
		
	};
	

	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		if (mBaiduMap != null)
			mBaiduMap.setMyLocationEnabled(false);
		// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		if(mMapView != null){
			mMapView.onDestroy();
			// The field is cleared after destroy so nothing here keeps the destroyed view.
			mMapView = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		back();
		super.onBackPressed();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}
	/**
	 * 搜索地址的信息  加载数据进行代码转换成地址信息
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed or empty search leaves isFirstLoc true, so a later result can still add the
		// marker.
		if (result == null || result.getLocation() == null)
			return;
		if (isFirstLoc) {
			mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_point_navigation)));
			
			if(!TextUtils.isEmpty(result.getAddress()))
				showAddr.setText(result.getAddress());
			
			isFirstLoc = false;
			// Pans to the stored target, the same point that SearchButtonProcess searched.
			LatLng ll = new LatLng(endLatitude, endLongitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
	}

	/**
	 * 对目标经纬度进行反地理编码
	 */
	public void SearchButtonProcess() {
		LatLng ptCenter = new LatLng(endLatitude, endLongitude);
		// Geo搜索查询参数
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
	}
	
	
	private void back(){
		// Set before finish() so that a location callback arriving later returns early.
		is_exit = true;
		finish();
	}

}
