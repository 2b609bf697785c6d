/*
 * Stand-in for com.uuzuche.lib_zxing.activity.ZXingLibrary of the lib_zxing QR scanner library
 * (not on any registry we reach). initDisplayOpinion records the screen's display metrics, as the
 * library does for the size of its scanner view; the stand-in's CaptureActivity shows no view.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {
    static DisplayMetrics displayMetrics;

    public static void initDisplayOpinion(Context context) {
        if (context == null) return;
        displayMetrics = context.getResources().getDisplayMetrics();
    }
}
