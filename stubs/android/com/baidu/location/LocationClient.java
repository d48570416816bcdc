// Stand-in for the Baidu SDK (not served by any registry).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The location device stand-in: once started it delivers, on the main thread, a fix read from the
 * system properties stub.location.latitude, stub.location.longitude and stub.location.address
 * (0, 0 and "" when unset), then again every scan span while started when the span is above 0.
 */
public class LocationClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            if (!mStarted)
                return;
            BDLocation location = new BDLocation(
                    Double.parseDouble(System.getProperty("stub.location.latitude", "0")),
                    Double.parseDouble(System.getProperty("stub.location.longitude", "0")),
                    System.getProperty("stub.location.address", ""));
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners))
                listener.onReceiveLocation(location);
            if (mStarted && mOption.scanSpan > 0)
                mHandler.postDelayed(this, mOption.scanSpan);
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        if (mStarted)
            return;
        mStarted = true;
        mHandler.post(mDeliver);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mDeliver);
    }
}
