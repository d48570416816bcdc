/*
 * Wraps the location SDK client and fans each fix out to a list of listeners. start creates the
 * SDK client on demand and configures it with GPS, gcj02 coordinates, address lookup and the given
 * scan span. stop ends it and drops the instance, so the next start builds a new one. Removing the
 * last listener stops updates, but clearing all listeners does not.
 */
package com.lanmenix.bdmap;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位客户端
 */
public final class RMLocationClient {
	private Context mContext = null;
	private LocationClient mLocClient = null;
	
	private boolean mIsRequest = false;
    private MyLocationListenner myListener = new MyLocationListenner();
    
    private List<RMLocationListener> mListeners = new ArrayList<RMLocationListener>();
    
    protected RMLocationClient(Context context){
    	mContext = context;
    }
    
    public void addListener(RMLocationListener listener){
    	// Duplicates are ignored, so a listener receives each fix once.
    	if(!mListeners.contains(listener))
    		mListeners.add(listener);
    }
    
    public void removeListener(RMLocationListener listener){
    	mListeners.remove(listener);
    	// 关闭定位
    	if(mListeners.isEmpty()){
    		stop();
    	}
    }
    
    public void removeAllListener(){
    	mListeners.clear();
    }
    
	protected void start(int ScanSpan) {
        if (mLocClient == null) {
        	mLocClient = new LocationClient(mContext);
        }
		// Only a client that is not running gets the dispatcher and options; a repeated start
		// while running changes nothing, including the scan span.
		if(!mLocClient.isStarted()){
			mIsRequest = true;
			// 定位SDK监听函数 
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("gcj02"); // 设置坐标类型
            option.setScanSpan(ScanSpan);
			option.setIsNeedAddress(true);
	        mLocClient.setLocOption(option);
	        mLocClient.start();
	        Log.i("jumpBDLoc", "initLocation Over");
		}
	}

	protected void stop() {
		mIsRequest = false;
		if (mLocClient != null) {
			mLocClient.stop();
            mLocClient = null;
            Log.i("jumpBDLoc", "stopLocation Over");
        }
	}

	/**
	 * 定位SDK监听函数
	 */
	private class MyLocationListenner implements RMLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// The size is read once, so listeners added during dispatch are not called for
				// this fix; null entries are skipped and null fixes dropped.
				int size = mListeners.size();	
				if(size > 0){
					for (int i = 0; i < size; i++) {
						RMLocationListener _listener = mListeners.get(i);
						if(_listener != null)
							_listener.onReceiveLocation(location);
					}
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}
}
