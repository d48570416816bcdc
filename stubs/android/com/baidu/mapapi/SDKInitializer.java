// Stand-in for the Baidu SDK (not served by any registry).
package com.baidu.mapapi;

import android.content.Context;

/** Nothing to set up: the stand-in map needs no engine or key. */
public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
