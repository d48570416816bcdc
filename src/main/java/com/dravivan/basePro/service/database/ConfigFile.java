package com.dravivan.basePro.service.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide flags that do not belong to one user (such as whether the guide pages were shown),
 * kept in a shared preferences file.
 */
public class ConfigFile {

    private static final String FILE_NAME = "ConfigFile";

    private ConfigFile() {
    }

    public static void save(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).commit();
    }

    public static boolean get(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
