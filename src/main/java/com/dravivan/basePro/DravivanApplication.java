/*
 * Process-wide setup that runs when the app starts. onCreate configures logging and copies server,
 * version and action settings from string resources into Resource. It then prepares the main
 * handler, file directories and HTTP helper, picks crash handling by debug mode, starts MgrService
 * and the map manager, and finally configures ImageLoader. The static instance is set partway
 * through onCreate, so getInstance returns null to anything that asks before that assignment.
 * releaseResource undoes the setup: it clears the image caches, stops the service and map manager,
 * then kills its own process.
 */
package com.dravivan.basePro;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;

import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.util.HandlerUtil;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.lanmenix.bdmap.RMMapManager;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DravivanApplication extends Application {
  private String mCellPhone;
  
  static DravivanApplication instance;
  
  private static final boolean DEBUG = true;
  private static final boolean RELEASE = false;
  
  private static final String TAG = DravivanApplication.class.getSimpleName();
  @Override
  public void onCreate() {
    super.onCreate();
    LogUtil.configLog("realme", 12, false, false, false);
    LogUtil.d(TAG, "realme_app_start");
    initServerIp();
    HandlerUtil.getMainHandler();
    FileUtil.initDir(getPackageName());
    
    FHttpUtil.getInstance();
    // In debug logging mode, MobclickAgent is told not to catch uncaught exceptions; otherwise
    // CrashHandler is installed with this application.
    if(LogUtil.DEBUG) {
      MobclickAgent.setCatchUncaughtExceptions(false);
    } else {
      CrashHandler.getInstance().init(this); 
    }
    startService();
    
    instance = this;
    // StrictMode exists from API 9, so it is enabled only there and only in debug mode; detected
    // violations are logged, not fatal.
    if (LogUtil.DEBUG && Build.VERSION.SDK_INT >= 9) {
    	StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
    	StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }
    
    initImageLoader();
  }

  private void initServerIp() {
	  // Runs first in onCreate, so Resource values are filled in before the service, activities or
	  // the image loader read them.
	  Resource.FILE_SERVER_DOWN_PORT = this.getString(R.string.file_server_down_port);
	  Resource.FILE_SERVER_UP_PORT = this.getString(R.string.file_server_up_port);
	  Resource.FILE_SERVER_IP = this.getString(R.string.file_server_ip);
	  Resource.MAIN_VER = this.getString(R.string.main_ver);
	  Resource.SUB_VER = this.getString(R.string.sub_ver);
	  Resource.SERVER_IP = this.getString(R.string.server_ip);
	  Resource.SERVER_PORT = this.getString(R.string.server_port);
	  Resource.PRODUCT_ID = this.getString(R.string.product_id);
	  Resource.ACTION_FINISH = this.getString(R.string.action_finish);
	  Resource.DOWNLOAD_URL = this.getString(R.string.download_url);
  }

public static DravivanApplication getInstance() {
	  return instance;
}
  
  private void startService() {
    LogUtil.d(TAG, "Application startService");
    Intent intent = new Intent(getBaseContext(), MgrService.class);
    startService(intent);
    RMMapManager.getInstance().init(getApplicationContext());
  }
  
  private void stopService() {
    LogUtil.d(TAG, "Application stopService");
    Intent intent = new Intent(getBaseContext(), MgrService.class);
    stopService(intent);
    LogUtil.d(TAG, "Application stopService end");
    RMMapManager.getInstance().unInit();
    LogUtil.d(TAG, "Application RMMapManager end");
  }
  
  public void releaseResource() {
	  ImageLoader.getInstance().clearDiskCache();
	  ImageLoader.getInstance().clearMemoryCache();
      stopService();
      // Killing the process is the last step, because nothing after it would run.
      android.os.Process.killProcess(android.os.Process.myPid());
    }
  
  public static boolean isBackGround(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Only the topmost task is requested. An empty list returns false, and a top activity from
    // another package returns true.
    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
    if(!tasks.isEmpty()) {
      ComponentName topActivity = tasks.get(0).topActivity;
      if(!topActivity.getPackageName().equals(context.getPackageName())) {
	return true;
      }
    }
    return false;
  }
  
  
  private void initImageLoader() {
	  File imageCache = FileUtil.createSubDir("imgtemp");
	  DiskCache diskCache;
	  try {
		  // The limit is 50*1024*1024 = 52,428,800 bytes and at most 100 files. If the LRU cache
		  // cannot be opened, the code falls back to a cache with no size limit in the same
		  // directory.
		  diskCache = new LruDiscCache(imageCache, null, new HashCodeFileNameGenerator(), 50*1024*1024, 100);
	  } catch (IOException e) {
		  diskCache = new UnlimitedDiscCache(imageCache);
	  }
	  // Images kept for caching are capped at 480x800. Loading runs on AsyncTask's shared pool in
	  // FIFO order, with thread priority one below normal.
	  ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
	  	.memoryCacheExtraOptions(480, 800)
	  	.diskCacheExtraOptions(480, 800, null)
              .taskExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
              .taskExecutorForCachedImages(AsyncTask.THREAD_POOL_EXECUTOR)
	  	.threadPoolSize(3)
	  	.threadPriority(Thread.NORM_PRIORITY - 1)
	  	.tasksProcessingOrder(QueueProcessingType.FIFO)
	  	.denyCacheImageMultipleSizesInMemory()
	  	.memoryCache(new LruMemoryCache(20*1024*1024 ))
	  	.memoryCacheSize(20*1024*1024)
	  	.memoryCacheSizePercentage(13)
	  	.diskCache(diskCache)
	  	.diskCacheSize(50*1024*1024)
	  	.diskCacheFileCount(100)
	  	.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
	  	.imageDownloader(new BaseImageDownloader(this))
	  	.imageDecoder(new BaseImageDecoder(false))
	  	.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
	  	.build();
	  ImageLoader.getInstance().init(config);
  }
  
  public void setUserName(String cellPhone) {
	  // Kept only in memory, so the value returned by getUserName is gone when the process ends.
	  mCellPhone = cellPhone;
  }
  
  public String getUserName() {
	  return mCellPhone;
  }
}
