/*
 * Background service that holds the business SDK and databases while it runs. onCreate initialises
 * the SDK, opens the record database and then starts auto-login. onDestroy releases both databases
 * and then the SDK. Binding returns MgrBinder, which hands callers this service instance directly.
 */
package com.dravivan.basePro;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.util.LogUtil;

public class MgrService extends Service {
  private MgrBinder binder = new MgrBinder();
  
   private JBusiService service;
  
  private static final String TAG = MgrService.class.getSimpleName();
  @Override
  public void onCreate() {
    super.onCreate();
    LogUtil.d(TAG, "start service");
    service = JBusiService.getInstance();
    service.initSdk(getBaseContext());
    DatabaseManager.getInstance().initRecordDatabase();
    // Starts only after the SDK and the record database have been initialised above.
    ServiceManager.getInstance().getIAuthService().autoLogin();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  public class MgrBinder extends Binder {
    public MgrService getService() {
      return MgrService.this;
    }
  }

  @Override
  public void onDestroy() {
    LogUtil.d(TAG, "Service onDestroy");
    DatabaseManager.getInstance().releaseDatabase();
    DatabaseManager.getInstance().releaseRecordDatabase();
    JBusiService.getInstance().release();
    super.onDestroy();
  }
  
}
