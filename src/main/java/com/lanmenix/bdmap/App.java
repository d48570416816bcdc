/*
 * Application subclass whose startup only runs the default Application initialisation.
 */
package com.lanmenix.bdmap;

import android.app.Application;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
