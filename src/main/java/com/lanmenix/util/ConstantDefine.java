/*
 * Stores boolean user switches in one private SharedPreferences file, whose name is fixed by
 * SHARE_NAME_SETTING and which is reached through getSetting.
 */
package com.lanmenix.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 用户设置（声音、震动等开关）的存取
 */
public class ConstantDefine {

    private static final String SHARE_NAME_SETTING = "user_setting";

    public static boolean getSharedBooleanData(Context context, String key, boolean defValue) {
        return getSetting(context).getBoolean(key, defValue);
    }

    public static void setSharedBooleanData(Context context, String key, boolean value) {
        // commit() writes synchronously on the calling thread, and its success flag is discarded.
        getSetting(context).edit().putBoolean(key, value).commit();
    }

    /**
     * 读出全部设置开关并写入日志
     */
    public static Map<String, ?> getAllBanzi(Context context) {
        // getAll returns every entry in this file, whatever its type.
        Map<String, ?> all = getSetting(context).getAll();
        LogUtil.d("ConstantDefine", "settings =" + all);
        return all;
    }

    private static SharedPreferences getSetting(Context context) {
        return context.getSharedPreferences(SHARE_NAME_SETTING, Context.MODE_PRIVATE);
    }
}
