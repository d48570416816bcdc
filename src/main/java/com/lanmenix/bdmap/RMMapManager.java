/*
 * Singleton entry point that initialises the map SDK, opens RMMapView with optional marker, list,
 * action and title extras, and relays location fixes as RMLocation objects to one registered
 * callback. init must run first, since every showBDMap starts the activity from the stored context
 * rather than from the packageContext argument. startLocation and stopLocation pair one private
 * listener with RMLocationManager; unInit clears all listeners and stops the client.
 */
package com.lanmenix.bdmap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;

import java.io.Serializable;
import java.util.List;

/**
 * 地图管理类
 */
public class RMMapManager {
	private Context mContext = null;
	
	private MyLocationListenner myListener;
	
	private IRMLocationCallBack mIRMLocationCallBack;
	
    private static class SingleToneHolder {
    	private final static RMMapManager INSTANCE = new RMMapManager();
    }
     
    private RMMapManager() {
    }
    
    public static RMMapManager getInstance() {
        return SingleToneHolder.INSTANCE;
    }

    public void init(Context context){
		// The stored context launches every map activity, so an application context is expected
		// here.
		mContext = context;
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(context);
    }
    
    public void unInit(){
        RMLocationManager.getInstance().removeAllListener();
        RMLocationManager.getInstance().stop();
        myListener = null;
    }
    
    /**
     * 展示自己
     */
    public void showBDMap(Context packageContext){
        // Starts RMMapView in a new task with a main/launcher intent; the NEW_TASK flag is what
        // allows starting an activity from a non-activity context.
        Intent intent = new Intent(Intent.ACTION_MAIN);  
        intent.addCategory(Intent.CATEGORY_LAUNCHER);  
  
        ComponentName cn = new ComponentName(mContext, RMMapView.class);  
        intent.setComponent(cn);   
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
    
    /**
     * 展示位置集合
     * @param obj 指定要标记的经纬度位置等信息
     * @param action 用于Activity返回结果用的
     */
    public void showBDMap(Context packageContext,List<RMMarker> obj,String action,String title){
        Intent intent = new Intent(Intent.ACTION_MAIN);  
        intent.addCategory(Intent.CATEGORY_LAUNCHER);  
  
        ComponentName cn = new ComponentName(mContext, RMMapView.class);  
        intent.setComponent(cn);   
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(obj != null)
        	intent.putExtra(RMBaseMapView.STR_MARKER_LIST, (Serializable)obj);
        if(action != null)
        	intent.setAction(action);
        if(title != null)
        	intent.putExtra(RMBaseMapView.STR_TITLE, title);
        mContext.startActivity(intent);
    }
    
    /**
     * 展示一个点
     * @param marker 指定要标记的经纬度位置等信息
     * @param action 用于Activity返回结果用的
     */
    public void showBDMap(Context packageContext,RMMarker marker,String action,String title){
        Intent intent = new Intent(Intent.ACTION_MAIN);  
        intent.addCategory(Intent.CATEGORY_LAUNCHER);  
  
        ComponentName cn = new ComponentName(mContext, RMMapView.class);  
        intent.setComponent(cn);   
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(marker != null)
        	intent.putExtra(RMBaseMapView.STR_MARKER, marker);
        if(action != null)
        	intent.setAction(action);
        if(title != null)
        	intent.putExtra(RMBaseMapView.STR_TITLE, title);
        mContext.startActivity(intent);
    }
    
    /**
     * 展示一个点
     * @param marker 指定要标记的经纬度位置等信息
     */
    public void showBDMap(Context packageContext,RMMarker marker,String title){
    	showBDMap(packageContext, marker, null, title);
    }
    
    /**
     * 开启定位
     */
    public void startLocation(){
    	// A second call while running does nothing; the listener is created, registered and
    	// started only once.
    	if(myListener == null){
	        //定位初始化
	        RMLocationManager.getInstance().init(mContext);
	        myListener = new MyLocationListenner();
	        RMLocationManager.getInstance().addListener(myListener);
	        RMLocationManager.getInstance().start();
    	}
    }
    
    /**
     * 关闭定位
     */
    public void stopLocation(){
    	if(myListener != null){
    		// Removing the last listener also stops the location client.
    		RMLocationManager.getInstance().removeListener(myListener);
    		myListener = null;
    	}
    }
    
    private class MyLocationListenner implements RMLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
        	// Copies latitude, longitude and address into an RMLocation; the fix is dropped when
        	// no callback is registered.
        	RMLocation loc = new RMLocation();
        	loc.setLatitude(location.getLatitude());
        	loc.setLongitude(location.getLongitude());
        	loc.setAddress(location.getAddrStr());
        	if(mIRMLocationCallBack != null){
        		mIRMLocationCallBack.onReceiveLocation(loc);
        	}
        }
    }
    
	public void registLocatioCallBack(IRMLocationCallBack callback){
		// Only one callback is kept; a new registration replaces the previous one.
		mIRMLocationCallBack = callback;
    }
	
	public interface IRMLocationCallBack {
		public void onReceiveLocation(RMLocation location);
	}
}
