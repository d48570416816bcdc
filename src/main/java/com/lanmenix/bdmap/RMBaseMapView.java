/*
 * Abstract map activity that fixes the setup order and map lifecycle for subclasses, which supply
 * the layout, view setup, visibility and data. onCreate sets the content view, binds the shared
 * map, location button and title views, then calls the subclass hooks in a fixed order. onResume,
 * onPause and onDestroy forward to the MapView until uninit has nulled it. openLocation registers
 * one private listener with the shared location manager; each fix updates the my-location layer,
 * and the first fix after every openLocation recentres the map and calls firstLocation. uninit
 * detaches that listener and tears down the map.
 */
package com.lanmenix.bdmap;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

public abstract class RMBaseMapView extends Activity {
	
    /**
     * Set in _initLayout and nulled by uninit; the null checks in the lifecycle methods and in the
     * listener rely on that.
     */
    protected MapView mMapView = null;
    protected BaiduMap mBaiduMap = null;

    protected Button requestLocButton;

    /**
     * True until the first fix after openLocation is handled; each openLocation call resets it.
     */
    private boolean isFirstLoc = true;
    
    private MyLocationListenner myListener;
    
    private BitmapDescriptor mCurrentMarker;
    
    protected TextView textTitle;
    
    /**
     * Intent extra keys shared between RMMapManager, which writes them, and RMMapView, which reads
     * them.
     */
    public static final String STR_MARKER = "marker";
    public static final String STR_MARKER_LIST = "markerlist";
    public static final String STR_ACTION = "action";
    public static final String STR_TITLE = "title";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化操作，设置加载布局，定义控件
        setContentView();
        // Must follow setContentView, since it looks up bmapView, btloc and txt_title in the
        // subclass layout, and must precede initLayout, which may use textTitle or mBaiduMap.
        _initLayout();
        initLayout();
        
        setViewVisable();
        
        initData();
    }
    
    @Override
	protected void onDestroy() {
    	// Runs before super.onDestroy so the listener is removed and the map released while the
    	// activity is still alive.
    	uninit();
		super.onDestroy();
	}

	protected abstract void setContentView();

	protected abstract void initLayout();
	
	protected abstract void setViewVisable();
	
	protected abstract void initData();
	
    @Override
    protected void onResume() {
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
    	if(mMapView != null)
    		mMapView.onResume();
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
    	if(mMapView != null)
    		mMapView.onPause();
        super.onPause();
    }
	
    /**
     * 基本初始化
     */
    private void _initLayout() {
        mMapView = (MapView)findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        
        requestLocButton = (Button) findViewById(R.id.btloc);
        textTitle = (TextView) findViewById(R.id.txt_title);
        //改变默认地图到15级放大
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.setMapStatus(msu);
    }
    
	/**
	 * 启动定位
	 */
	protected void openLocation(){
		// Resetting here makes the next fix after each call recentre the map and call
		// firstLocation again.
		isFirstLoc = true;
    	// 开启定位图层 
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker));
        mBaiduMap.setMyLocationEnabled(true);
        //定位初始化
        RMLocationManager.getInstance().init(getApplicationContext());
        // The listener is added only once per activity; repeated calls just call start again,
        // which RMLocationClient ignores while its client is already running.
        if(myListener == null){
            myListener = new MyLocationListenner();
            RMLocationManager.getInstance().addListener(myListener);
        }
        RMLocationManager.getInstance().start();
	}
	
	protected abstract void firstLocation();
	
	/**
	 * 设置marker点击监听器
	 */
	protected void setOnMarkerClickListener(BaiduMap.OnMarkerClickListener listener){
		mBaiduMap.setOnMarkerClickListener(listener);
	}
	
	/**
	 * 添加Marker
	 */
	protected Marker addMarker(LatLng ll,BitmapDescriptor icon){
		// Returns null without touching the map when no icon is given; otherwise the marker is
		// drawn at z-index 9 and can be dragged.
		if(icon == null)
			return null;
		// 构建MarkerOption，用于在地图上添加Marker 
		OverlayOptions ooA = new MarkerOptions().position(ll).icon(icon).zIndex(9).draggable(true);
		// 在地图上添加Marker，并显示
		return (Marker) mBaiduMap.addOverlay(ooA);
	}
	
	/**
	 * 移动指定地图的点到屏幕中心
	 * @param ll  要移动到地图中心点
	 * @param icon mark图标
	 */
	protected void animateToSelf(LatLng ll,BitmapDescriptor icon){
    	// Also swaps the my-location icon for the given one before animating the camera to ll.
    	mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, icon));
    	MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
    	mBaiduMap.animateMapStatus(u);
	}
	
	protected void uninit(){
		
		// Removing the last listener makes RMLocationClient stop location updates; nulling
		// myListener lets a later openLocation register a fresh one.
		if(myListener != null){
			// 退出时销毁定位
	        RMLocationManager.getInstance().removeListener(myListener);
	        myListener = null;
		}
        // 关闭定位图层
        if(mBaiduMap != null){
	        mBaiduMap.setMyLocationEnabled(false);
	        mBaiduMap.clear();
	        mBaiduMap = null;
        }
        // 销毁地图
        if(mMapView != null){
	        mMapView.onDestroy();
	        mMapView = null;
        }
	}
	
    /**
     * 定位SDK监听函数
     */
    private class MyLocationListenner implements RMLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // Every fix, not only the first, refreshes the my-location layer with the fix radius
            // as accuracy; only the camera move and callback below are limited to the first.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
                
                firstLocation();
            }
        }
    }
    
}
