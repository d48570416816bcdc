/*
 * Stores a single circle-push flag in the private CONFIG_RUNTIME preferences file, read and
 * written through the application context by a lazily created singleton.
 */
package com.dravivan.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravivan.basePro.DravivanApplication;

public final class ConfigRuntime {

    private static ConfigRuntime ins;

    private final static String CONFIG_NAME = "CONFIG_RUNTIME";
    private final static String FLAG_CIRCLE_PUSH = "FLAG_CIRCLE_PUSH";

    private ConfigRuntime() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ConfigRuntime getInstance() {
        if(ins==null){
            ins = new ConfigRuntime();
        }
        return ins;
    }

    public void configCirclePush(boolean flag){
        Context c = DravivanApplication.getInstance();
        SharedPreferences sp = c.getSharedPreferences(CONFIG_NAME , Context.MODE_PRIVATE);
        SharedPreferences.Editor sp_edit = sp.edit();
        // commit writes to disk synchronously on the calling thread.
        sp_edit.putBoolean(FLAG_CIRCLE_PUSH , flag).commit();
    }

    public boolean getCirclePush(){
        Context c = DravivanApplication.getInstance();
        SharedPreferences sp = c.getSharedPreferences(CONFIG_NAME , Context.MODE_PRIVATE);
        // Returns false until configCirclePush has stored a value.
        boolean isPush = sp.getBoolean(FLAG_CIRCLE_PUSH , false);
        return  isPush;
    }
}
