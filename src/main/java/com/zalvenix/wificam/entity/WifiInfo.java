/*
 * Pairs a platform Wi-Fi ScanResult with a separately supplied int level; the level is whatever
 * the caller passed and is never derived from the scan result here.
 */
package com.zalvenix.wificam.entity;

import android.net.wifi.ScanResult;

public class WifiInfo {

    private ScanResult mScanResult;
    private int mLevel;

    public WifiInfo(ScanResult scanResult, int mLevel) {
        this.mScanResult = scanResult;
        this.mLevel = mLevel;
    }

    public ScanResult getmScanResult() {
        return mScanResult;
    }

    public void setmScanResult(ScanResult mScanResult) {
        this.mScanResult = mScanResult;
    }

    public int getmLevel() {
        return mLevel;
    }

    public void setmLevel(int mLevel) {
        this.mLevel = mLevel;
    }
}
