/*
 * Shows the device settings menu, where each row opens its own settings activity and a switch
 * stores the automatic screen-off choice. It also builds a firmware update dialog that compares
 * the app, phone and recorder versions and starts sending a saved firmware file to the recorder
 * over the application's putFile. The inner UploadListener gets the application's upload callbacks
 * and shares the upload state fields with the dialog's buttons. Those fields are isUploadFw,
 * isOnPutFileComplete, fwPutFileIndex, fwUpLoadSize, fwSaveSize and fwULPaths. When every saved
 * firmware path has been uploaded, the listener closes the dialog and drops the Wi-Fi link.
 */
package com.zalvenix.wificam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenix.wificam.utils.VersionUtils;
import com.zalvenix.wificam.widget.AllDownloadDialog;
import com.zalvenix.wificam.widget.ConfirmDialog;
import com.zalvenix.wificam.widget.CustomToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with the application as the settings-screen message listener and unregisters in
 * onDestroy.
 */
public class SettingListActivity extends AppCompatActivity implements View.OnClickListener, LetvApplication.OnMsgEventListener {

    /**
     * Confirmation dialog whose confirm action is chosen by dialogState.
     */
    private ConfirmDialog mTipsDialog;
    private AllDownloadDialog allDownloadDialog;

    private LinearLayout waitFormatSD;
    private TextView wait_format_SD_Text;
    /*等待动画*/
    AnimationDrawable animationDrawable ;

    private LinearLayout btnBack;

    private LinearLayout btnOpenVideo;
    private LinearLayout btnCallUs;
    private LinearLayout btnChangeWifiPassword;
    private LinearLayout btnVideoQuality;
    private LinearLayout btnVideoTimeSetting;
    private LinearLayout btnImpactSetting;
    private LinearLayout btnFormatSdcard;
    private LinearLayout btnLocalSdcardInfo;
    private LinearLayout btnDvrInfo;
    private LinearLayout btnDvrUpdata;
    private LinearLayout btnRestoreSetting;
    private LinearLayout btnCloseScreen;

    private SwitchCompat screen_close_switchCompat;
    /**
     * Values for dialogState; NOT_STATE makes the confirm button only dismiss the dialog.
     */
    private static final int NOT_STATE = 0;
    private static final int DVR_FORMAT_SDCARF = 1;
    private static final int DVR_RESET_SETTING = 2;
    private int dialogState;

    private static final String TAG = "SettingListActivity";
    /**
     * Shared application object that owns the recorder connection, the settings and the file
     * transfers.
     */
    private LetvApplication letvApplication;

    /**
     * True from onUploadStart until a cancel, an error, or completion of the whole firmware set.
     */
    private boolean isUploadFw = false;
    /**
     * False while a putFile is in flight; doUpdata refuses to start another until
     * onPutFileComplete or onError sets it back to true.
     */
    private boolean isOnPutFileComplete = true;
    /**
     * Local firmware files to send, in upload order; replaced in setListener by the application's
     * list.
     */
    private List<String> fwSavePaths = new ArrayList<>();
    /**
     * Distinct paths already uploaded in the current run; the run is finished when its size equals
     * fwSavePaths.size().
     */
    private List<String> fwULPaths = new ArrayList<>();
    /**
     * Index into fwSavePaths of the file being uploaded; onUploadEnd advances it.
     */
    private int fwPutFileIndex = 0;
    /**
     * Bytes sent so far across all files of the run, and the total size of all saved files; their
     * ratio drives the percent shown.
     */
    private long fwUpLoadSize = 0 ;
    private long fwSaveSize = 0 ;
    private String curULPath = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);

        // The application must be set before the dialog builders below run, because
        // allDownloadDialog reads version strings from it at once.
        letvApplication = (LetvApplication) getApplication();
        letvApplication.setOnMsgEventListenerSettingActivity(this);

        dialogState = NOT_STATE;
        isUploadFw = false;
        isOnPutFileComplete = true;

        // The dialogs are built before findById, which is safe because their click handlers only
        // touch the views later, when a button is pressed.
        tipsDialog(this);
        allDownloadDialog(this);
        findById();
        setListener();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes the screen when the recorder connection has dropped while the user was away.
        if(letvApplication.isDisConnectWifi())
            this.finish();

        letvApplication.setCurrentActivity("SettingListActivity");
    }

    /**
     * Binds the views and sets the screen-off switch from the application's current value before
     * attaching its listener, so the initial setChecked does not trigger a save.
     */
    private void findById() {

        waitFormatSD = (LinearLayout) findViewById(R.id.wait_formatSD);
        wait_format_SD_Text = (TextView) findViewById(R.id.tv_wait_format_sd);

        btnBack = (LinearLayout) findViewById(R.id.btn_setting_list_back);
        btnChangeWifiPassword = (LinearLayout) findViewById(R.id.btn_change_wifi_password);
        btnVideoQuality = (LinearLayout) findViewById(R.id.btn_video_quality);
        btnVideoTimeSetting = (LinearLayout) findViewById(R.id.btn_video_time_setting);
        btnImpactSetting = (LinearLayout) findViewById(R.id.btn_impact_setting);
        btnFormatSdcard = (LinearLayout) findViewById(R.id.btn_format_sdcard);
        btnLocalSdcardInfo = (LinearLayout) findViewById(R.id.btn_local_sdcard_info);
        btnDvrInfo = (LinearLayout) findViewById(R.id.btn_dvr_info);

        btnRestoreSetting = (LinearLayout) findViewById(R.id.btn_restore_settings);

        screen_close_switchCompat = (SwitchCompat) findViewById(R.id.screen_close_switchCompat);

        screen_close_switchCompat.setChecked(letvApplication.isScreenAutoOffLight());
        screen_close_switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates the in-memory flag first and then saves the flag read back from the
                // application, so the stored value matches the application.
                letvApplication.setIsScreenAutoOffLight(isChecked);
                saveData(SettingListActivity.this,"AutoOffLight",
                        letvApplication.isScreenAutoOffLight()?"ON":"OFF");

            }
        });
    }

    private void setListener() {
        btnBack.setOnClickListener(this);
        btnChangeWifiPassword.setOnClickListener(this);
        btnVideoQuality.setOnClickListener(this);
        btnVideoTimeSetting.setOnClickListener(this);
        btnImpactSetting.setOnClickListener(this);
        btnFormatSdcard.setOnClickListener(this);
        btnLocalSdcardInfo.setOnClickListener(this);
        btnDvrInfo.setOnClickListener(this);
        btnRestoreSetting.setOnClickListener(this);

        letvApplication.setOnSettingListUploadListener(new UploadListener());

        // Takes the application's list of saved firmware paths; doUpdata and the upload callbacks
        // read this field at the time they run.
        fwSavePaths = letvApplication.getFwSavePaths();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_setting_list_back:
                this.finish();
                break;
            case R.id.btn_change_wifi_password:
                Intent change_wifi_password = new Intent();
                change_wifi_password.setClass(this, ChangeWifiPasswordActivity.class);
                startActivity(change_wifi_password);
                break;
            case R.id.btn_video_quality:
                Intent video_quality = new Intent();
                video_quality.setClass(this, VideoQualityActivity.class);
                startActivity(video_quality);
                break;
            case R.id.btn_video_time_setting:
                Intent video_time_setting = new Intent();
                video_time_setting.setClass(this, VideoTimeSettingActivity.class);
                startActivity(video_time_setting);
                break;
            case R.id.btn_impact_setting:
                Intent impact_setting = new Intent();
                impact_setting.setClass(this, ImpactSettingActivity.class);
                startActivity(impact_setting);
                break;
            case R.id.btn_format_sdcard:
                Intent format_sdcard = new Intent();
                format_sdcard.setClass(this, FormatSDCardActivity.class);
                startActivity(format_sdcard);
                break;
            case R.id.btn_local_sdcard_info:
                Intent sdcard_info = new Intent();
                sdcard_info.setClass(this, LocalSdcardInfoActivity.class);
                startActivity(sdcard_info);
                break;
            case R.id.btn_dvr_info:
                Intent dvr_info = new Intent();
                dvr_info.setClass(this, DvrInfoActivity.class);
                startActivity(dvr_info);
                break;
            case R.id.btn_restore_settings:
                Intent restore_factory = new Intent();
                restore_factory.setClass(this, RestoreFactoryActivity.class);
                startActivity(restore_factory);
                break;
            default:
                break;
        }

    }

    //Tips点击模态对话框
    public void tipsDialog(Context context) {
        mTipsDialog = new ConfirmDialog(context, "格式化录像仪的TF卡？", "确定", "取消");
        mTipsDialog
                .setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {

                        // A TF card format first checks that a card is present, then shows the
                        // waiting overlay and starts its animation. A reset builds a
                        // default_setting=on message and sends it.
                        switch (dialogState) {
                            case DVR_FORMAT_SDCARF:
                                if (letvApplication.isSDCardInsert()) {
                                    letvApplication.formatSD("C:");
                                    waitFormatSD.setVisibility(View.VISIBLE);
                                    animationDrawable = (AnimationDrawable) wait_format_SD_Text.getBackground();
                                    animationDrawable.start();
                                } else {
                                    CustomToast.showToast(getApplicationContext(), "TF卡不存在", 1000);
                                }
                                break;
                            case DVR_RESET_SETTING:
                                String resetSet = LetvApplication.MontageSetMsg("default_setting","on");
                                letvApplication.setSetting(resetSet);
                                break;
                            default:
                                break;

                        }
                        // Dismisses the dialog whichever case ran, including NOT_STATE.
                        mTipsDialog.dismiss();
                    }

                    @Override
                    public void doCancel() {
                        mTipsDialog.dismiss();
                    }
                });
    }

    //更新dvr fw对话框
    private void allDownloadDialog(Context context) {
        // Creates the dialog only once and disables closing it by touching outside, so the user
        // cannot hide it during an upload.
        if (allDownloadDialog == null)
            allDownloadDialog = new AllDownloadDialog(context);
        allDownloadDialog.setCanceledOnTouchOutside(false);

        String apkLocalVersion = letvApplication.getApkLocalVersion();
        // The version strings are read once here and captured as finals, so the button handlers
        // compare the values present when the screen was created.
        final String dvrFwVersion = letvApplication.getDvrFwVersion();
        String apkNetVersion = letvApplication.getApkNetVersion();
        final String httpFwVersion = letvApplication.getHttpFwVersion();

        letvApplication.getApkPhoneVersion();
        final String phoneFwVersion = letvApplication.getPhoneFwVersion();

        allDownloadDialog.setApkVersionNow(apkLocalVersion);
        allDownloadDialog.setFwVersionNow(dvrFwVersion);
        allDownloadDialog.setFwVersionDvr(dvrFwVersion);

        allDownloadDialog.setApkVersionNew(apkNetVersion);
        allDownloadDialog.setFwVersionNew(httpFwVersion);
        allDownloadDialog.setFwVersionPhone(httpFwVersion);

        // A 100 value marks the matching step as already done. App versions must be equal as
        // strings, while firmware versions use compareFwVersion, where a result of 0 or more means
        // the first is at least as new.
        if(apkLocalVersion.equals(apkNetVersion))
        {
            allDownloadDialog.setApkDownloadProgress(100);
        }

        if(VersionUtils.compareFwVersion(phoneFwVersion,httpFwVersion) >= 0)
        {
            allDownloadDialog.setFwDownloadProgress(100);
        }

        if(VersionUtils.compareFwVersion(dvrFwVersion,httpFwVersion) >= 0)
        {
            allDownloadDialog.setFwUploadProgress(100);
        }

        allDownloadDialog
                .setClicklistener(new AllDownloadDialog.ClickListenerInterface() {
                    @Override
                    public void doUpdata() {

                        // The checks run in a fixed order: card present, recorder not already
                        // current, phone copy not older than the server's, then no putFile still
                        // in progress.
                        if(!letvApplication.isSDCardInsert()) {
                            CustomToast.showToast(SettingListActivity.this, "TF卡不存在！", 3000);
                            return ;
                        }

                        /**
                         * dvr firmware is already up to date
                         */
                        if(VersionUtils.compareFwVersion(dvrFwVersion,httpFwVersion) >= 0) {
                            CustomToast.showToast(SettingListActivity.this, "录像仪版本已最新！", 3000);
                            return ;
                        }

                        /**
                         * firmware on the phone is outdated, needs network download
                         */
                        if(VersionUtils.compareFwVersion(phoneFwVersion,httpFwVersion) < 0)
                        {
                            CustomToast.showToast(SettingListActivity.this, "请连接网络,下载最新固件！", 2000);
                            return ;
                        }

                        // If isUploadFw is false while a putFile is still open, a cancel is
                        // waiting to finish, so a different toast is shown.
                        if(!isOnPutFileComplete) {
                            if(!isUploadFw)
                                CustomToast.showToast(SettingListActivity.this, "正在停止更新,请稍后...", 2000);
                            else
                                CustomToast.showToast(SettingListActivity.this, "正在更新,请勿操作.", 2000);
                            return;
                        }

                        /**
                         * update
                         */
                        Log.i(TAG, "fwSavePaths.size(): "+fwSavePaths.size() + " isUploadFw:" + isUploadFw);
                        // Also returns when there is nothing to send or a run is already active.
                        if( fwSavePaths.size() == 0 || isUploadFw)
                            return ;

                        // Resets the run counters and measures the total bytes before the first
                        // putFile, so onUploadProgress has its denominator ready.
                        fwPutFileIndex = 0;
                        fwUpLoadSize = 0;
                        fwSaveSize = getSaveFileSize();
                        fwULPaths.clear();

                        String putFilefwSave = fwSavePaths.get(0);
                        // Keeps the part after the last slash, for example /sdcard/fw/dvr.bin
                        // gives dvr.bin and the target /tmp/SD0/dvr.bin. A path with no slash is
                        // used whole, because lastIndexOf returns -1.
                        String dvrBin = putFilefwSave.substring(putFilefwSave.lastIndexOf("/") + 1);

                        Log.i(TAG, "putFile:" );
                        letvApplication.putFile(putFilefwSave, "/tmp/SD0/" + dvrBin);
                    }

                    @Override
                    public void doCancel() {
                        // Clears isUploadFw before cancelling, so later callbacks see the run as
                        // stopped. If the current index is in range and the application reports an
                        // active upload, that file's target is cancelled; otherwise the connection
                        // activity is told to cancel.
                        if(isUploadFw)
                        {
                            Log.e(TAG, "~~~~ssdas");
                            isUploadFw = false;
                            if(fwSavePaths.size() > fwPutFileIndex && letvApplication.isUpLoading()) {
                                String canelPutFilefwSave = fwSavePaths.get(fwPutFileIndex);
                                String canelDvrBin = canelPutFilefwSave.substring(canelPutFilefwSave.lastIndexOf("/") + 1);
                                letvApplication.cancelPutFile("/tmp/SD0/" + canelDvrBin);
                            }
                            else
                            {
                                letvApplication.notifyConnetActivityCancelUL();
                            }

                        }

                        // Closes the dialog whether or not an upload was running.
                        allDownloadDialog.dismiss();
                    }
                });
    }

    /**
     * Adds up the lengths of the saved firmware files; missing files count as 0, so the total can
     * be 0, and onUploadProgress checks for that.
     */
    private long getSaveFileSize()
    {
        long size = 0;
        for(String path : fwSavePaths) {
            File file = new File(path);
            if(file.exists())
                size += file.length();
        }

        return size;
    }

    /**
     * Appends the path only if it is not already in the list, using a linear scan, so a repeated
     * end callback for the same file cannot count it twice.
     */
    private void addFwULPath(String path)
    {
        for(int i = 0 ;i < fwULPaths.size(); i++)
        {
            if(path.equals(fwULPaths.get(i)))
                return;
        }

        fwULPaths.add(path);
    }

    @Override
    public void onMsgEvent(int msg) {
    }

    /**
     * Receives callbacks for each file transfer. It expects onUploadStart, any number of
     * onUploadProgress calls, then onUploadEnd and onPutFileComplete, with onCancel or onError
     * able to stop the sequence.
     */
    public class UploadListener implements LetvApplication.OnUploadEventListener {

        /**
         * Current and last shown whole percent for the dialog's progress bar.
         */
        int curr = 0;
        int prev = 0;

        @Override
        public void onUploadStart(String srcPath) {
            curULPath = srcPath;

            isOnPutFileComplete = false;
            // The dialog is reset and shown only for the first file of a run, when no upload is
            // active and no path has finished yet.
            if(!isUploadFw && fwULPaths.size() == 0) {
                if(allDownloadDialog != null) {
                    allDownloadDialog.setFwUploadProgress(0);
                    allDownloadDialog.setUlFw(0);
                    allDownloadDialog.setUlTotleFw(fwSaveSize);
                    allDownloadDialog.show();
                }

                CustomToast.showToast(SettingListActivity.this, "升级中，请勿操作！", 2000);
            }
            isUploadFw = true;
            // Resets the last shown percent per file while fwUpLoadSize keeps counting, so the
            // next progress call redraws the bar right away.
            prev = 0;
            curr = 0;
        }

        @Override
        public void onUploadProgress(int val) {
            // The value is added to the running byte total, so it is treated as the size of a new
            // chunk.
            fwUpLoadSize += val ;
            // Integer percent of the whole run: with 2,000,000 total bytes and 30,000 sent,
            // 3,000,000/2,000,000 gives 1. The multiply happens in long before the cast.
            if(fwSaveSize != 0)
                curr = (int) ((fwUpLoadSize * 100) / fwSaveSize);

            // Redraws only when the percent has risen by at least one, which limits dialog
            // updates.
            if(curr - prev >= 1) {
                if(allDownloadDialog != null) {
                    allDownloadDialog.setFwUploadProgress(curr);
                    allDownloadDialog.setUlFw(fwUpLoadSize);
                }
                prev = curr;
            }
        }

        @Override
        public void onUploadEnd() {
            // Records the file at fwPutFileIndex as sent, so it needs one end call per started
            // file with the index still inside fwSavePaths.
            addFwULPath(fwSavePaths.get(fwPutFileIndex));
            fwPutFileIndex++;

            // After the last file the recorder is disconnected and automatic reconnection is
            // turned off, and the application's timer is started.
            if(fwULPaths.size() == fwSavePaths.size()) {
                if(allDownloadDialog != null)
                    allDownloadDialog.dismiss();
                CustomToast.showToast(SettingListActivity.this, "升级成功，请稍后。", 2000);

                letvApplication.disConnectWifi();
                letvApplication.setAgreeConWifi(false);
                letvApplication.startAgreeConWifiTimer();
            }
        }

        @Override
        public void onCancel() {
            isUploadFw = false;
        }

        @Override
        public void onError(int state) {
            isUploadFw = false;
            isOnPutFileComplete = true;
            CustomToast.showToast(SettingListActivity.this, "升级出错！！！", 3000);
        }

        @Override
        public void onPutFileComplete() {
            // Ends the run only when every file is recorded; otherwise isUploadFw stays true, so
            // the next file's onUploadStart does not reopen the dialog.
            if(fwULPaths.size() == fwSavePaths.size() && isUploadFw)
                isUploadFw = false;

            isOnPutFileComplete = true;
        }
    }

    /**
     * Writes one string into the private fw_version preferences file; commit writes synchronously
     * on the calling thread.
     */
    private void saveData(Context context,String key,String data) {

        SharedPreferences sharedPreferences = context
                .getSharedPreferences("fw_version", Context.MODE_PRIVATE);
        // 创建Editor
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 存储
        editor.putString(key, data);

        // 提交
        editor.commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the upload and message listeners so that the application neither keeps nor
        // calls a destroyed activity.
        letvApplication.setOnSettingListUploadListener(null);
        letvApplication.setOnMsgEventListenerSettingActivity(null);
    }
}
