/*
 * Two network helpers. One sorts the active connection into the codes 0 to 5; the other asks a
 * server for the size of each url and adds the sizes up. The size lookup blocks on each url in
 * turn, so it must run off the main thread.
 */
package com.zalvenix.wificam.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class NetWorkUtils {
    private final static String TAG = "NetWorkUtils";

    /**
     * 当前网络类型: 0 无网络, 1 2G, 2 3G, 3 4G, 4 WiFi, 5 未知网络
     */
    public static int getNetworkClass(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 4;
        }
        // Mobile subtypes not listed below, and any other network type such as Ethernet, fall
        // through to 5.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 1;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 3;
            }
        }
        return 5;
    }

    /**
     * 文件总大小: the sum of the lengths the server gives for each url; an url it cannot reach
     * adds nothing.
     */
    public static int getFileListSize(List<String> urls) {
        int size = 0;
        for (String path : urls) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                // Each url may wait up to 10 s to connect and up to 10 s more to read the headers,
                // so every unreachable entry can cost up to about 20 s.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.connect();
                // getContentLength gives -1 when the server sends no length, and clamping to 0
                // makes such a url add nothing; for example, lengths 1000 and -1 sum to 1000.
                size += Math.max(conn.getContentLength(), 0);
                conn.disconnect();
            } catch (Exception e) {
                Log.e(TAG, "getFileListSize: " + path + " " + e);
            }
        }
        return size;
    }
}
