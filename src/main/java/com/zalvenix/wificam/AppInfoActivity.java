/*
 * Shows the installed and latest app versions and runs an app update through an AllDownloadDialog.
 * Version strings, the download URL and the update flag all come from the shared LetvApplication.
 * onCreate fills the labels, prepares the dialog, and enables the update label only when the
 * application reports that an update is needed. The dialog's update button either downloads the
 * newest APK into LetvApplication.apkDir with xUtils or installs a file already saved there. A
 * finished download records its version in SharedPreferences before the installer starts, and each
 * file path must resolve inside apkDir before it is used.
 */
package com.zalvenix.wificam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenix.wificam.utils.VersionUtils;
import com.zalvenix.wificam.widget.AllDownloadDialog;
import com.zalvenix.wificam.widget.CustomToast;

import java.io.File;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AppInfoActivity extends AppCompatActivity {

    private static final String TAG = "AppInfoActivity";

    private TextView txNew;
    private TextView txNowVersion;
    private TextView txNewVersion;
    private TextView txUpdataApp;
    private LinearLayout btnBack;

    private LetvApplication letvApplication;
    private AllDownloadDialog allDownloadDialog;
    private Callback.Cancelable cancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        letvApplication = (LetvApplication) getApplication();
        btnBack = (LinearLayout) this.findViewById(R.id.btn_app_info_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfoActivity.this.finish();
            }
        });

        txNew = (TextView) this.findViewById(R.id.tx_new);
        txNowVersion = (TextView) this.findViewById(R.id.tx_now_version);
        txNewVersion = (TextView) this.findViewById(R.id.tx_new_version);
        txUpdataApp = (TextView) this.findViewById(R.id.updata_app);


        String verApkName = letvApplication.getApkLocalVersion();
        String netApkName = letvApplication.getApkNetVersion();
        // Removes the "WifiCam_" prefix for display only; the dialog and the file paths use the
        // unstripped names.
        verApkName = verApkName.replace("WifiCam_", "");
        netApkName = netApkName.replace("WifiCam_", "");
        txNowVersion.setText("当前版本：" + verApkName);

        // When no network version is known, the latest-version label shows the installed version
        // instead.
        if (netApkName.trim().equals("")) {
            txNewVersion.setText("最新版本：" + verApkName);
        } else {
            txNewVersion.setText("最新版本：" + netApkName);
        }

        allDownloadDialog(AppInfoActivity.this);

        //APP是否需要升级
        if (letvApplication.isAppNeetUpdata()) {
            txNew.setVisibility(View.VISIBLE);
            txUpdataApp.setEnabled(true);
        } else {
            txNew.setVisibility(View.GONE);
            txUpdataApp.setEnabled(false);
        }

        txUpdataApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (letvApplication.isAppNeetUpdata()) {
                    allDownloadDialog.show();
                } else {
                    // With no update flagged, a local code at or above the network code means the
                    // app is current; a lower local code here is reported to the user as a network
                    // problem.
                    if (letvApplication.getApkCode() >= letvApplication.getNetCode()) {
                        CustomToast.showToast(AppInfoActivity.this, "APP已经是最新", 2000);
                    } else {
                        CustomToast.showToast(AppInfoActivity.this, "请检查网络", 2000);
                    }
                }
            }
        });
    }

    /**
     * Creates the dialog once and then refills its version labels. The firmware-now and DVR labels
     * both get the local firmware version, and the new and phone labels both get the network
     * version. A progress bar is preset to 100 when the APK names are equal, or when
     * compareFwVersion returns zero or more.
     */
    private void allDownloadDialog(Context context) {
        if (allDownloadDialog == null) {
            allDownloadDialog = new AllDownloadDialog(context);
        }
        allDownloadDialog.setCanceledOnTouchOutside(false);
        String verApkName = letvApplication.getApkLocalVersion();
        String localFwVersion = letvApplication.getDvrFwVersion();
        String netApkName = letvApplication.getApkNetVersion();
        String netFwVersion = letvApplication.getHttpFwVersion();

        letvApplication.getApkPhoneVersion();
        String phoneFwversion = letvApplication.getPhoneFwVersion();

        allDownloadDialog.setApkVersionNow(verApkName);
        allDownloadDialog.setFwVersionNow(localFwVersion);
        allDownloadDialog.setFwVersionDvr(localFwVersion);
        allDownloadDialog.setApkVersionNew(netApkName);
        allDownloadDialog.setFwVersionNew(netFwVersion);
        allDownloadDialog.setFwVersionPhone(netFwVersion);

        if (verApkName.equals(netApkName)) {
            allDownloadDialog.setApkDownloadProgress(100);
        }

        if (VersionUtils.compareFwVersion(phoneFwversion, netFwVersion) >= 0) {
            allDownloadDialog.setFwDownloadProgress(100);
        }
        if (VersionUtils.compareFwVersion(localFwVersion, netFwVersion) >= 0) {
            allDownloadDialog.setFwUploadProgress(100);
        }


        allDownloadDialog.setClicklistener(new AllDownloadDialog.ClickListenerInterface() {
            @Override
            public void doUpdata() {//更新按钮
                // Compares the version recorded as downloaded to the phone with the network
                // version: a mismatch starts a download, and a match goes straight to installing
                // the saved file.
                if (!letvApplication.getApkPhoneVersion().equals(letvApplication.getApkNetVersion())) {
                    downloadAPK();
                } else {
                    installApk();
                }
            }

            @Override
            public void doCancel() {//取消按钮
                // Cancels any download in progress before closing; if no download has started,
                // cancelable is null and the dialog is only dismissed.
                apkCancel();
                allDownloadDialog.dismiss();
            }
        });
    }   //进度条对话框

    private void downloadAPK() {
        String apkUrl = letvApplication.getApkUpdataUrl().trim();
        Log.i(TAG, "downloadAPK: " + apkUrl);
        if (!apkUrl.equals("")) {
            // The file is named after the network version, which is the name installApk looks for
            // once saveApkVersion has recorded that version as the phone version.
            String savePath = LetvApplication.apkDir + letvApplication.getApkNetVersion() + ".apk";
            if (!isInsideApkDir(new File(savePath))) {
                CustomToast.showToast(AppInfoActivity.this, "下载失败，请检查网络和SD卡", 2000);
                allDownloadDialog.dismiss();
                return;
            }
            RequestParams params = new RequestParams(apkUrl);
            params.setSaveFilePath(savePath);
            cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {

                @Override
                public void onSuccess(File result) {
                    Log.i(TAG, "onSuccess: ");
                    // Order matters: the phone version must be updated before installApk runs,
                    // because installApk builds its path from getApkPhoneVersion and would
                    // otherwise look for the previous version's file.
                    saveApkVersion(AppInfoActivity.this, letvApplication.getApkNetVersion());
                    letvApplication.notityApkUpdataData();
                    installApk();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i(TAG, "onError: ");
                    CustomToast.showToast(AppInfoActivity.this, "下载失败，请检查网络和SD卡", 2000);
                    allDownloadDialog.dismiss();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    Log.i(TAG, "onCancelled: ");
                }

                @Override
                public void onFinished() {
                    Log.i(TAG, "onFinished: ");
                }

                @Override
                public void onWaiting() {
                    Log.i(TAG, "onWaiting: ");
                }

                @Override
                public void onStarted() {
                    Log.i(TAG, "onStarted: ");
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // Skips the update while the total size is unknown or zero, which avoids
                    // division by zero; the multiply is done in long, so current 3,000,000 of
                    // total 12,000,000 gives 300,000,000 / 12,000,000 = 25.
                    if (total > 0) {
                        int progress = (int) ((current * 100) / (total));
                        allDownloadDialog.setApkDownloadProgress(progress);
                    }
                }
            });
        }
    }

    private void installApk() {
        File apkfile = new File(LetvApplication.apkDir + letvApplication.getApkPhoneVersion() + ".apk");
        Log.i(TAG, "installApk: " + LetvApplication.apkDir + letvApplication.getApkPhoneVersion() + ".apk");
        // A path outside apkDir or a missing file leads to a download instead, and downloadAPK's
        // success callback calls installApk again once the version has been updated.
        if (!isInsideApkDir(apkfile) || !apkfile.exists()) {
            downloadAPK();
            return;
        }
        // Up to Android 6.0 the installer gets a plain file URI; later releases expose the file
        // through the FileProvider authority and grant the installer read access to it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            this.startActivity(i);
        } else {
            Uri apkUri = FileProvider.getUriForFile(this, "com.zalvenix.wificam.fileprovider",
                    new File(LetvApplication.apkDir + letvApplication.getApkPhoneVersion() + ".apk"));
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
            this.startActivity(i);
        }
    }

    /**
     * Stores the version under "apkPhoneVersion" in the "fw_version" preferences with a
     * synchronous commit, then copies it into LetvApplication so the in-memory value matches.
     */
    public void saveApkVersion(Context context, String apkVersion) {
        SharedPreferences appFwVersion = context.getSharedPreferences("fw_version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appFwVersion.edit();
        editor.putString("apkPhoneVersion", apkVersion);
        editor.commit();
        letvApplication.setApkPhoneVersion(apkVersion);
    }

    private void apkCancel() {
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    /**
     * Resolves both paths canonically, so ".." segments and links are followed, and adds a
     * separator to the base so that a sibling folder whose name merely starts with apkDir's name
     * fails the prefix test; any IOException counts as outside.
     */
    private static boolean isInsideApkDir(File file) {
        try {
            String base = new File(LetvApplication.apkDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
