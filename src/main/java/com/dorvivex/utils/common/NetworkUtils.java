/*
 * Answers questions about the device's connectivity through Android's connectivity, Wi-Fi and
 * telephony services. Some methods take a Context, while the rest use the static sContext, which
 * must be set through initWithContext first or those calls throw NullPointerException.
 * getNetworkState checks Wi-Fi before mobile, and the IP helpers turn the platform's int addresses
 * into text with StringUtils.intToIp.
 */
package com.dorvivex.utils.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 该类提供当前网络相关信息
 */
public class NetworkUtils {

    /**
     * NET_TYPE_NONE is 3, not 0, so callers must compare with these constants rather than test for
     * zero.
     */
    public static final int NET_TYPE_NONE = 3;
    public static final int NET_TYPE_PHONE = 2;
    public static final int NET_TYPE_WIFI = 1;

    /**
     * Used by isNetworkConnected, getMac, getWiFiGateway, getPhoneNum and isConnectHY; the other
     * methods take their own Context.
     */
    private static Context sContext;

    /**
     * 为NetworkUtils绑定Context
     * @param context ApplicationContext
     */
    public static void initWithContext(Context context) {
        sContext = context;
    }

    /**
     * 获取当前网络状态，是WiFi还是电话网络
     * @param context ApplicationContext
     * @return 网络类型，可选NET_TYPE_NONE，NET_TYPE_PHONE，NET_TYPE_WIFI
     */
    public static int getNetworkState(Context context) {
        int type = NET_TYPE_NONE;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state;
        state = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // CONNECTING counts as connected, so a Wi-Fi link still being set up already yields
        // NET_TYPE_WIFI and mobile is not checked.
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
            type = NET_TYPE_WIFI;
        } else {
            NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // getNetworkInfo returns null for a type the device lacks, such as mobile on a
            // Wi-Fi-only tablet; a null state then matches neither test and NET_TYPE_NONE stays.
            state = mobile == null ? null : mobile.getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                type = NET_TYPE_PHONE;
            }
        }

        return type;
    }

    /**
     * 当前是否有网络连接
     * @return 有网络则返回true
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) sContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Any active network type counts, and a network still connecting also returns true.
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * 当前WiFi是否已开启
     * @param context ApplicationContext
     * @return WiFi已开启则返回true
     */
    public static boolean isWiFiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Reports only whether the Wi-Fi radio is enabled, so it returns true even when the device
        // has not joined any network.
        return wifiManager.isWifiEnabled();
    }

    /**
     * 获取当前WiFi网络IP地址
     * @param context ApplicationContext
     * @return 当前IP地址
     */
    public static String getWiFiIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return StringUtils.intToIp(wifiInfo.getIpAddress());
    }

    /**
     * 获取当前WiFi的Mac地址
     * @return mac地址
     */
    public static String getMac(){
        WifiManager wifiManager = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    /**
     * 获取WiFi的网关IP
     * @return 网关IP
     */
    public static String getWiFiGateway() {
        // 默认手机已连接WiFi
        WifiManager wm = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo di = wm.getDhcpInfo();
        return StringUtils.intToIp(di.gateway);
    }

    /**
     * 获取当前手机拨号号码
     * @return 号码
     */
    public static String getPhoneNum() {
        TelephonyManager phoneMgr = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns whatever the SIM exposes, which can be null when the number is unavailable.
        return phoneMgr.getLine1Number();
    }

    /**
     * 判断当前手机是否已连接智能路由器WiFi
     * @return 连接判断结果
     */
    public static boolean isConnectHY() {
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNI = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only a fully connected Wi-Fi link is checked; connecting counts as false here, unlike in
        // getNetworkState, and the BSSID test is left to StringUtils.isHYWiFi.
        if (wifiNI != null && wifiNI.isConnected()){
            WifiManager wifiManager = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return StringUtils.isHYWiFi(wifiInfo.getBSSID());
        } else {
            return false;
        }
    }

}
