/*
 * Shows a splash screen while binding MgrService, then after a three-second delay routes to
 * MainActivity, LoginUI or BootPageActivity. The service connection fills mgrService
 * asynchronously and the delayed task reads it, so routing to MainActivity depends on the bind
 * completing within the delay. onDestroy cancels the pending task and unbinds, pairing with the
 * post and bind made in onCreate.
 */
package com.dravivan.mainPro.ui.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.dravivan.basePro.MgrService;
import com.dravivan.basePro.service.database.ConfigFile;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.HandlerUtil;
import com.dravivan.mainPro.R;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.lanmenix.util.LogUtil;

public class WelcomeActivity extends Activity {
	private MgrService mgrService;
	private Runnable launchTask;
	ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mgrService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast throws ClassCastException if the returned binder is not a
			// MgrService.MgrBinder.
			mgrService = MgrService.MgrBinder.class.cast(service).getService();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_layout);
		Intent intent = new Intent(WelcomeActivity.this, MgrService.class);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
		
		HandlerUtil.getMainHandler().postDelayed(launchTask = new Runnable() {

			@Override
			public void run() {
				LogUtil.printInfo("BindService Result:", "Is Service Null: " + (mgrService == null));
				
				// A null service falls through to the else branch even when a previous serial was
				// logged in, because the auth check is then skipped.
				if(mgrService != null && ServiceManager.getInstance().getIAuthService().isLastSerialLoged()){
					Intent intent = new Intent(WelcomeActivity.this.getBaseContext(), MainActivity.class);
					startActivity(intent);	
				}else{
					// The guide pages come first until BootPageActivity has been left once.
					boolean guided = ConfigFile.get(getBaseContext(), BootPageActivity.BOOT_PAGE_FLAG, false);
					Intent intent = new Intent(WelcomeActivity.this.getBaseContext(), guided ? LoginUI.class : BootPageActivity.class);
					startActivity(intent);	
				}
				WelcomeActivity.this.finish();
			}
		},3 * 1000);
	}

	@Override
	protected void onDestroy() {
		HandlerUtil.getMainHandler().removeCallbacks(launchTask);
		unbindService(conn);
		super.onDestroy();
	}
}
