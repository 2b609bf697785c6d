package com.zalvenix.wificam.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * One toast at a time, shown for about the given number of milliseconds. A new text replaces the
 * one still showing.
 */
public class CustomToast {
    private static Toast mToast;
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static final Runnable cancelToast = new Runnable() {
        public void run() {
            if (mToast != null) {
                mToast.cancel();
            }
        }
    };

    public static void showToast(Context context, String text, int duration) {
        mHandler.removeCallbacks(cancelToast);
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        mHandler.postDelayed(cancelToast, duration);
        mToast.show();
    }
}
