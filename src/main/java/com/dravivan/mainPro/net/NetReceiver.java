/*
 * Reacts to connectivity-change broadcasts by reading whether the network dropped, then passing
 * the opposite (connected or not) to the shared JBusiService status.
 */
package com.dravivan.mainPro.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dravivan.basePro.service.JBusiService;
import com.lanmenix.util.LogUtil;

public class NetReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		//监听网络通断
		if (ConnectivityManager.CONNECTIVITY_ACTION.endsWith(intent.getAction())) {
			boolean netBreak = false;
			// A missing extra counts as connected, so the status pushed below becomes true.
			netBreak = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false);
			LogUtil.printInfo(this.getClass().getName(), "NetBreak ====== " + netBreak);
			JBusiService.getInstance().setNetStatus(netBreak ? false : true);
		}
	}
}
