/*
 * Joins a given SSID by adding a WifiConfiguration, enabling it, and then polling WifiManager on a
 * main-thread handler until the phone reports that SSID with an address or 20 s pass. The
 * bConnecting flag marks an attempt that still owes a result. onConnectCompleted is the single
 * exit: it clears the flag, removes a failed or cancelled network and calls both listeners, so
 * later polls or posts find nothing to report. The context must be the LetvApplication instance,
 * because the connect and disconnect paths cast it to that class.
 */
package com.zalvenix.wificam.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.zalvenix.wificam.LetvApplication;

/**
 * Joins the camera's WiFi through WifiManager. connect returns at once; each attempt ends with
 * exactly one OnWifiConnectCompleted, on the main thread, to both registered listeners.
 */
public class WifiConnector {
    private static final String TAG = "WifiConnector";
    /**
     * With a check every 500 ms, an attempt makes about 40 polls before it is reported as failed.
     */
    private static final int CONNECT_TIME_OUT = 20 * 1000;
    private static final int CHECK_INTERVAL = 500;

    private Context mContext;
    private WifiManager mWifiManager;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private WifiConnectListener mConnectActivityListener;
    private WifiConnectListener mWifiListActivityListener;
    // true while an attempt still owes its result
    private boolean bConnecting = false;
    /**
     * Holds the id that addNetwork returned for the running attempt, or -1 when none is held; the
     * network is removed unless the attempt succeeds.
     */
    private int mNetworkId = -1;

    /**
     * conType: 0 连接成功 (associated to the SSID and given an address), 1 连接失败, 2 连接取消.
     */
    public interface WifiConnectListener {
        void OnWifiConnectCompleted(int conType);
    }

    public enum WifiCipherType {
        WIFICIPHER_WPA, WIFICIPHER_WEP, WIFICIPHER_NOPASS
    }

    public WifiConnector(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void setConnectActivityListener(WifiConnectListener listener) {
        mConnectActivityListener = listener;
    }

    public void setWifiListActivityListener(WifiConnectListener listener) {
        mWifiListActivityListener = listener;
    }

    /**
     * false drops a pending attempt without a result.
     */
    public void setbConnecting(boolean bConnecting) {
        this.bConnecting = bConnecting;
    }

    /**
     * type null: taken from the scan result of ssid. An attempt still running is reported
     * cancelled first.
     */
    public void connect(final String ssid, String password, WifiCipherType type) {
        // A new attempt first ends the old one with result 2, so the old attempt's listeners are
        // not left waiting.
        if (bConnecting) {
            cancelConnect();
        }
        // Clearing the handler drops any poll still queued, such as one from an attempt that
        // setbConnecting(false) dropped, before bConnecting turns true again and would let that
        // poll run.
        mHandler.removeCallbacksAndMessages(null);
        bConnecting = true;
        // 升级、恢复出厂设置、修改密码后录像仪wifi重启，15秒内不连接
        if (!((LetvApplication) mContext).isAgreeConWifi()) {
            Log.i(TAG, "connect refused: camera wifi restarting");
            // The result is posted rather than called, so the listeners hear it only after connect
            // has returned.
            postResult(2);
            return;
        }
        if (type == null) {
            type = getCipherType(ssid);
        }
        mNetworkId = mWifiManager.addNetwork(createWifiConfig(ssid, password, type));
        Log.i(TAG, "connect: " + ssid + " type: " + type + " networkId: " + mNetworkId);
        // addNetwork gives -1 when the configuration is refused. Either that or a refused enable
        // is reported as failure on the handler's next turn.
        if (mNetworkId == -1 || !mWifiManager.enableNetwork(mNetworkId, true)) {
            postResult(1);
            return;
        }
        mWifiManager.reconnect();
        final long endTime = SystemClock.uptimeMillis() + CONNECT_TIME_OUT;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!bConnecting) {
                    return;
                }
                WifiInfo info = mWifiManager.getConnectionInfo();
                // getSSID may come back wrapped in quotes, so the quotes are stripped before
                // comparing. An address of 0 means none has been assigned yet, so that reading
                // keeps polling.
                if (info != null && info.getSSID().replace("\"", "").equals(ssid) && info.getIpAddress() != 0) {
                    onConnectCompleted(0);
                } else if (SystemClock.uptimeMillis() >= endTime) {
                    onConnectCompleted(1);
                } else {
                    mHandler.postDelayed(this, CHECK_INTERVAL);
                }
            }
        });
    }

    public void cancelConnect() {
        onConnectCompleted(2);
    }

    /**
     * 断开录像仪wifi: its network is removed and the process no longer bound to it.
     */
    public void disConnectWifi() {
        ((LetvApplication) mContext).removeWifiNetwork();
        NetworkUtil.removeNetwork(mContext);
    }

    private void postResult(final int conType) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onConnectCompleted(conType);
            }
        });
    }

    private void onConnectCompleted(int conType) {
        // Queued work is removed first so that a poll or posted result cannot arrive after this
        // one.
        mHandler.removeCallbacksAndMessages(null);
        // A second completion for the same attempt, or one after setbConnecting(false), reports
        // nothing.
        if (!bConnecting) {
            return;
        }
        bConnecting = false;
        Log.i(TAG, "OnWifiConnectCompleted: " + conType);
        // a failed or cancelled network is not kept, so the phone does not go on joining it
        if (conType != 0 && mNetworkId != -1) {
            mWifiManager.removeNetwork(mNetworkId);
            mNetworkId = -1;
        }
        if (mConnectActivityListener != null) {
            mConnectActivityListener.OnWifiConnectCompleted(conType);
        }
        if (mWifiListActivityListener != null) {
            mWifiListActivityListener.OnWifiConnectCompleted(conType);
        }
    }

    // same rule as WifiListActivity: WPA first; a camera not in the scan results is taken as WPA
    private WifiCipherType getCipherType(String ssid) {
        for (ScanResult scanResult : mWifiManager.getScanResults()) {
            if (ssid.equals(scanResult.SSID)) {
                // WPA is tested before WEP, so capabilities that name both are treated as WPA.
                if (scanResult.capabilities.toUpperCase().contains("WPA")) {
                    return WifiCipherType.WIFICIPHER_WPA;
                } else if (scanResult.capabilities.toUpperCase().contains("WEP")) {
                    return WifiCipherType.WIFICIPHER_WEP;
                } else {
                    return WifiCipherType.WIFICIPHER_NOPASS;
                }
            }
        }
        return WifiCipherType.WIFICIPHER_WPA;
    }

    private WifiConfiguration createWifiConfig(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and text keys in double quotes, and the password is
        // used as text.
        config.SSID = "\"" + ssid + "\"";
        switch (type) {
            case WIFICIPHER_WPA:
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            case WIFICIPHER_WEP:
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                // WEP uses key slot 0 and allows both open and shared-key authentication.
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        return config;
    }
}
