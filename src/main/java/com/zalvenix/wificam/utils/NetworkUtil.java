/*
 * Pins all of this process's sockets to a network of a given ConnectivityManager type, or clears
 * that pin. bindNetwork picks the API by platform level: bindProcessToNetwork from Marshmallow on,
 * the static setProcessDefaultNetwork on Lollipop, and nothing below Lollipop. removeNetwork
 * mirrors the same split and passes null to restore default routing.
 */
package com.zalvenix.wificam.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class NetworkUtil {
    private final static String TAG = "NetworkUtil";

    /**
     * 绑定指定类型的网络
     */
    public static void bindNetwork(Context context, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = manager.getAllNetworks();
            for (Network net : networks) {
                NetworkInfo info = manager.getNetworkInfo(net);
                Log.w(TAG, "type:" + info.getType());
                // Stops at the first network whose type matches, for example
                // ConnectivityManager.TYPE_WIFI; if none matches, the existing binding is left as
                // it was.
                if (info.getType() == type) {
                    manager.bindProcessToNetwork(net);
                    break;
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = manager.getAllNetworks();
            for (Network net : networks) {
                NetworkInfo info = manager.getNetworkInfo(net);
                Log.w(TAG, "type:" + info.getType());
                if (info.getType() == type) {
                    ConnectivityManager.setProcessDefaultNetwork(net);
                    break;
                }
            }
        }
    }

    /**
     * 移除绑定的网络
     */
    public static void removeNetwork(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Passing null clears the binding, so traffic follows the system default network
            // again.
            manager.bindProcessToNetwork(null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }
}
