/*
 * Process-wide singleton, created lazily through the holder class, that owns one RMLocationClient
 * and forwards start, stop and listener calls to it.
 */
package com.lanmenix.bdmap;

import android.content.Context;

/**
 * 定位管理类
 */
public final class RMLocationManager {
	private Context mContext = null;
	private byte[] lock = new byte[0];
	private RMLocationClient mRMLocationClient;
    private static class SingleToneHolder {
    	private final static RMLocationManager INSTANCE = new RMLocationManager();
    }
     
    private RMLocationManager() {
    }
    
    public static RMLocationManager getInstance() {
        return SingleToneHolder.INSTANCE;
    }

    public void init(Context context){
		synchronized(lock){
			// Only the first init creates the client; later calls keep the first context. Until
			// init runs, every other method does nothing.
			if(mRMLocationClient == null){
				mContext = context;
				mRMLocationClient = new RMLocationClient(context);
			}
		}
    }
    
    public void start(){
    	synchronized(lock){
    		if(mRMLocationClient != null)
    			mRMLocationClient.start(5000);
    	}
    }
    
    public void stop(){
    	synchronized(lock){
    		if(mRMLocationClient != null)
    			mRMLocationClient.stop();
    	}
    }
    
    public void addListener(RMLocationListener listener){
    	if(mRMLocationClient != null)
    		mRMLocationClient.addListener(listener);
    }
    
    public void removeListener(RMLocationListener listener){
    	if(mRMLocationClient != null)
    		mRMLocationClient.removeListener(listener);
    }
    
    public void removeAllListener(){
    	if(mRMLocationClient != null)
    		mRMLocationClient.removeAllListener();
    }
}
