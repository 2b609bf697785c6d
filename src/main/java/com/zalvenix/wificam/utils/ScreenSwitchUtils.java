/*
 * Keeps one shared orientation watcher that turns whichever activity start was given between
 * portrait and landscape as the sensor reports the phone's angle. start must come first, because
 * with no activity every sensor reading and turn does nothing; stop detaches the activity. A timed
 * lock holds portrait, and the listener hears of each turn before the request is made.
 */
package com.zalvenix.wificam.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.OrientationEventListener;

/**
 * Turns the watched activity between portrait and landscape as the phone turns. After the user
 * leaves landscape (startScreenSwitchTimer) it stays in portrait for that many seconds.
 */
public class ScreenSwitchUtils {
    private static ScreenSwitchUtils mInstance;

    private Activity mActivity;
    /**
     * Holds the orientation last requested, so repeated readings in the same band do not request
     * it again.
     */
    private boolean isPortrait = true;
    private boolean isLocked = false;
    private OrientationEventListener mOrientationListener;
    private OnRoundListener onRoundListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable unlock = new Runnable() {
        @Override
        public void run() {
            isLocked = false;
        }
    };

    public interface OnRoundListener {
        void onRoundPrepare();
    }

    /**
     * The first caller's application context builds the single instance; later calls return that
     * instance, whatever context they pass.
     */
    public static ScreenSwitchUtils init(Context context) {
        if (mInstance == null) {
            mInstance = new ScreenSwitchUtils(context.getApplicationContext());
        }
        return mInstance;
    }

    private ScreenSwitchUtils(Context context) {
        mOrientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                onOrientation(orientation);
            }
        };
    }

    public void setOnRoundListener(OnRoundListener onRoundListener) {
        this.onRoundListener = onRoundListener;
    }

    public void start(Activity activity) {
        mActivity = activity;
        // Any orientation other than landscape, an undefined one included, is taken as portrait.
        isPortrait = activity.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
        mOrientationListener.enable();
    }

    public void stop() {
        mOrientationListener.disable();
        mActivity = null;
    }

    /**
     * 回到竖屏，seconds秒内不随手机转动
     */
    public void startScreenSwitchTimer(int seconds) {
        isLocked = true;
        // Dropping a pending unlock makes the delay count from the newest call. Multiplying by
        // 1000L keeps large second counts from overflowing int.
        mHandler.removeCallbacks(unlock);
        mHandler.postDelayed(unlock, seconds * 1000L);
        round(true);
    }

    /**
     * degrees from the sensor: near 0 or 180 is portrait, near 90 or 270 landscape; in between
     * (and ORIENTATION_UNKNOWN) changes nothing.
     */
    void onOrientation(int degrees) {
        if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN || isLocked || mActivity == null) {
            return;
        }
        // Each band is 20 degrees wide around an axis. For example, 355 and 185 turn the screen to
        // portrait, 95 turns it to landscape, and 45 changes nothing.
        if (degrees > 350 || degrees < 10 || (degrees > 170 && degrees < 190)) {
            round(true);
        } else if ((degrees > 80 && degrees < 100) || (degrees > 260 && degrees < 280)) {
            round(false);
        }
    }

    private void round(boolean portrait) {
        if (portrait == isPortrait || mActivity == null) {
            return;
        }
        // The listener runs before isPortrait and the requested orientation change.
        if (onRoundListener != null) {
            onRoundListener.onRoundPrepare();
        }
        isPortrait = portrait;
        mActivity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
