/*
 * Turns the system's close-system-dialogs broadcast into simple key callbacks. The inner receiver
 * reads the reason extra and reports 0 for the home key and 1 for the recent-apps key, ignoring
 * every other reason. startListener stores the callback and then registers the receiver on the
 * given context; unregisterListener removes it, so the two calls must be paired.
 */
package com.zalvenix.wificam.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class HomeKeyListener {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private Context mContext;

    private HomeKeyEventListener homeKeyEventListener;

    private HomeKeyBroadcastReceiver homeKeyBroadcastReceiver;

    public interface HomeKeyEventListener {
        void onCellPhoneKeyOn(int keyType);
    }

    private class HomeKeyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter carries only this action, and the check keeps any other intent delivered
            // here from triggering a callback.
            if(intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if(TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    homeKeyEventListener.onCellPhoneKeyOn(0);
                }
                if(TextUtils.equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    homeKeyEventListener.onCellPhoneKeyOn(1);
                }
            }
        }
    }

    public HomeKeyListener(Context mContext) {
        this.mContext = mContext;
        homeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
    }

    /**
     * The listener is assigned before registering so that a broadcast arriving right after
     * registration already has a callback to call.
     */
    public void startListener(HomeKeyEventListener listener) {
        this.homeKeyEventListener = listener;
        registerListener();
    }

    public void unregisterListener(){
        if (mContext != null){
            mContext.unregisterReceiver(homeKeyBroadcastReceiver);
        }
    }

    private void registerListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mContext.registerReceiver(homeKeyBroadcastReceiver, intentFilter);
    }

}
