/*
 * Runs a bound service that downloads an update APK on its own thread and reports progress both in
 * a notification and to the bound activity's callback. A client binds, sets its callback with
 * DownloadBinder.addCallback, then calls start; the callback must be set first, since downloadApk
 * calls it without a null check. Every callback runs on the download thread, not the UI thread.
 * The LetvApplication download flag is shared with the rest of the app and keeps a second download
 * from starting while one runs.
 */
package com.zalvenix.wificam;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本APK，保存为 LetvApplication.apkDir + 网络版本名 + ".apk"（ConnectActivity.installApk 打开的文件），
 * 通过 ConnectActivity.ICallbackResult 报告 "start"、进度(Integer)、"finish"/"cancel"/"error"。
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private static final int NOTIFY_ID = 0;
    private static final String CHANNEL_ID = "apk_download";

    private DownloadBinder binder = new DownloadBinder();
    private LetvApplication letvApp;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private ConnectActivity.ICallbackResult callback;
    /**
     * Written by the binder caller's thread and read by the download thread, so it is volatile; it
     * is checked before each read of the loop.
     */
    private volatile boolean canceled;
    /**
     * This is the server's content length, which is -1 when the server sends none; in that case
     * every progress value stays 0.
     */
    private long apkSize = 0;
    /**
     * Reset to -1 for each download, so the first rate of 0 is still reported.
     */
    private int lastRate = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        letvApp = (LetvApplication) getApplication();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0 and later drop a notification whose channel does not exist, so the channel
        // is created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "APP下载", NotificationManager.IMPORTANCE_LOW));
        }
        mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.luxiang_o)
                .setContentTitle("WifiCam")
                .setOnlyAlertOnce(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class DownloadBinder extends Binder {

        public void addCallback(ConnectActivity.ICallbackResult cb) {
            callback = cb;
        }

        public void start(final String apkUrl) {
            // A second start while a download runs returns without effect, even from another
            // binder client.
            if (letvApp.isDownload()) {
                return;
            }
            canceled = false;
            letvApp.setDownload(true);
            // Makes the service a started one, so it outlives unbinding until the stopSelf at the
            // end of downloadApk.
            startService(new Intent(DownloadService.this, DownloadService.class));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadApk(apkUrl);
                }
            }).start();
        }

        public void cancel() {
            canceled = true;
        }

        public void cancelNotification() {
            mNotificationManager.cancel(NOTIFY_ID);
        }

        public boolean isCanceled() {
            return canceled;
        }

        public long getApkSize() {
            return apkSize;
        }
    }

    private void downloadApk(String apkUrl) {
        File apkFile = new File(LetvApplication.apkDir + letvApp.getApkNetVersion() + ".apk");
        String result;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.connect();
            apkSize = conn.getContentLength();
            InputStream is = conn.getInputStream();
            new File(LetvApplication.apkDir).mkdirs();
            FileOutputStream fos = new FileOutputStream(apkFile);
            lastRate = -1;
            callback.OnBackResult("start");
            long count = 0;
            int numread;
            byte buf[] = new byte[1024];
            // The loop ends on cancel or when read returns -1 at the end of the stream.
            while (!canceled && (numread = is.read(buf)) > 0) {
                fos.write(buf, 0, numread);
                count += numread;
                // For example, 1,000,000 of 2,000,000 bytes gives 50; the long product keeps large
                // files from overflowing.
                int rate = apkSize > 0 ? (int) (count * 100 / apkSize) : 0;
                // Only a rise of a whole percent is reported, so there are at most 101 progress
                // updates from 0 to 100.
                if (rate > lastRate) {
                    lastRate = rate;
                    showProgress(rate);
                    callback.OnBackResult(Integer.valueOf(rate));
                }
            }
            fos.close();
            is.close();
            conn.disconnect();
            result = canceled ? "cancel" : "finish";
        } catch (Exception e) {
            Log.e(TAG, "downloadApk: ", e);
            result = "error";
        }
        // Only a finished file is kept, with a notification the user can dismiss; a cancelled or
        // failed download's partial file is deleted and its notification removed.
        if (result.equals("finish")) {
            mBuilder.setContentText("下载完成").setProgress(0, 0, false).setOngoing(false);
            mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
        } else {
            apkFile.delete();
            mNotificationManager.cancel(NOTIFY_ID);
        }
        // The flag is cleared before the final callback, so a start made from that callback is not
        // refused.
        letvApp.setDownload(false);
        Log.i(TAG, "downloadApk: " + result + " " + apkFile);
        callback.OnBackResult(result);
        stopSelf();
    }

    private void showProgress(int rate) {
        mBuilder.setContentText("正在下载：" + rate + "%").setProgress(100, rate, false).setOngoing(true);
        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
    }
}
