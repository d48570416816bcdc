package com.dravivan.basePro.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main thread, shared by code that must touch views from other threads.
 */
public class HandlerUtil {

    private static Handler mainHandler;

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
