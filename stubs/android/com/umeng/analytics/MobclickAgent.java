package com.umeng.analytics;

import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK (not served, and an analytics service is not rebuilt
 * here): only the members the app calls, which do nothing but log.
 */
public class MobclickAgent {

    public static void setCatchUncaughtExceptions(boolean enabled) {
        Log.d("MobclickAgent", "setCatchUncaughtExceptions " + enabled);
    }
}
