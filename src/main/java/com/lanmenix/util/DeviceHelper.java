/*
 * Reads network state and device identifiers from Android system services and java.net. Missing
 * services, null values and the caught exceptions become NET_NONE or an empty string rather than
 * errors.
 */
package com.lanmenix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * 设备与网络信息，登陆认证时上报给服务器
 */
public class DeviceHelper {

    /** 无网络 */
    public static final int NET_NONE = 0;
    /** 移动网络 */
    public static final int NET_MOBILE = 1;
    /** WIFI */
    public static final int NET_WIFI = 2;

    /**
     * @return 当前网络类型：0无网络，1移动网络，2 WIFI
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as none.
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        // Any connected type other than WiFi, ethernet included, is reported as NET_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
    }

    public static boolean isNetConnect(Context context) {
        return getNetworkType(context) != NET_NONE;
    }

    /**
     * 设备编号（ANDROID_ID）
     */
    public static String getDeviceNumber(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, in which case an empty string is returned instead.
        return id == null ? "" : id;
    }

    /**
     * 本机号码，没有读取权限或没有SIM卡时为空串
     */
    public static String getSimCardNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        // WifiManager is taken from the application context, so it does not hold on to an activity
        // passed in as context.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    /**
     * 第一个非回环的IPv4地址，没有时为空串
     */
    public static String getLocalIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            // Interfaces and addresses are scanned in enumeration order and the first match wins,
            // so with several active interfaces the result depends on that order.
            for (NetworkInterface ni : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped even if they are the only non-loopback ones,
                    // which gives an empty string.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // The exception is logged and the method falls through to the empty string.
            LogUtil.e(e);
        }
        return "";
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
