/*
 * Runs the home screen of a Wi-Fi recorder app. It joins the recorder's Wi-Fi network, opens a
 * session with it, and checks remote JSON lists for newer app and firmware releases. Broadcasts
 * from WifiStatusReceiver, session events in onMsgEvent, Wi-Fi results in OnWifiConnectCompleted,
 * and download callbacks all post numbered messages to mHandler, which changes the dialogs on the
 * main thread. fileState chooses what the update dialogs' buttons do, and mDilogState chooses what
 * the tips dialog's OK button does. Firmware files are saved per model, checked by MD5, recorded
 * in UpdataInfo rows keyed by model, and pushed one at a time to the recorder by UploadListener.
 * Timers watch whether the app is still in front and drop the session when it is not.
 */
package com.zalvenix.wificam;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisavio.remotecamera.IChannelListener;
import com.zalvenix.wificam.entity.UpdataInfo;
import com.zalvenix.wificam.utils.FileUtils;
import com.zalvenix.wificam.utils.MD5;
import com.zalvenix.wificam.utils.NetWorkUtils;
import com.zalvenix.wificam.utils.UpdataInfoDBUtils;
import com.zalvenix.wificam.utils.VersionUtils;
import com.zalvenix.wificam.utils.WifiConnector;
import com.zalvenix.wificam.widget.AllDownloadDialog;
import com.zalvenix.wificam.widget.ConfirmDialog_1;
import com.zalvenix.wificam.widget.CustomToast;
import com.zalvenix.wificam.widget.DvrDownloadDialog;
import com.zalvenix.wificam.widget.TipsInfoDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

/**
 * The activity registers itself with letvApp for channel messages in onCreate and with
 * mWifiConnector for Wi-Fi results in onResume, so both kinds of event arrive here while it lives.
 */
public class ConnectActivity extends AppCompatActivity implements View.OnClickListener, LetvApplication.OnMsgEventListener, WifiConnector.WifiConnectListener {

    private final String TAG = "ConnectActivity";

    /**
     * Shared application object that holds the session, socket, Wi-Fi credentials and every
     * version string; most setters here copy the local version fields into it so other screens
     * read the same values.
     */
    private LetvApplication letvApp;
    /**
     * Joined with the installed version name to form verApkName, which is compared
     * case-insensitively with the network version name to decide whether the app is already
     * current.
     */
    public static final String APK_VERSION_NAME = "WifiCam_";
    /**
     * Key for the name of the last downloaded app build, used to find the local .apk under
     * LetvApplication.apkDir.
     */
    public static final String APK_PHONE_VERSION = "apkPhoneVersion";
    public static final String DVR_FW_VERSION = "DvrFwVersion";
    public static final String HTTP_FW_VERSION = "httpFwVersion";
    public static final String PHOTO_FW_VERSION = "PhotoFwVersion";
    public static final String APK_NET_VERSION = "apkNetVersion";
    /**
     * Name of the SharedPreferences file that holds the version keys, the last recorder model, the
     * saved Wi-Fi SSID and password, and the screen auto-off setting.
     */
    public static final String FW_VERSION = "fw_version";
    /**
     * Key under which the model of the last connected recorder is stored, so firmware lookups work
     * before any session exists.
     */
    public static final String FW_PRE_MODEL = "fwPreModel";
    public static final String FW_URL_S = "FwUrls";

    /**
     * USE_APP_TIME names a separate preferences file; USE_TIME is the key in it that holds the
     * date the SD card was last formatted, read by getDataToApk.
     */
    public static final String USE_APP_TIME = "use_app_time";
    public static final String USE_TIME = "use_time";
    private WifiManager mWifiManager;
    private LocationManager mLocationManager;
    private TextView btnConnect;
    private LinearLayout btnDVR;
    private LinearLayout btnLocalPhotos;
    private ImageView dvr_Image, photo_Image;
    private TextView dvr_Text, photo_Text;
    /**
     * Created once as a field so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    private WifiStatusReceiver wifiStatusReceiver = new WifiStatusReceiver();
    private LinearLayout btnSettingWifi, btnGeneralSetting;
    private TextView btnOpenWifiList, tv_line5, txAppUpdataFlag;
    private LinearLayout waitInitDvr;
    private TextView waitUploadInitDvr;
    private AnimationDrawable animationDrawable;
    private WifiConnector mWifiConnector;
    private boolean wifiStatus;
    private TipsInfoDialog tipsInfoDialog;
    private DvrDownloadDialog dvrDownloadDialog;
    private AllDownloadDialog allDownloadDialog;
    private ConfirmDialog_1 confirmDialog_1;
    /**
     * canceled is the stop flag that running firmware download loops poll; isSessionTimerOut is
     * true when no connect timeout is pending, and onMsgEvent reads it to decide between retrying
     * the session and giving up.
     */
    private boolean canceled, isDestroy = true, isSessionTimerOut = true;
    private Timer sessionTimerOut = null;
    private boolean isSessionClick = true;
    private Timer sessionClickTimer = null;

    /**
     * Stays null until DownloadService is bound through conn; the app-download handler cases call
     * getApkSize on it, so they rely on the callback only being registered after binding.
     */
    private DownloadService.DownloadBinder binder;
    private TextView connect_Text;
    private int progress;
    /**
     * udataUrl is the app package URL from the update list; it is started right away when the
     * service connects.
     */
    private String udataUrl = "", udataFwUrl = "";
    /**
     * fwPreModel is the model of the last connected recorder; it names the firmware folder and
     * filters the firmware list. fwModel is the model reported by the current session.
     */
    private String netApkName = "", verApkName = "", fwPreModel = "", fwModel = "";
    private String newFwVersion = "";
    /**
     * curUpdataInfo is the row being edited for the current model; updataInfoMap caches all rows
     * by model and is reloaded from the database after each save.
     */
    private UpdataInfo curUpdataInfo = null;
    private Map<String, UpdataInfo> updataInfoMap = new HashMap<>();
    /**
     * Values for mDilogState, except DIALOG_UNINSTALL_APK, which is stored in fileState so that
     * confirmDialog_1 uninstalls the old app.
     */
    private static final int DIALOG_OPEN_APK_DOWNLOAD = 8;
    private static final int DIALOG_UNINSTALL_APK = 9;
    private static final int DVR_EVENT_RECORD = 6;
    private static final int DVR_INIT_STATE = 5;
    private static final int DVR_SYSTEM_BUSY = 7;

    /**
     * Values for fileState, which chooses the action of allDownloadDialog, confirmDialog_1 and
     * dvrDownloadDialog: push firmware, download firmware, download the app, install the app, or
     * nothing.
     */
    private static final int FILE_FW_UPLOAD = 1;
    private static final int FILE_FW_DOWMLOAD = 2;
    private static final int FILE_APK_DOWMLOAD = 3;
    private static final int FILE_INSTALL_APK = 4;
    private static final int FILE_STATE_UNKNOWN = 0;
    /**
     * Reset to DVR_INIT_STATE after every OK press, so a later tip with no special state only
     * closes the dialog.
     */
    private int mDilogState = DVR_INIT_STATE;
    /**
     * Binding connection to DownloadService. On connect it keeps the binder, registers callback so
     * progress arrives as handler messages, and starts the app download at once when a URL is
     * known, so binding alone begins the download.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBinded = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DownloadService.DownloadBinder) service;
            System.out.println("服务启动!!!");
            isBinded = true;
            binder.addCallback(callback);
            if (udataUrl.trim() != "") {
                binder.start(udataUrl);
            }
        }
    };
    /**
     * Root folder for downloaded firmware; each file goes into a subfolder named after fwPreModel.
     */
    private String dvrBinSavePath = Environment.getExternalStorageDirectory()+"/WifiCam/updateApk";
    /**
     * Starts at -1 so the first 0% report passes the throttle in downLoadFile; it is reset to -1
     * before each new download and by cancel.
     */
    private int lastRate = -1;//最新一次的通知进度，单位是百分比
    /**
     * Empty string means the version is unknown or no copy exists; checkFwPhoneExists and
     * deleteFwInPhone clear phoneFwVersion this way.
     */
    private String phoneFwVersion = "", dvrFwVersion = "", httpFwVersion = "", apkPhoneVersion = "";
    private int fileState = FILE_STATE_UNKNOWN;
    /**
     * isFwDownload keeps downLoadDvr from starting a second run while one is active; isBinded
     * tells onDestroy whether unbindService is needed.
     */
    private boolean isFwDownload = false, isBinded;

    /**
     * Last network class seen from NetWorkUtils, 0 meaning no network; the receiver acts only when
     * this value changes.
     */
    private int netWorkType = 0;
    /**
     * Set when the app download is offered; it holds back the automatic firmware offer, and
     * cancelling the app offer then moves on to the firmware offer.
     */
    private  boolean isOnSeleteUpdataApkDialog = false;
    private  boolean isNeetUpdataFW = false;
    /**
     * True while firmware is being pushed; it blocks a second push and keeps the disconnect timer
     * from dropping the session mid-upload.
     */
    private boolean isUploadFw = false;
    private TextView tvHelp;
    private Timer startActivityTimer = null;
    /**
     * The single thread runs the app list fetch and then the firmware list fetch in order; the
     * two-thread pool runs firmware downloads.
     */
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    ExecutorService fixedThreadExecutor = Executors.newFixedThreadPool(2);
    /**
     * fwUrlList and fwUrlMD5s are parallel lists filled from the same firmware entry, so index i
     * of one matches index i of the other.
     */
    private List<String> fwUrlList = new ArrayList<String>();
    private List<String> fwUrlMD5s = new ArrayList<String>();
    /**
     * fwSavePaths holds local files that finished downloading; fwULPaths holds those already
     * pushed to the recorder, and upload is complete when both sizes match.
     */
    private List<String> fwSavePaths = new ArrayList<String>();
    private List<String> fwULPaths = new ArrayList<String>();
    /**
     * Total byte size of all firmware URLs, used as the denominator for download percent across
     * every file together.
     */
    private int fwListLength = 0;
    /**
     * Index in fwSavePaths of the file being pushed; onUploadEnd advances it and onPutFileComplete
     * uses it to pick the next file.
     */
    private int fwPutFileIndex = 0;
    /**
     * fwSaveSize is the total bytes of the saved files, fwDownLoadSize the bytes read over all
     * downloads, and fwUpLoadSize the bytes reported pushed; the download and upload counters
     * serve as percent numerators.
     */
    private long fwSaveSize = 0;
    private long fwDownLoadSize = 0;
    private long fwUpLoadSize = 0;
    private Timer appBackHomeTimer = null;
    /**
     * Set once recorder info arrives or the disconnect timer runs; the connect-timeout message
     * reports failure only while it is false.
     */
    private boolean bCanGetDvrInfo = false;
    private Timer uploadTimer = null;
    /**
     * Set in onDestroy so the receiver does not relaunch this activity after it has been
     * destroyed.
     */
    private boolean destroyApp = false;
    private Timer disConnectWifiTimer = null;
    /**
     * Set when the home key is pressed; onResume and isAppRunnig clear it, and while it is set a
     * new session schedules its own disconnect.
     */
    private boolean appBackHome = false;
    /**
     * Set on the back key; it suppresses connect results, alerts and the timeout message, and
     * makes onDestroy cancel a pending connect.
     */
    private boolean backKeyCode = false;
    private Timer  dvrPrepareInitTimer = null;
    /**
     * Tracked from screen on/off broadcasts; the app-running timer does not schedule a disconnect
     * while the screen is off.
     */
    private boolean isScreenOn = true;
    private Timer appRunningTimer = null;
    /**
     * Keeps the app-running timer from scheduling the disconnect timer again while one is already
     * pending.
     */
    private boolean disConnectStart = false;

    /**
     * Order matters here: the database cache is read before getFwVersion looks up the stored
     * model, and the dialogs exist before getDataToApk may show the format reminder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);

        // Fills updataInfoMap, which getFwVersion below reads to restore the versions of the last
        // recorder model.
        getInfoFormDB();
        String version = VersionUtils.getVerName(this);
        verApkName = APK_VERSION_NAME+version;
        Log.i(TAG, "onCreate: "+verApkName);

        // The dialogs are built first because later steps in this method, such as getDataToApk and
        // the uninstall prompt, show them.
        dvrDownloadDialog(this);
        tipsInfoDialog(this);
        confirmDialog_1(this);
        allDownloadDialog(this);

        // If an older package name is still installed, ask to remove it; with fileState set to
        // DIALOG_UNINSTALL_APK, the confirm button calls FileUtils.uninstallApk.
        if(VersionUtils.checkApplication(this,"com.zalvenix.tf023")){
            confirmDialog_1.setTips("发现旧版本程序");
            confirmDialog_1.setTips_1("'我的录像仪v2',是否卸载？");
            fileState = DIALOG_UNINSTALL_APK;
            confirmDialog_1.show();
        }

        // WifiManager is taken from the application context; openWlan below uses it, so it must be
        // set first.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        openWlan();
        letvApp = (LetvApplication) getApplication();
        // Hooks this activity into the application's channel and upload events; UploadListener
        // then drives the chained firmware push.
        letvApp.setOnMsgEventListenerConnect(this);
        letvApp.setOnUploadEventListener(new UploadListener());
        letvApp.setEnterLiveStatus(false);
        getDataToApk();
        // The connector is shared through the application; its connecting flag is reset so a fresh
        // connect can begin.
        mWifiConnector = letvApp.getWifiConnector();
        mWifiConnector.setbConnecting(false);

        btnConnect = (TextView) findViewById(R.id.tv_connect);
        btnDVR = (LinearLayout) findViewById(R.id.btn_dvr);
        btnLocalPhotos = (LinearLayout) findViewById(R.id.btn_local_photos);
        dvr_Image = (ImageView) findViewById(R.id.dvr_image);
        photo_Image = (ImageView) findViewById(R.id.photo_image);
        dvr_Text = (TextView) findViewById(R.id.dvr_text);
        photo_Text = (TextView) findViewById(R.id.photo_text);

        btnSettingWifi = (LinearLayout) findViewById(R.id.dvr_setting_wifi);
        btnGeneralSetting = (LinearLayout) findViewById(R.id.general_setting);

        txAppUpdataFlag = (TextView) findViewById(R.id.tx_setting_updata);

        waitInitDvr = (LinearLayout) findViewById(R.id.wait_init_dvr);
        waitUploadInitDvr = (TextView) findViewById(R.id.tv_wait_upload_init_dvr);

        // Wi-Fi and connectivity changes drive the update checks and disconnect handling, the
        // close-system-dialogs action detects the home key, and the screen actions feed
        // isScreenOn.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(wifiStatusReceiver, filter);

        // Loads the stored versions, credentials and saved file list; the dialog set-up below
        // shows those values, so this call must come first.
        getFwVersion(this);
        letvApp.setApkLocalVersion(verApkName);

        if(allDownloadDialog != null){
            allDownloadDialog.setApkVersionNow(verApkName);
            allDownloadDialog.setFwVersionNow(dvrFwVersion);
            allDownloadDialog.setFwVersionDvr(dvrFwVersion);
            allDownloadDialog.setApkVersionNew(netApkName);
            allDownloadDialog.setFwVersionNew(httpFwVersion);
            allDownloadDialog.setFwVersionPhone(httpFwVersion);
            // Installed name equal to the network name, ignoring case, means the app is current,
            // so its progress shows as done.
            if(verApkName.toLowerCase().equals(netApkName.toLowerCase()))
                allDownloadDialog.setApkDownloadProgress(100);
            // The update marker shows only when the network version code is higher than the
            // installed one.
            if(letvApp.getApkCode() < letvApp.getNetCode())
            {
                txAppUpdataFlag.setVisibility(View.VISIBLE);
            }else{
                txAppUpdataFlag.setVisibility(View.GONE);
            }
            // compareFwVersion at 0 or above means the phone copy is at least as new as the
            // network release, so the download shows as finished.
            if(VersionUtils.compareFwVersion(phoneFwVersion,httpFwVersion) >= 0)
            {
                allDownloadDialog.setFwDownloadProgress(100);
            }
            // When the recorder already runs the network release or newer, the upload shows
            // complete and the displayed new and phone versions are replaced by the recorder's
            // own.
            if(VersionUtils.compareFwVersion(dvrFwVersion,httpFwVersion) >= 0){
                allDownloadDialog.setFwUploadProgress(100);
                allDownloadDialog.setFwVersionNew(dvrFwVersion);
                allDownloadDialog.setFwVersionPhone(dvrFwVersion);
            }
        }
    }

    /**
     * Returns the package of the top activity in the most recent task, taken from the first entry
     * of getRunningTasks(1).
     */
    public String getRunnigPackage() {
        String runningPackage = "";
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ComponentName componentName = activityManager.getRunningTasks(1).get(0).topActivity;
        runningPackage = componentName.getPackageName();
        return runningPackage;
    }

    /**
     * Compares the top task's package with the home launcher packages; the loop returns on the
     * first non-null entry, so only that entry is compared.
     */
    public boolean isHome() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        String runningPackage = rti.get(0).topActivity.getPackageName();
        ArrayList<String> desktopAppPackages = getHomePackages();

        for(int i = 0; i < desktopAppPackages.size(); i++){
            String desktopAppPack = desktopAppPackages.get(i);
            if(desktopAppPack != null){
                return desktopAppPack.equals(runningPackage);
            }
        }

        return false;
    }

    /**
     * True when getCurrentPkgName matches this package; as a side effect it clears appBackHome,
     * since the app is in front again.
     */
    public boolean isAppRunnig(){
        boolean ret = false;
        if (getPackageName().equals(getCurrentPkgName())) {
                appBackHome = false;
                ret = true;
        }

        return ret;
    }
    /**
     * On API 22 and above it reads the hidden processState field by reflection and takes the first
     * foreground process whose state equals START_TASK_TO_FRONT; that process name is returned, or
     * null when none matches. Below API 22 it returns the base activity package of the top task.
     */
    public String getCurrentPkgName() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String pkgName = null;
        if (Build.VERSION.SDK_INT >= 22) {
            final int START_TASK_TO_FRONT = 2;
            ActivityManager.RunningAppProcessInfo currentInfo = null;
            Field field = null;
            // If the field lookup fails, field stays null, getInt then throws inside the inner
            // try, state stays null, and no process is chosen.
            try {
                field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo app : appList) {
                if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Integer state = null;
                    try {
                        state = field.getInt(app);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (state != null && state == START_TASK_TO_FRONT) {
                        currentInfo = app;
                        break;
                    }
                }
            }
            if (currentInfo != null) {
                pkgName = currentInfo.processName;
            }
        } else {
            ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
            pkgName = runningTaskInfo.baseActivity.getPackageName();
        }
        return pkgName;
    }

    /**
     * 获得属于桌面的应用的应用包名称
     * @return 返回包含所有包名的字符串列表
     */
    public ArrayList<String> getHomePackages() {
        // Gathers the package of every activity that answers MAIN with the HOME category under
        // MATCH_DEFAULT_ONLY; one package can appear more than once if it offers several home
        // activities.
        ArrayList<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * Sets both buttons from the session state: connect is enabled only without a session, the
     * recorder button only with one. Click listeners are attached on every call; each call
     * replaces the earlier listener.
     */
    public void initButtonStatus() {
        ColorStateList enabledColors;
        ColorStateList disabledColors;
        if (!letvApp.isSessionState()) {
            btnConnect.setEnabled(true);
            Resources resources = this.getBaseContext().getResources();
            // getColorStateList can return null, so text and colour are changed only when the
            // colour list resolves.
            enabledColors = resources.getColorStateList(R.color.tx_dvr_button);
            if (enabledColors != null)
            {
                btnConnect.setTextColor(enabledColors);
                btnConnect.setText("连接录像仪");
            }

        }else{
            btnConnect.setEnabled(false);
            Resources resources = this.getBaseContext().getResources();
            disabledColors = resources.getColorStateList(R.color.main_bottom_text);
            if (disabledColors != null)
            {
                btnConnect.setTextColor(disabledColors);
                btnConnect.setText("连接成功");
            }

        }

        if (letvApp.isSessionState()) {
            btnDVR.setEnabled(true);
            dvr_Image.setBackgroundResource(R.drawable.dvr_button_click);
            enabledColors = this.getBaseContext().getResources().getColorStateList(R.color.tx_dvr_button);
            if (enabledColors != null)
                dvr_Text.setTextColor(enabledColors);
        }else {
            btnDVR.setEnabled(false);
            dvr_Image.setBackgroundResource(R.mipmap.luxiangyi_u2);
            disabledColors = this.getBaseContext().getResources().getColorStateList(R.color.main_bottom_text);
            if (disabledColors != null)
                dvr_Text.setTextColor(disabledColors);
        }

        btnConnect.setOnClickListener(this);
        btnDVR.setOnClickListener(this);
        btnLocalPhotos.setOnClickListener(this);
        btnSettingWifi.setOnClickListener(this);
        btnGeneralSetting.setOnClickListener(this);
    }

    /**
     * Arms an 8 second connect timeout, cancelling any earlier one. On expiry it marks the timeout
     * as passed and posts message 14, which reports failure unless recorder info has already
     * arrived.
     */
    private void startSessionTimerOut(){
        isSessionTimerOut = false;
        if (sessionTimerOut != null)
            sessionTimerOut.cancel();
        sessionTimerOut = null;
        sessionTimerOut = new Timer();
        sessionTimerOut.schedule(new TimerTask() {
            @Override
            public void run() {
                isSessionTimerOut = true;
                mHandler.sendEmptyMessage(14);
            }
        }, 8000);
    }

    /**
     * Cancels the connect timeout and marks it passed, so onMsgEvent stops retrying the session.
     */
    private void stopSessionTimerOut(){
        isSessionTimerOut = true;
        if (sessionTimerOut != null){
            sessionTimerOut.cancel();
        }
        sessionTimerOut = null;
    }

    private void startSessionClickTimer(){
        isSessionClick = false;
        if (sessionClickTimer != null)
            sessionClickTimer.cancel();
        sessionClickTimer = null;
        sessionClickTimer = new Timer();
        sessionClickTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                isSessionClick = true;
            }
        }, 2000);
    }

    /**
     * Runs off the main thread; if Wi-Fi is off it tries to enable it and posts 19 when refused or
     * 20 when started. Nothing is posted when Wi-Fi is already on.
     */
    private void openWlan() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!mWifiManager.isWifiEnabled()) {
                    if (!mWifiManager.setWifiEnabled(true))
                    {
                        mHandler.sendEmptyMessage(19);
                    }else{
                        mHandler.sendEmptyMessage(20);
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Refreshes the update marker, clears the back, home and destroy flags since the screen is
     * visible again, routes connector results here, and records this screen's name for
     * isSkipConnectActivity and checkFwAndUpload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(letvApp.isAppNeetUpdata()){
            txAppUpdataFlag.setVisibility(View.VISIBLE);
        }else{
            txAppUpdataFlag.setVisibility(View.GONE);
        }
        appBackHome = false;
        destroyApp = false;
        backKeyCode = false;
        mWifiConnector.setConnectActivityListener(this);
        letvApp.setCurrentActivity("ConnectActivity");
        // The disconnect timer sets this flag after a timed disconnect; the label is reset once
        // and the flag cleared.
        if(letvApp.isDisConnectWifi())
        {
            btnConnect.setText("连接录像仪");
            letvApp.setDisConnectWifi(false);
        }

        // The in-progress label ("正在连接...") works as the connecting flag, so the button is not
        // refreshed while a connection is under way.
        if(!btnConnect.getText().toString().equals("正在连接...")){
            initButtonStatus();
        }

    }
    /**
     * Request code 1 is the Wi-Fi list; result 99 with extra "conWifi" equal to "true" means a
     * connection started there. The SSID and password are then stored under FW_VERSION so
     * getFwVersion restores them on the next launch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 99)
        {
            if(data.getStringExtra("conWifi").equals("true"))
            {
                btnConnect.setText("正在连接...");
                saveFwVersion(this,"WifiSSID",letvApp.getConWifiSSID());
                saveFwVersion(this,"WifiPW",letvApp.getConWifiPW());
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Stopping the timeout here keeps message 14 from showing a failure after the user has
        // left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyCode = true;
            stopSessionTimerOut();

        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Tears down Wi-Fi, socket and timers. A pending connect is cancelled only when leaving by
     * back. The receiver registered in onCreate is removed, the service is unbound if bound, and
     * DownloadService is stopped only when the binder reports the download cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyApp = true;
        letvApp.disConnectWifi();
        letvApp.closeSocket();
        stopDisConnectWifiTimer();
        stopDvrPrepareInitTimer();
        if(backKeyCode)
            mWifiConnector.cancelConnect();
        letvApp.setSessionState(false);
        unregisterReceiver(wifiStatusReceiver);
        if (isBinded) {
            System.out.println(" onDestroy   unbindservice");
            unbindService(conn);
        }
        if (binder != null && binder.isCanceled()) {
            System.out.println(" onDestroy  stopservice");
            Intent it = new Intent(this, DownloadService.class);
            stopService(it);
        }
    }

    /**
     * Each button maps to one action; the connect and Wi-Fi settings buttons do nothing while the
     * in-progress label is showing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_connect:
                if (!btnConnect.getText().toString().equals("正在连接..."))
                {
                    // Without saved credentials the user is told no recorder was connected yet and
                    // is sent to the Wi-Fi list with request code 1, which onActivityResult
                    // handles.
                    if (letvApp.getConWifiSSID() != "" && letvApp.getConWifiPW() != "")
                    {
                        btnConnect.setText("正在连接...");
                        // startScan returns at once and getScanResults gives the latest available
                        // list; if the saved SSID is in it, message 16 starts the connect,
                        // otherwise 17 sends the user to pick a network.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mWifiManager.startScan();
                                for (int i = 0; i < mWifiManager.getScanResults().size(); i++) {
                                    if(letvApp.getConWifiSSID() != null && letvApp.getConWifiSSID().equals(mWifiManager.getScanResults().get(i).SSID))
                                    {
                                        mHandler.sendEmptyMessage(16);
                                        return;
                                    }
                                }
                                mHandler.sendEmptyMessage(17);
                            }
                        }).start();

                    }else{
                        CustomToast.showToast(getApplicationContext(), "您还未连接过录像仪", 2000);
                        Intent intentWifi = new Intent(this, WifiListActivity.class);
                        startActivityForResult(intentWifi, 1);
                    }
                }
                break;
            case R.id.dvr_setting_wifi:
                if (!btnConnect.getText().toString().equals("正在连接...")) {
                    Intent intentWifi = new Intent(this, WifiListActivity.class);
                    startActivityForResult(intentWifi, 1);
                }
                break;
            // Reached only with a session, because initButtonStatus disables this button
            // otherwise.
            case R.id.btn_dvr:
                Intent intent = new Intent(this, LivePlayerActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_local_photos:
                Intent intentLocalPhotos = new Intent(this, LocalPhotosActivity.class);
                startActivity(intentLocalPhotos);
                break;
            case R.id.general_setting:
                Intent intentGeneral = new Intent(this, GeneralActivity.class);
                startActivity(intentGeneral);
                break;
        }
    }

    /**
     * Reads fw_ver from the recorder info JSON. It returns empty when the info is null, the key is
     * absent or the JSON is invalid; the contains check avoids the JSONException that getString
     * throws on a missing key.
     */
    public String getFwVersion() {
        String fwVersion = "";

        try {
            String info = letvApp.getmDvrInfo();
            if (info != null) {
                JSONObject dvrInfo_JSONObject = new JSONObject(info);
                if (info.contains("fw_ver")) {
                    fwVersion = dvrInfo_JSONObject.getString("fw_ver");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fwVersion;
    }

    /**
     * Returns true only when an SD card is present, the current model equals the stored nonempty
     * model, the phone copy equals the network release, the saved files exist, and the phone copy
     * is newer than the recorder. The upload dialog opens only while this screen is current, but
     * true is returned either way so the caller skips the live view.
     */
    public boolean checkFwAndUpload() {
        boolean judge = false;
        if(letvApp != null) {
            Log.i(TAG, "checkFwAndUpload: ");
            if (letvApp.isSDCardInsert() && fwModel.equals(fwPreModel) && !fwPreModel.equals("")) {
                Log.i(TAG, "checkFwAndUpload: 1");
                if (VersionUtils.compareFwVersion(phoneFwVersion.trim(), httpFwVersion.trim()) == 0) {
                    Log.i(TAG, "checkFwAndUpload: 2,phoneFwVersion:"+phoneFwVersion+", dvrFwVersion:"+dvrFwVersion);
                    if(checkFwPhoneExists()){
                        if(VersionUtils.compareFwVersion(phoneFwVersion, dvrFwVersion) > 0) {
                            Log.i(TAG, "checkFwAndUpload: 3");
                            if(allDownloadDialog != null)
                            {
                                if(letvApp.getCurrentActivity().equals("ConnectActivity")){
                                    fileState = FILE_FW_UPLOAD;
                                    allDownloadDialog.setUlFw(0);
                                    allDownloadDialog.show();
                                }
                            }
                            judge = true;
                        }
                    }
                }
            }
        }
        return judge;
    }

    /**
     * Decides whether to offer a firmware download. Example: network 1.2, recorder 1.1, phone 1.1
     * gives true. If the recorder is already at or past the network release, nothing is needed,
     * and a phone copy newer than the network release is deleted. An empty recorder version gives
     * false.
     */
    public boolean isFwDownload() {
        boolean isDownload = false;

        if (!dvrFwVersion.trim().equals("") && dvrFwVersion != null) {
            Log.d("WifiStatusReceiver", "httpFwVersion: " + httpFwVersion + " dvrFwVersion:" + dvrFwVersion+" phoneFwVersion:"+phoneFwVersion);
            if (VersionUtils.compareFwVersion(httpFwVersion, dvrFwVersion) > 0 && VersionUtils.compareFwVersion(httpFwVersion, phoneFwVersion) > 0)
            {
                isDownload = true;
                isNeetUpdataFW = true;
                Log.i(TAG, "isFwDownload: " );
            }else if (VersionUtils.compareFwVersion(httpFwVersion, dvrFwVersion) <= 0){
                isNeetUpdataFW = false;
                if (VersionUtils.compareFwVersion(httpFwVersion, phoneFwVersion) < 0)
                {
                    getCurSaveFwList();
                    Log.i(TAG, "fwSavePaths size: " + fwSavePaths.size()+" ,phoneFwVersion:"+phoneFwVersion);
                    if(checkFwPhoneExists()) {
                        for (String url : fwSavePaths) {
                            Log.i(TAG, "url: " + url);
                            File photoFw = new File(url);
                            photoFw.delete();
                        }
                    }
                        // phoneFwVersion is cleared in this branch whether or not the files
                        // existed, so a phone copy newer than the network release is never offered
                        // for upload.
                        phoneFwVersion = "";
                }
                isDownload = false;
            }else {
                isNeetUpdataFW = false;
                isDownload = false;
            }
        }else{
            isNeetUpdataFW = false;
            Log.d("WifiStatusReceiver", "dvrFwVersion: " + dvrFwVersion);
            isDownload = false;
        }

        return isDownload;
    }

    /**
     * Handles channel events from the application; each case updates the session state, dialogs or
     * navigation.
     */
    @Override
    public void onMsgEvent(int msg) {

        switch (msg) {
            // Ignored after the back key and while a session exists. After a 500 ms pause it
            // retries startSession while the connect timeout is still pending; otherwise it resets
            // the label and opens the Wi-Fi list, or the system Wi-Fi settings when auto-connect
            // is off.
            case IChannelListener.CMD_CHANNEL_EVENT_SHOW_ALERT: {
                if(backKeyCode)
                    break;
                else if (!letvApp.isSessionState()) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (letvApp.isAutoConnectWifi()) {
                        if(!isSessionTimerOut)
                            letvApp.startSession();
                        else{
                            btnConnect.setText("连接录像仪");
                            CustomToast.showToast(this, "录像仪可能存在异常，请重启", 1000);
                            Intent intentWifi = new Intent(this, WifiListActivity.class);
                            startActivityForResult(intentWifi, 1);
                        }
                    } else {
                        CustomToast.showToast(this, "录像仪可能存在异常，请重启", 1000);
                        btnConnect.setText("连接录像仪");
                        Intent wifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(wifi);
                    }
                }
                break;
            }
            // Stores today as the last format date, which resets the reminder in getDataToApk.
            case IChannelListener.CMD_CHANNEL_EVENT_FORMAT_SD: {
                saveDataToApk(USE_TIME, letvApp.getSystemDate());
                break;
            }
            // Session is up. bCanGetDvrInfo turns off the timeout report. Model and firmware
            // version are parsed from the recorder info, the model is stored, and its row is
            // loaded or created. The row then takes the recorder version and gives back the
            // network and phone versions. checkFwPhoneExists may clear the phone version before
            // the row is saved and message 12 refreshes the dialog.
            case IChannelListener.CMD_CHANNLE_GET_DVE_INFO: {   //连接成功

                CustomToast.showToast(this, "成功连接到录像仪！", 1000);
                bCanGetDvrInfo = true;

                stopSessionTimerOut();
                startAppRunningTimer();
                // If home was pressed during connecting, the session is dropped again in 3 seconds
                // unless the app returns to the front.
                if(appBackHome)
                {
                    startDisConnectWifiTimer();
                }
                fwModel = getDvrModel(letvApp.getmDvrInfo());
                dvrFwVersion = getDvrFwVersion(letvApp.getmDvrInfo());
                Log.i(TAG, "fwModel: "+fwModel);
                saveFwVersion(this,"fwPreModel",fwModel);
                getCurDBInfo(fwModel);
                // getCurDBInfo always leaves curUpdataInfo non-null, so these calls are safe to
                // make on a model seen for the first time.
                curUpdataInfo.setDvr_ver(dvrFwVersion);
                httpFwVersion = curUpdataInfo.getHttp_ver();
                phoneFwVersion = curUpdataInfo.getPho_ver();
                getCurSaveFwList();   //获取保存在本地手机的固件list
                checkFwPhoneExists();
                curUpdataInfo.setPho_ver(phoneFwVersion);
                saveInfoToDB();
                mHandler.sendEmptyMessage(12);
                letvApp.setDvrFwVersion(dvrFwVersion);
                initButtonStatus();
                // A recorder reporting this hard-coded model is disconnected, and the tips dialog
                // points the user to another app; its OK press then calls openApkDownload.
                if ("TF023".equals(fwModel)){
                    letvApp.disConnectWifi();
                    showDownloadApkDialog();
                }
                else if(!checkFwAndUpload() && !letvApp.getCurrentActivity().equals("DvrStreamVideo")) {
                    if(backKeyCode || appBackHome){
                        // fwPreModel is updated on both exits; the receiver's firmware list fetch
                        // filters on it.
                        fwPreModel = fwModel;
                        break;
                    }else{
                        Intent intent = new Intent(this, LivePlayerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }
                }
                fwPreModel = fwModel;
                break;
            }

            // Another device took the session. It is dropped here, and if a session-dependent
            // screen is in front, this activity is relaunched with CLEAR_TOP so the screens above
            // it close.
            case IChannelListener.CMD_CHANNEL_EVENT_QUERY_SESSION_HOLDER: {   //被另一台设备连接
                if (letvApp.isSessionState()) {
                    CustomToast.showToast(this, "录像仪被另一台设备连接", 2000);
                    letvApp.setSessionState(false);
                    letvApp.disConnectWifi();
                }
                if(isSkipConnectActivity()) {
                    Log.e(TAG, "disConnect3");
                    Intent it = new Intent(ConnectActivity.this, ConnectActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                }
                break;
            }
            case IChannelListener.CMD_CHANNEL_EVENT_START_SESSION: {
                letvApp.setSessionState(true);
                break;
            }
            // An emergency recording is in progress; mDilogState makes the OK press reset the
            // label, stop the timeout and disconnect.
            case IChannelListener.CMD_CHANNEL_EVENT_START_SESSION_ERROR:{
                //录制紧急录像
                tipsInfoDialog.setTipsInfo("正在录制紧急录像\n 请稍后连接");
                tipsInfoDialog.setBtnOkVisibility(true);
                mDilogState = DVR_EVENT_RECORD;
                tipsInfoDialog.show();
                break;
            }
            // The recorder is busy; OK is handled the same way as for the emergency recording
            // case.
            case IChannelListener.CMD_CHANNEL_SYSTEM_BUSY:{
                //系统繁忙
                tipsInfoDialog.setTipsInfo("系统繁忙\n 请稍后连接");
                tipsInfoDialog.setBtnOkVisibility(true);
                mDilogState = DVR_SYSTEM_BUSY;
                tipsInfoDialog.show();
                break;
            }
            // Copies the network app version name the application has just learned.
            case IChannelListener.DATA_APK_UPDATA:{

                netApkName = letvApp.getApkNetVersion();
                break;
            }

            case IChannelListener.CMD_CHANNEL_ERROR_BROKEN_CHANNEL:{
                Log.e(TAG, "CMD_CHANNEL_ERROR_BROKEN_CHANNEL");
                break;
            }

            // Same teardown and relaunch as a session takeover, after telling the user the device
            // was disconnected.
            case IChannelListener.CMD_CHANNEL_EVENT_POWER_OFF: { //断开设备
                CustomToast.showToast(this, "已断开设备", 1000);
                if (letvApp.isSessionState()) {
                    letvApp.setSessionState(false);
                    letvApp.disConnectWifi();
                }
                if(isSkipConnectActivity()) {
                    Log.e(TAG, "disConnect4");
                    Intent it = new Intent(ConnectActivity.this, ConnectActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Ignored after the back key. Type 0 is success: the network id is stored, the info flag
     * cleared, the 8 second timeout armed and the session started. Type 1 is failure: the label is
     * reset and a tip shown unless the Wi-Fi list is in front. Type 2 is cancel.
     */
    @Override
    public void OnWifiConnectCompleted(int conType) {
        if(!backKeyCode) {
            switch (conType) {
                case 0:
                    CustomToast.showToast(this, "连接wifi成功", 2000);
                    letvApp.setConNetworkID(mWifiManager.getConnectionInfo().getNetworkId());
                    bCanGetDvrInfo = false;
                    startSessionTimerOut();
                    letvApp.startSession();
                    break;
                case 1:
                    btnConnect.setText("连接录像仪");
                    if (!letvApp.getCurrentActivity().equals("WifiListActivity")) {
                        if(tipsInfoDialog != null) {
                            tipsInfoDialog.setTipsInfo("连接失败，请检查密码或者\n网络设置确认");
                            tipsInfoDialog.setBtnOkVisibility(true);
                            tipsInfoDialog.show();
                        }
                    }
                    break;
                case 2:
                    btnConnect.setText("连接录像仪");
                    CustomToast.showToast(this, "连接取消", 2000);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * True when some process named like this package has foreground importance; a null process
     * list gives false.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows the waiting view with its animation and makes it clickable so it takes taps. After 4
     * seconds, message 18 stops the animation, hides the view and opens the upload dialog, so
     * animationDrawable must be set here before that message runs.
     */
    private void startDvrPrepareInitTimer(){
        waitInitDvr.setClickable(true);
        waitInitDvr.setVisibility(View.VISIBLE);
        animationDrawable = (AnimationDrawable) waitUploadInitDvr.getBackground();
        animationDrawable.start();
        if (dvrPrepareInitTimer != null){
            dvrPrepareInitTimer.cancel();
        }
        dvrPrepareInitTimer = null;
        dvrPrepareInitTimer = new Timer();
        dvrPrepareInitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                dvrPrepareInitTimer = null;
                mHandler.sendEmptyMessage(18);
            }
        }, 4000);
    }

    private void stopDvrPrepareInitTimer(){
        if(dvrPrepareInitTimer != null)
            dvrPrepareInitTimer.cancel();
        dvrPrepareInitTimer = null;
    }

    private void stopAppRunningTimer(){
        if(appRunningTimer != null)
            appRunningTimer.cancel();
        appRunningTimer = null;
    }
    /**
     * After 1 s and then every 3 s, while a session is active, home was not pressed, no disconnect
     * is pending and the screen is on, it checks whether the app is in front and, if not,
     * schedules the disconnect once.
     */
    private void startAppRunningTimer(){
        if (appRunningTimer != null)
        {
            appRunningTimer.cancel();
        }
        appRunningTimer = null;
        appRunningTimer = new Timer();
        appRunningTimer.schedule(new TimerTask() {
            public void run() {
                if (letvApp.isSessionState() && !appBackHome && !disConnectStart && isScreenOn){
                    if (!isAppRunnig()){
                        disConnectStart = true;
                        startDisConnectWifiTimer();
                    }
                }
            }
        }, 1000, 3000);
    }

    private void stopDisConnectWifiTimer(){
        if (disConnectWifiTimer != null)
            disConnectWifiTimer.cancel();
        disConnectWifiTimer = null;
    }

    /**
     * Runs once after 3 s, and only with a session and no firmware upload. It marks info as
     * received and stops the timeout so no failure message follows. If the app is back in front it
     * stands down; otherwise it drops the session, sets the flag onResume reads, and stops the
     * running timer.
     */
    private void startDisConnectWifiTimer(){
        if (disConnectWifiTimer != null)
            disConnectWifiTimer.cancel();
        disConnectWifiTimer = null;
        disConnectWifiTimer = new Timer();
        disConnectWifiTimer.schedule(new TimerTask() {
            public void run() {
                if (letvApp.isSessionState() && !isUploadFw){
                    bCanGetDvrInfo = true;
                    stopSessionTimerOut();
                    disConnectStart = false;
                    if(isAppRunnig()){
                        stopDisConnectWifiTimer();
                    }else{
                        letvApp.setDisConnectWifi(true);
                        letvApp.setSessionState(false);
                        letvApp.disConnectWifi();
                        letvApp.closeSocket();
                        letvApp.stopHearbeatTimer();
                        stopAppRunningTimer();
                    }
                }
            }
        }, 3000);
    }


    /**
     * After 1 s, schedules the disconnect if a home launcher is on top.
     */
    public void startAppBackHomeTimer(){
        if (appBackHomeTimer != null)
        {
            appBackHomeTimer.cancel();
        }
        appBackHomeTimer = null;
        appBackHomeTimer = new Timer();
        appBackHomeTimer.schedule(new TimerTask() {
            public void run() {
                if (isHome()) {
                    startDisConnectWifiTimer();
                }
            }
        }, 1000);
    }

    /**
     * True when the current screen is none of the local-media, Wi-Fi list or connect screens,
     * meaning a session-dependent screen is in front and this activity should be brought back
     * after a disconnect.
     */
    private boolean isSkipConnectActivity(){
        String str = letvApp.getCurrentActivity();
        if (!str.equals("LocalPhotosActivity") && !str.equals("PhotoActivity_Local") && !str.equals("VideoPlayerActivity_Local")
                && !str.equals("WifiListActivity")&& !str.equals("ConnectActivity")){
            return true;
        }else{
            return  false;
        }
    }

    private String  getTopActivity(Context context){
        ActivityManager manager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

        if(runningTaskInfos != null){
            return  runningTaskInfos.get(0).topActivity.toString();
        }
        else{
            return null;
        }
    }

    /**
     * Handles every action registered in onCreate; the network-class step runs for each one before
     * the action-specific checks.
     */
    private class WifiStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = NetWorkUtils.getNetworkClass(context);
            // Acts only when the network class changes, so repeated broadcasts for the same
            // network are ignored; netWorkType is updated first, so a check skipped now is not
            // retried until the class changes again.
            if(netWorkType != state){
                netWorkType = state;
                if(state != 0){

                        Log.i(TAG, "NetWorkUtils: "+state);
                        // Update checks run only while the app is in front.
                        if (!isAppRunnig()) {
                            return;
                        }else{
                            // App update check: the last element of the array is taken as the
                            // latest release, so with three entries index 2 is read. It stores the
                            // URL and name, posts 10 to refresh the dialog, sets the update flag
                            // by comparing verCode with the installed code, and posts 6 when a
                            // newer nonzero code exists.
                            singleThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Cleared first so a failed fetch or empty list leaves no
                                        // stale update marker.
                                        letvApp.setIsAppNeetUpdata(false);
                                        String str = VersionUtils.getFileFromUrl(LetvApplication.updataInfoPath);
                                        Log.i(TAG, "str: " + str);
                                        if (str != null && str.trim() != "") {
                                            JSONArray jsonArray = new JSONArray(str);

                                            if (jsonArray.length() > 0) {
                                                JSONObject item = jsonArray.getJSONObject(jsonArray.length() - 1);
                                                String verName = item.getString("verName");
                                                int verCode = item.getInt("verCode");
                                                String url = item.getString("url");
                                                udataUrl = url;
                                                netApkName = verName;
                                                apkPhoneVersion = letvApp.getApkPhoneVersion();
                                                saveFwVersion(ConnectActivity.this, "apkNetVersion", netApkName);
                                                Log.e("WifiStatusReceiver", "verName: " + verName + " verCode:" + verCode + " url:" + url);
                                                letvApp.setApkUpdataUrl(udataUrl);
                                                mHandler.sendEmptyMessage(10);
                                                int packCode = letvApp.getApkCode();
                                                letvApp.setNetCode(verCode);
                                                Log.e("WifiStatusReceiver", "packCode: " + packCode);
                                                if (verCode <= packCode)
                                                    letvApp.setIsAppNeetUpdata(false);
                                                else
                                                    letvApp.setIsAppNeetUpdata(true);
                                                if (verCode != 0 && verCode > packCode) {
                                                    mHandler.sendEmptyMessage(6);
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // Firmware check, run on the same single thread after the app check.
                            // Only entries whose model equals the nonempty fwPreModel are used. An
                            // entry gives either a path array of url/md5 objects or one url/md5
                            // pair; MD5 strings are lowercased before being stored.
                            singleThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    String strFw = VersionUtils.getFileFromUrl(LetvApplication.updataFwInfoPath);
                                    if (strFw != null && strFw.trim() != "") {
                                        try {
                                            JSONArray jsonArray = new JSONArray(strFw);
                                            Log.i(TAG, "jsonArray: " + jsonArray);
                                            for (int num = 0; num < jsonArray.length(); num++) {
                                                JSONObject item = jsonArray.getJSONObject(num);
                                                String model = item.getString("model");
                                                Log.i(TAG, "model: " + model + ",fwPreModel:" + fwPreModel);
                                                if (model.equals(fwPreModel) && !model.equals("")) {
                                                    String verName = item.getString("verName");
                                                    // The lists are cleared before refilling, so a
                                                    // matching entry replaces any earlier URL set rather
                                                    // than adding to it.
                                                    fwUrlList.clear();
                                                    fwUrlMD5s.clear();
                                                    fwListLength = 0;
                                                    if(item.has("path")){
                                                        JSONArray paths = item.getJSONArray("path");
                                                        for(int j = 0;j < paths.length();j++) {
                                                            JSONObject jsonObject = paths.getJSONObject(j);
                                                            String url = jsonObject.getString("url");
                                                            fwUrlList.add(url);
                                                            String md5 = jsonObject.getString("md5").toLowerCase();
                                                            Log.i(TAG, "md5: " + md5);
                                                            fwUrlMD5s.add(md5);
                                                        }

                                                    }else {
                                                        String url = item.getString("url");
                                                        String md5 = item.getString("md5").toLowerCase();
                                                        fwUrlList.add(url);
                                                        fwUrlMD5s.add(md5);
                                                    }

                                                    // The release name becomes the network version and
                                                    // is saved in the model's row. The download is
                                                    // offered with message 4 only when isFwDownload
                                                    // agrees, no app download runs, and the app offer is
                                                    // not pending.
                                                    httpFwVersion = verName;
                                                    letvApp.setHttpFwVersion(httpFwVersion);
                                                    getCurDBInfo(fwPreModel);
                                                    curUpdataInfo.setHttp_ver(httpFwVersion);
                                                    saveInfoToDB();
                                                    mHandler.sendEmptyMessage(10);
                                                    Log.e("WifiStatusReceiver", "verFwName: " + verName + " fwUrl:" + fwUrlList + " ---" + !letvApp.isDownload()+" fwListLength:"+fwListLength);
                                                    Log.i(TAG,
                                                            "isFwDownload: " + isFwDownload() + ",!letvApp.isDownload(): " + !letvApp.isDownload()
                                                                    + ",!isOnSeleteUpdataApkDialog:"+
                                                                    !isOnSeleteUpdataApkDialog);
                                                    if (isFwDownload() && !letvApp.isDownload() && !isOnSeleteUpdataApkDialog) {
                                                        Log.i(TAG, "sendEmptyMessage(4): ");
                                                        mHandler.sendEmptyMessage(4);
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                }else{
                    // Network class 0 means no network: uploads are marked stopped, an app
                    // download is cancelled, the dialog closed, and any session dropped.
                    isUploadFw = false;
                    letvApp.setIsUpLoading(false);
                    letvApp.setIsAppNeetUpdata(false);
                    txAppUpdataFlag.setVisibility(View.GONE);

                    if(binder != null) {
                        if (letvApp.isDownload()) {
                            binder.cancel();
                            binder.cancelNotification();
                        }
                    }
                    if(allDownloadDialog != null) {
                        allDownloadDialog.dismiss();
                    }
                    if(letvApp.isSessionState()) {
                        CustomToast.showToast(getApplication(), "已断开录像仪", 1000);
                        letvApp.setSessionState(false);
                        letvApp.disConnectWifi();
                        letvApp.closeSocket();
                        letvApp.stopHearbeatTimer();

                        initButtonStatus();
                    }
                    // Relaunch is skipped when the disconnect was deliberate (flag set by the
                    // disconnect timer) or when the activity is already destroyed.
                    if(isSkipConnectActivity() && !letvApp.isDisConnectWifi() && !destroyApp) {
                        Log.e(TAG, "disConnect1");
                        Intent it = new Intent(context, ConnectActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);
                    }
                }
            }

            // A network-state broadcast for a non-Wi-Fi network returns here; the checks below
            // match other actions, so they lose nothing.
            if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
                NetworkInfo info = intent.getParcelableExtra (WifiManager.EXTRA_NETWORK_INFO);
                if(info.getType() == ConnectivityManager.TYPE_WIFI){

                }else{
                    return;
                }
            }

            if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                isScreenOn = true;
                Log.e(TAG, "isScreenOn = true");
            }
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                isScreenOn = false;
                Log.e(TAG, "isScreenOn = false");
            }

            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                String reason = intent.getStringExtra("reason");

                // A close-system-dialogs broadcast with reason "homekey" marks a home press; the
                // disconnect runs in 3 seconds unless the app is back in front by then.
                if (TextUtils.equals(reason, "homekey")) {
                    //home键处理点击事件

                    appBackHome = true;
                    startDisConnectWifiTimer();

                }

            }

        }
    }

    /**
     * Handler created on the main thread, so background threads, timers and service callbacks post
     * codes here to change the UI. Codes 0 to 5 cover firmware download, 6 to 13 app updates and
     * version display, 14 connect timeout, 15 checksum failure, 16 to 17 reconnect, 18 recorder
     * ready, 19 to 20 Wi-Fi enabling, and 21 the retry of the download page.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0: {   //固件下载并校验完成
                    // obj is the path of a verified file, added without duplicates. The set counts
                    // as complete only when every URL has a saved file: with two URLs, the first
                    // report leaves one path and does nothing, the second brings both sizes to 2.
                    addFwSavePath((String)msg.obj);
                    if(fwUrlList.size() == fwSavePaths.size()) {
                        phoneFwVersion = httpFwVersion;
                        letvApp.setPhoneFwVersion(phoneFwVersion);
                        fileState = FILE_STATE_UNKNOWN;
                        getCurDBInfo(fwPreModel);
                        curUpdataInfo.setPho_ver(phoneFwVersion);
                        // The path list is stored as a JSON string that getCurSaveFwList parses
                        // back on the next launch or session.
                        curUpdataInfo.setFwlist(getJsonFwList(fwSavePaths));
                        saveInfoToDB();
                        if (allDownloadDialog != null) {
                            allDownloadDialog.setFwDownloadProgress(100);
                            allDownloadDialog.setDnFw(fwListLength);
                            allDownloadDialog.setDnTotleFw(fwListLength);
                            allDownloadDialog.dismiss();
                        }
                        if (tipsInfoDialog != null) {
                            tipsInfoDialog.setTipsInfo("下载成功，请连接录像仪。");
                            tipsInfoDialog.setBtnOkVisibility(true);
                            tipsInfoDialog.show();
                        }
                        canceled = true;
                        isFwDownload = false;
                    }
                    break;
                }
                case 1: {   //固件下载进度

                    // Below 100 the bar shows the percent and the bytes estimate
                    // fwListLength*rate/100; for 2,000,000 bytes at 25 that is 500,000, and the
                    // long cast keeps the product from overflowing int.
                    int rate = msg.arg1;
                    if (rate < 100) {
                        Log.e("WifiStatusReceiver", "fw:"+rate);
                        if(allDownloadDialog != null)
                        {
                            allDownloadDialog.setFwDownloadProgress(rate);
                            allDownloadDialog.setDnFw((long)fwListLength*rate/100);
                        }
                    } else {
                        System.out.println();
                        Log.e("WifiStatusReceiver", "下载完毕!!!!!!!!!!!");

                        // At 100 the path is recorded as in case 0 and, once all files are
                        // present, the phone version is set and saved, but the path list is not
                        // written to the row here.
                        addFwSavePath((String)msg.obj);
                        if(fwUrlList.size() == fwSavePaths.size()) {
                            phoneFwVersion = httpFwVersion;
                            getCurDBInfo(fwPreModel);
                            curUpdataInfo.setPho_ver(phoneFwVersion);
                            saveInfoToDB();
                            letvApp.setPhoneFwVersion(phoneFwVersion);
                            fileState = FILE_STATE_UNKNOWN;
                            if(allDownloadDialog != null)
                            {
                                allDownloadDialog.setFwDownloadProgress(100);
                                allDownloadDialog.setDnFw(fwListLength);
                                allDownloadDialog.dismiss();
                            }
                        }
                    }

                    break;
                }
                case 2: {
                    // Resets the stored firmware state: empty versions in memory, in the
                    // application and in the row, local files deleted, and the bar set to zero.
                    phoneFwVersion = "";
                    getCurDBInfo(fwPreModel);
                    curUpdataInfo.setHttp_ver(phoneFwVersion);
                    saveInfoToDB();
                    letvApp.setPhoneFwVersion(phoneFwVersion);
                    fileState = FILE_STATE_UNKNOWN;
                    deleteFwInPhone();
                    if(allDownloadDialog != null)
                    {
                        allDownloadDialog.setFwDownloadProgress(0);
                        allDownloadDialog.setDnFw(0);
                    }
                    break;
                }
                case 3:{   //固件开始下载
                    Log.e("WifiStatusReceiver", "fwStart:");
                    // Each file task posts this before reading, so it runs once per file; the
                    // phone version is cleared everywhere so a part-done set is never taken as
                    // valid.
                    phoneFwVersion = "";
                    letvApp.setPhoneFwVersion(phoneFwVersion);
                    getCurDBInfo(fwPreModel);
                    curUpdataInfo.setPho_ver(phoneFwVersion);
                    saveInfoToDB();
                    if (allDownloadDialog != null) {
                        allDownloadDialog.setDnTotleFw(fwListLength);
                        allDownloadDialog.show();
                    }
                    break;
                }
                case 4: {   //有新固件可下载
                    if (allDownloadDialog != null) {
                        // Sets the state so the dialog's update button calls downLoadDvr.
                        fileState = FILE_FW_DOWMLOAD;
                        allDownloadDialog.setDnFw(0);
                        allDownloadDialog.show();
                    }
                    break;
                }
                case 5: {   //固件下载出错

                    // The state is reset and the files already written for the current URL list
                    // are deleted, so no part-done set remains.
                    fileState = FILE_STATE_UNKNOWN;
                    if (allDownloadDialog != null) {
                        allDownloadDialog.setFwDownloadProgress(0);
                        allDownloadDialog.setDnFw(0);
                        allDownloadDialog.dismiss();
                    }
                    if (tipsInfoDialog != null) {
                        tipsInfoDialog.setTipsInfo("下载出错。");
                        tipsInfoDialog.setBtnOkVisibility(true);
                        tipsInfoDialog.show();
                    }
                    deleteFwInPhone();
                    break;
                }
                case 6: {   //有新程序可下载
                    // Skipped while a firmware download runs. If the downloaded build name differs
                    // from the network name, the app download is offered; otherwise the local
                    // package is offered for install.
                    if (!isFwDownload) {
                        confirmDialog_1.dismiss();
                        if (!apkPhoneVersion.equals(netApkName)) {
                            fileState = FILE_APK_DOWMLOAD;
                            isOnSeleteUpdataApkDialog = true;
                            Log.e("trace2", "handleMessage: ");
                        } else {
                            Log.e("trace2", "handleMessage: 1");
                            fileState = FILE_INSTALL_APK;
                        }
                        if (!letvApp.isDownload()) {
                            if (allDownloadDialog != null) {
                                allDownloadDialog.show();
                            }
                        } else if (binder == null) {
                            Intent it = new Intent(ConnectActivity.this, DownloadService.class);
                            bindService(it, conn, Context.BIND_AUTO_CREATE);
                        }
                    }
                    break;
                }
                case 7: {   //程序下载完成

                    // The finished build's name is stored so getFwVersion can find its .apk later
                    // and the dialog switches to install.
                    apkPhoneVersion = netApkName;
                    saveFwVersion(ConnectActivity.this, ConnectActivity.APK_PHONE_VERSION, apkPhoneVersion);
                    fileState = FILE_INSTALL_APK;
                    if (allDownloadDialog != null) {
                        allDownloadDialog.setApkDownloadProgress(100);
                        allDownloadDialog.setDnApk(binder.getApkSize());
                    }
                    if (tipsInfoDialog != null) {
                        tipsInfoDialog.setTipsInfo("下载成功，请安装程序。");
                        tipsInfoDialog.setBtnOkVisibility(true);
                        tipsInfoDialog.show();
                    }

                    break;
                }
                case 8:{   //程序下载取消
                    if (allDownloadDialog != null) {
                        allDownloadDialog.setApkDownloadProgress(0);
                        allDownloadDialog.setDnApk(0);
                        allDownloadDialog.dismiss();
                    }
                    break;
                }
                case 9:{   //程序下载出错
                    if(allDownloadDialog != null){
                        allDownloadDialog.setApkDownloadProgress(0);
                        allDownloadDialog.setDnApk(0);
                        allDownloadDialog.dismiss();
                    }
                    if (tipsInfoDialog != null) {
                        tipsInfoDialog.setTipsInfo("下载出错。");
                        tipsInfoDialog.setBtnOkVisibility(true);
                        tipsInfoDialog.show();
                    }
                    break;
                }
                case 11: {   //程序下载进度
                    // Same throttling as firmware: below 100 the bytes are the package size times
                    // rate/100; at 100 the build name is saved and the state reset.
                    int rate = msg.arg1;
                    if (rate < 100) {
                        Log.e("WifiStatusReceiver", "apk:"+rate);
                        if(allDownloadDialog != null)
                        {
                            allDownloadDialog.setApkDownloadProgress(rate);
                            allDownloadDialog.setDnApk(binder.getApkSize()*rate/100);
                        }
                    } else {
                        Log.e("WifiStatusReceiver", "下载完毕!!!!!!!!!!!");
                        apkPhoneVersion = netApkName;
                        saveFwVersion(ConnectActivity.this, ConnectActivity.APK_PHONE_VERSION, apkPhoneVersion);
                        letvApp.setPhoneFwVersion(phoneFwVersion);
                        fileState = FILE_STATE_UNKNOWN;
                        if(allDownloadDialog != null)
                        {
                            allDownloadDialog.setApkDownloadProgress(100);
                            allDownloadDialog.setDnApk(binder.getApkSize());
                        }
                    }
                    break;
                }
                case 10:{   //网络版本信息更新
                    // Redraws the version labels and bars from the current fields whenever a list
                    // fetch finishes.
                    if (allDownloadDialog != null) {
                        allDownloadDialog.setApkVersionNew(netApkName);
                        allDownloadDialog.setFwVersionNew(httpFwVersion);
                        allDownloadDialog.setFwVersionPhone(httpFwVersion);
                        if(verApkName.toLowerCase().equals(netApkName.toLowerCase()))
                            allDownloadDialog.setApkDownloadProgress(100);
                        else
                            allDownloadDialog.setApkDownloadProgress(0);
                        if(letvApp.getNetCode() > letvApp.getApkCode())
                        {
                            txAppUpdataFlag.setVisibility(View.VISIBLE);
                        }
                        else{
                            txAppUpdataFlag.setVisibility(View.GONE);
                        }
                        if(VersionUtils.compareFwVersion(phoneFwVersion,httpFwVersion) >= 0)
                        {
                            allDownloadDialog.setFwDownloadProgress(100);
                        }else{
                            allDownloadDialog.setFwDownloadProgress(0);
                        }
                        if(VersionUtils.compareFwVersion(dvrFwVersion,httpFwVersion) >= 0){
                            allDownloadDialog.setFwUploadProgress(100);
                            allDownloadDialog.setFwVersionNew(dvrFwVersion);
                            allDownloadDialog.setFwVersionPhone(dvrFwVersion);
                        }else{
                            allDownloadDialog.setFwUploadProgress(0);
                        }
                    }
                    // falls through to refresh the firmware versions
                }
                case 12:{   //录像仪固件信息更新
                    // When the recorder is at or past the network release, its version replaces
                    // the displayed new and phone versions, so the dialog does not show an older
                    // release as new.
                    if (allDownloadDialog != null) {
                        allDownloadDialog.setFwVersionNow(dvrFwVersion);
                        allDownloadDialog.setFwVersionDvr(dvrFwVersion);
                        allDownloadDialog.setFwVersionNew(httpFwVersion);
                        allDownloadDialog.setFwVersionPhone(httpFwVersion);
                        if(VersionUtils.compareFwVersion(dvrFwVersion,httpFwVersion) >= 0){
                            allDownloadDialog.setFwUploadProgress(100);
                            allDownloadDialog.setFwVersionNew(dvrFwVersion);
                            allDownloadDialog.setFwVersionPhone(dvrFwVersion);
                        }else {
                            allDownloadDialog.setFwUploadProgress(0);
                        }
                    }
                    break;

                }
                case 13: {   //程序开始下载
                    // Sets the bytes total from the package size reported by the binder when the
                    // service starts downloading.
                    if (allDownloadDialog != null) {
                        allDownloadDialog.setDnApk(0);
                        allDownloadDialog.setDnTotleApk(binder.getApkSize());
                    }
                    break;
                }
                case 14: {   //连接录像仪超时
                    // Has no effect once recorder info arrived or back was pressed, because the
                    // session may have succeeded or been abandoned.
                    if (!bCanGetDvrInfo && !backKeyCode) {
                        CustomToast.showToast(getApplicationContext(), "连接录像仪失败", 2000);
                        btnConnect.setText("连接录像仪");
                        letvApp.disConnectWifi();
                    }
                    break;
                }
                case 15: {   //固件校验出错
                    // cancel() stops the other file tasks and deletes every file; the state is set
                    // so confirming the prompt restarts the whole download.
                    cancel();
                    fileState = FILE_FW_DOWMLOAD;
                    if (allDownloadDialog != null) {
                        allDownloadDialog.setFwDownloadProgress(0);
                        allDownloadDialog.setDnFw(0);
                        allDownloadDialog.dismiss();
                    }
                    if (confirmDialog_1 != null) {
                        confirmDialog_1.setTips("固件校验出错，是否重新下载?");
                        confirmDialog_1.setVisibityForTips1(false);
                        confirmDialog_1.show();
                    }
                    break;
                }
                case 16:{   //重新连接录像仪
                    // The saved network was seen in the scan; the result comes back through
                    // OnWifiConnectCompleted.
                    mWifiConnector.connect(letvApp.getConWifiSSID(), letvApp.getConWifiPW(), null);
                    break;
                }
                case 17:{   //选择wifi
                    btnConnect.setText("连接录像仪");
                    Intent intentWifi = new Intent(ConnectActivity.this, WifiListActivity.class);
                    startActivityForResult(intentWifi, 1);
                    CustomToast.showToast(getApplicationContext(), "连接过的录像仪不在范围内", 2000);
                    break;
                }
                case 18: {   //录像仪初始化完成
                    // Relies on startDvrPrepareInitTimer having set animationDrawable and the
                    // waiting view.
                    animationDrawable.stop();
                    waitInitDvr.setVisibility(View.GONE);
                    fileState = FILE_FW_UPLOAD;
                    allDownloadDialog.setUlFw(0);
                    allDownloadDialog.show();
                    break;
                }
                case 19: {
                    CustomToast.showToast(getApplicationContext(), "没有打开wlan权限", 2000);
                    break;
                }
                case 20: {
                    CustomToast.showToast(getApplicationContext(), "正在打开wlan", 2000);
                    break;
                }
                case 21:{
                    // Fired by the network wait timer; showDownloadApkDialog does nothing if a tip
                    // is already showing.
                    showDownloadApkDialog();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Shown only when no tip is visible, so an open message is not replaced; OK then runs
     * openApkDownload through mDilogState.
     */
    private void showDownloadApkDialog() {
        Log.i(TAG, "showDownloadApkDialog: ");
        if(tipsInfoDialog != null && !tipsInfoDialog.isShowing()){
            mDilogState = DIALOG_OPEN_APK_DOWNLOAD;
            tipsInfoDialog.setTipsInfo("请前往下载我的录像仪v2版\n并确保网络连接");
            tipsInfoDialog.setBtnOkVisibility(true);
            tipsInfoDialog.show();
        }
    }

    /**
     * Builds a progress dialog whose cancel button stops a firmware push to a fixed path on the
     * recorder or a firmware download, depending on fileState.
     */
    public void dvrDownloadDialog(Context context) {

        dvrDownloadDialog = new DvrDownloadDialog(context, "固件下载中...", 0);
        dvrDownloadDialog.setCanceledOnTouchOutside(false);
        dvrDownloadDialog.setClicklistener(new DvrDownloadDialog.ClickListenerInterface() {

            public void doCancel() {
                switch (fileState) {
                    case FILE_FW_UPLOAD: {
                        letvApp.cancelPutFile("/tmp/SD0/TF003.bin");
                        break;
                    }
                    case FILE_FW_DOWMLOAD: {
                        cancel();
                        break;
                    }
                    default:
                        break;
                }
                dvrDownloadDialog.dismiss();
            }

        });

    }

    /**
     * OK closes the dialog, restores the button, acts on mDilogState (disconnect after busy or
     * emergency-recording notices, open the download page for the legacy model) and then clears
     * the state.
     */
    public void tipsInfoDialog(Context context) {

        tipsInfoDialog = new TipsInfoDialog(context, "下载完成，请连接录像仪");
        tipsInfoDialog.setCanceledOnTouchOutside(false);
        tipsInfoDialog.setClicklistener(new TipsInfoDialog.ClickListenerInterface() {
            @Override
            public void doOk() {
                tipsInfoDialog.dismiss();
                tipsInfoDialog.setBtnOkVisibility(true);
                switch (mDilogState) {
                    case DVR_EVENT_RECORD:
                    case DVR_SYSTEM_BUSY:{
                        btnConnect.setText("连接录像仪");
                        stopSessionTimerOut();
                        letvApp.disConnectWifi();
                        break;
                    }
                    case DIALOG_OPEN_APK_DOWNLOAD:{
                        openApkDownload();
                        break;
                    }
                    default:
                        break;
                }
                mDilogState = DVR_INIT_STATE;
            }
        });
    }

    /**
     * Confirm runs the action held in fileState: push one firmware file, download the app,
     * download firmware, or uninstall the older app.
     */
    public void confirmDialog_1(Context context) {

        confirmDialog_1 = new ConfirmDialog_1(context, "有新的升级固件，是否升级", "(当固件升级时，将会停止录像)", "是", "否");
        confirmDialog_1.setCanceledOnTouchOutside(false);
        confirmDialog_1.setClicklistener(new ConfirmDialog_1.ClickListenerInterface() {
            @Override
            public void doConfirm() {

                switch (fileState) {
                    case FILE_FW_UPLOAD:
                        letvApp.putFile(LetvApplication.dvrSystemInPhonePath, "/tmp/SD0/TF003.bin");
                        break;
                    case FILE_APK_DOWMLOAD:
                        if (binder == null) {
                            Intent it = new Intent(ConnectActivity.this, DownloadService.class);
                            bindService(it, conn, Context.BIND_AUTO_CREATE);
                        } else {
                            binder.start(udataUrl);
                        }
                        break;
                    case FILE_FW_DOWMLOAD: {
                        downLoadDvr();
                    }
                    break;
                    case DIALOG_UNINSTALL_APK:{
                        FileUtils.uninstallApk(ConnectActivity.this);
                        break;
                    }
                }

                confirmDialog_1.dismiss();
            }

            @Override
            public void doCancel() {
                confirmDialog_1.dismiss();
                if (isOnSeleteUpdataApkDialog && isNeetUpdataFW){
                    isOnSeleteUpdataApkDialog = false;
                    fileState = FILE_FW_DOWMLOAD;
                    confirmDialog_1.setTips("有新的固件是否下载？");
                    confirmDialog_1.setVisibityForTips1(false);
                    confirmDialog_1.show();

                } else {
                    fileState = FILE_STATE_UNKNOWN;
                }
            }

        });

    }

    private void allDownloadDialog(Context context){
        allDownloadDialog = new AllDownloadDialog(context);
        allDownloadDialog.setCanceledOnTouchOutside(false);
        allDownloadDialog.setClicklistener(new AllDownloadDialog.ClickListenerInterface() {
            @Override
            public void doUpdata() {
                Log.i(TAG, "fileState: "+fileState);
                switch (fileState) {
                    case FILE_FW_UPLOAD: {
                        Log.i(TAG, "fwSavePaths.size(): "+fwSavePaths.size()+" isUploadFw:"+isUploadFw);
                        if(!letvApp.isSDCardInsert()) {
                            CustomToast.showToast(getApplicationContext(), "TF卡不存在！", 3000);
                            break;
                        }
                        // Needs saved files and no push already running; otherwise the press is
                        // ignored.
                        if (fwSavePaths.size() == 0 || isUploadFw) {
                            break;
                        }

                        isUploadFw = true;

                        // Counters are reset and the total size taken from the files on disk, so
                        // upload percent covers the whole set.
                        fwPutFileIndex = 0;
                        fwUpLoadSize = 0;
                        fwSaveSize = getSaveFileSize();
                        fwULPaths.clear();
                        letvApp.cutDir("/tmp/SD0");
                        String path = fwSavePaths.get(0);
                        // Keeps only the name after the last slash, so a local path ending in
                        // fw_a.bin is sent as /tmp/SD0/fw_a.bin. Later files are sent from
                        // onPutFileComplete.
                        String dvrBin =  path.substring(path.lastIndexOf("/")+1);
                        letvApp.putFile(path, "/tmp/SD0/" + dvrBin);
                        break;
                    }
                    case FILE_FW_DOWMLOAD: {
                        downLoadDvr();
                        break;
                    }
                    case FILE_APK_DOWMLOAD:
                        if (binder == null) {
                            Intent it = new Intent(ConnectActivity.this, DownloadService.class);
                            bindService(it, conn, Context.BIND_AUTO_CREATE);
                        } else {
                            binder.start(udataUrl);
                        }
                        break;
                    case FILE_INSTALL_APK: {
                        installApk();
                        break;
                    }
                }
            }

            @Override
            public void doCancel() {
                allDownloadDialog.dismiss();
                switch (fileState){
                    case FILE_FW_UPLOAD: {
                        if(isUploadFw) {
                            Log.e("trace", "doCancel: -----------");
                            isUploadFw = false;
                            if(fwSavePaths.size() > fwPutFileIndex) {
                                if (letvApp.isUpLoading()) {
                                    String path = fwSavePaths.get(fwPutFileIndex);
                                    String dvrBin = path.substring(path.lastIndexOf("/") + 1);
                                    letvApp.cancelPutFile("/tmp/SD0/" + dvrBin);
                                }
                            }
                        }
                        break;
                    }
                    case FILE_FW_DOWMLOAD: {
                        cancel();
                        break;
                    }
                    case FILE_APK_DOWMLOAD: {
                        if(binder != null)
                            binder.cancel();
                        break;
                    }
                }
                isUploadFw = false;
                fileState = FILE_STATE_UNKNOWN;
            }

        });
    }

    /**
     * Sets the flag that file tasks check before starting and download loops check on each pass,
     * then deletes the files and clears the phone version.
     */
    public void cancel() {
        canceled = true;
        isFwDownload = false;
        lastRate = -1;
        deleteFwInPhone();
    }

    /**
     * Starts only when no download runs and URLs exist. The outer task computes the total size,
     * then submits one task per file to the same two-thread pool, so files download at most two at
     * a time and all share the byte counter.
     */
    private void downLoadDvr() {

        if(!isFwDownload && fwUrlList.size() > 0) {
            isFwDownload = true;
            progress = 0;
            canceled = false;
            lastRate = -1;
            fwSavePaths.clear();
            letvApp.clearFwSavePaths();
            fwDownLoadSize = 0;
            if (fwUrlList.size() > 0) {
                fixedThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The value returned here is the denominator for every file's percent.
                        fwListLength = NetWorkUtils.getFileListSize(fwUrlList);
                        Log.i(TAG, "fwListLength: "+fwListLength);
                        for(int i = 0; i < fwUrlList.size();i++){
                            downLoadFile(fwUrlList.get(i),fwListLength,fwUrlMD5s.get(i));
                        }
                    }
                });
            }
        }
    }

    /**
     * Saves one URL into the model's folder under its own file name. It returns early if the path
     * is blank or the run was cancelled, uses 10 s connect and 60 s read timeouts, reads in 1 KB
     * blocks, and on end of stream checks the MD5 and posts 0 or 15 with the path.
     */
    private void downLoadFile(final String path, final int totalSize, final String md5) {
        fixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if (path.trim() == "" || canceled){
                        return;
                    }
                    URL url = new URL(path);
                    //打开连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(60000);
                    conn.connect();
                    int length = totalSize;
                    InputStream is = conn.getInputStream();
                    File file = new File(dvrBinSavePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String dvrBin =  path.substring(path.lastIndexOf("/")+1);

                    String fwDir = dvrBinSavePath+"/"+fwPreModel+"/";
                    String fwFile = fwDir + dvrBin;
                    File fwFolder = new File(fwDir);
                    if(!fwFolder.exists() || !fwFolder.isDirectory()){
                        fwFolder.mkdirs();
                    }
                    File fwSaveFile = new File(fwFile);
                    FileOutputStream fos = new FileOutputStream(fwSaveFile);
                    try {
                        int numread;
                        byte buf[] = new byte[1024];
                        mHandler.sendEmptyMessage(3);
                        do {
                            numread = is.read(buf);
                            fwDownLoadSize += numread;
                            // A zero total gives 0 and avoids dividing by zero; with 512,000 of
                            // 2,048,000 bytes read the percent is 25.
                            progress = length > 0 ? (int) (fwDownLoadSize*100 / length) : 0;
                            Message msg = mHandler.obtainMessage();
                            msg.what = 1;
                            msg.arg1 = progress;
                            msg.obj = fwFile;
                            // A message is posted only when the shared percent reaches the next
                            // whole value, so at most about one per percent across all files.
                            if (progress >= (lastRate + 1))
                            {
                                mHandler.sendMessage(msg);
                                lastRate = progress;
                            }
                            if (numread <=0)
                            {
                                Log.i("ConnectActivity", "download finish: ");
                                // with the other file's bytes counted, this round's progress may have been sent
                                msg = Message.obtain(msg);
                                String fileMD5 = MD5.fileMD5(fwFile);
                                if (MD5.checkMD5(fileMD5, md5)) {
                                    msg.what = 0;
                                }else{
                                    msg.what = 15;
                                }
                                mHandler.sendMessage(msg);
                                break;
                            }
                            // Writing after the end check means the -1 returned at end of stream
                            // is never passed to write.
                            fos.write(buf, 0, numread);
                        } while (!canceled);//点击取消就停止下载.

                    } catch (Exception ex) {
                        // Any read or write failure reports error 5 and clears isFwDownload so a
                        // new download can start.
                        mHandler.sendEmptyMessage(5);
                        isFwDownload = false;
                        ex.printStackTrace();
                    } finally {
                        fos.close();
                        is.close();
                        conn.disconnect();
                    }
                } catch (Exception ex) {
                    mHandler.sendEmptyMessage(5);
                    isFwDownload = false;
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * commit writes synchronously, so the value is on disk before the caller goes on.
     */
    public void saveDataToApk(String keyName, String timeData) {
        SharedPreferences sPreferences = getSharedPreferences(USE_APP_TIME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putString(keyName, timeData);
        editor.commit();
    }
    /**
     * On first run the current date is stored. Afterwards the stored and current dates are
     * compared as numbers after removing dashes, and a difference of 100 or more shows the format
     * reminder with the last format date.
     */
    public void getDataToApk() {
        SharedPreferences sPreferences = getSharedPreferences(USE_APP_TIME,
                Context.MODE_PRIVATE);
        String time = sPreferences.getString("use_time", "");
        if (time == "") {
            String date = letvApp.getSystemDate();
            saveDataToApk(USE_TIME,date);
        } else {
            int subTime = Integer.parseInt(letvApp.getSystemDate().replace("-",""))
                    - Integer.parseInt(time.replace("-",""));
            if (subTime >= 100) {
                if(tipsInfoDialog != null){
                    tipsInfoDialog.setTipsInfo("温馨提示\n为确保稳定录影"+"\n"+"建议每月格式化内存卡"+"\n"+"您上次格式化时间："+time);
                    tipsInfoDialog.setBtnOkVisibility(true);
                    tipsInfoDialog.show();
                }
            }
        }
    }

    /**
     * Writes one key to the FW_VERSION file, then copies all five version fields into the
     * application so it stays in step; it is also used for the Wi-Fi credentials and model.
     */
    public void saveFwVersion(Context context, String tag, String version) {
        SharedPreferences sPreferences = context.getSharedPreferences(FW_VERSION,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putString(tag, version);
        editor.commit();
        letvApp.setPhoneFwVersion(phoneFwVersion);
        letvApp.setDvrFwVersion(dvrFwVersion);
        letvApp.setHttpFwVersion(httpFwVersion);
        letvApp.setApkNetVersion(netApkName);
        letvApp.setApkPhoneVersion(apkPhoneVersion);
    }


    /**
     * Requires curUpdataInfo to be set. It rebuilds the local and application path lists from the
     * row's JSON, treating a null or empty value as an empty array; a parse error leaves the lists
     * empty.
     */
    public void getCurSaveFwList(){
        fwSavePaths.clear();
        letvApp.clearFwSavePaths();
        String paths = curUpdataInfo.getFwlist();
        try{
            if(paths == null || paths == ""){
                paths = "[]";
            }
            JSONArray array = new JSONArray(paths);
            for(int i = 0;i < array.length();i++) {
                fwSavePaths.add(array.getString(i));
                letvApp.addFwSavePath(array.getString(i));
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Restores the last model, its row and versions, saved files, app version names, Wi-Fi
     * credentials and the screen setting. Only "OFF" turns auto-off off; any other value,
     * including a missing one, turns it on.
     */
    public void getFwVersion(Context context) {
        SharedPreferences sPreferences = context.getSharedPreferences(FW_VERSION,
                Context.MODE_PRIVATE);
        fwPreModel = sPreferences.getString("fwPreModel","");
        curUpdataInfo = updataInfoMap.get(fwPreModel);
        fwSavePaths.clear();
        letvApp.clearFwSavePaths();
        if(curUpdataInfo != null)
        {
            Log.i(TAG, "curUpdataInfo: "+curUpdataInfo);
            dvrFwVersion = curUpdataInfo.getDvr_ver();
            phoneFwVersion = curUpdataInfo.getPho_ver();
            httpFwVersion = curUpdataInfo.getHttp_ver();
            getCurSaveFwList();//获取保存在本地手机的固件list

        }
        apkPhoneVersion = sPreferences.getString(APK_PHONE_VERSION, "");
        netApkName = sPreferences.getString(APK_NET_VERSION, "");
        String screenAutoOffLight = sPreferences.getString("AutoOffLight", "");
        String conWifiSSID = sPreferences.getString("WifiSSID", "");
        String conWifiPW = sPreferences.getString("WifiPW", "");
        Log.e("trace", "conWifiSSID = " + conWifiSSID);
        letvApp.setConWifiSSID(conWifiSSID);
        letvApp.setConWifiPW(conWifiPW);
        if (screenAutoOffLight.equals("OFF"))
            letvApp.setIsScreenAutoOffLight(false);
        else
            letvApp.setIsScreenAutoOffLight(true);

        // May clear the phone version and delete files if the saved set is incomplete.
        checkFwPhoneExists();

        // The remembered downloaded build is forgotten when its .apk is not in
        // LetvApplication.apkDir.
        if (apkPhoneVersion != "") {
            String apkFilePath = LetvApplication.apkDir + apkPhoneVersion + ".apk";
            File fileApk = new File(apkFilePath);
            if (!fileApk.exists())
                apkPhoneVersion = "";
        }

        letvApp.setPhoneFwVersion(phoneFwVersion);
        letvApp.setDvrFwVersion(dvrFwVersion);
        letvApp.setHttpFwVersion(httpFwVersion);
        letvApp.setApkNetVersion(netApkName);
        letvApp.setApkPhoneVersion(apkPhoneVersion);
    }

    /**
     * With no saved paths the phone version is cleared. Otherwise any missing file clears it, and
     * existing files met after it are deleted. Example: for a, b, c with b missing, a is kept, the
     * version is cleared at b, and c is deleted. Returns whether a phone version remains.
     */
    public boolean checkFwPhoneExists(){
        if(fwSavePaths.size() == 0) {
            phoneFwVersion = "";
        }else {
            for (String url : fwSavePaths) {
                File photoFw = new File(url);
                if (!photoFw.exists()) {
                    phoneFwVersion = "";
                } else {
                    if(phoneFwVersion.equals(""))
                        photoFw.delete();
                }
            }
        }
        boolean judge = false;
        if(phoneFwVersion.equals(""))
        {
            judge =  false;
        }else{
            judge  = true;
            Log.i(TAG, "checkFwPhoneExists: "+phoneFwVersion);
        }
        return  judge;
    }

    /**
     * Looks up the row for a model, or makes a new one with that model and a folder under
     * LetvApplication.apkDir; a new row is not in the map until saveInfoToDB reloads it.
     */
    public void getCurDBInfo(String model){
        curUpdataInfo = updataInfoMap.get(model);
        if(curUpdataInfo == null){
            curUpdataInfo = new UpdataInfo();
            curUpdataInfo.setFolder_url(LetvApplication.apkDir+model+"/");
            curUpdataInfo.setModel(model);
        }

    }

    /**
     * Saves the row, then reloads the whole map so new rows appear; the versions are copied to the
     * application even when the database call fails.
     */
    public void saveInfoToDB(){
        try {
            UpdataInfoDBUtils.saveOrUpdate(curUpdataInfo);
            updataInfoMap =UpdataInfoDBUtils.getUpdataInfoAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        letvApp.setPhoneFwVersion(phoneFwVersion);
        letvApp.setDvrFwVersion(dvrFwVersion);
        letvApp.setHttpFwVersion(httpFwVersion);
        Log.i(TAG, "saveInfoToDB: "+curUpdataInfo);
    }

    /**
     * On a database error the map keeps its earlier contents, an empty map at start-up.
     */
    public void getInfoFormDB(){

        try {
            updataInfoMap =UpdataInfoDBUtils.getUpdataInfoAll();
            Log.i(TAG, "getInfoFormDB: "+updataInfoMap);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns fw_ver from the recorder info, or empty when the string is null, invalid JSON or
     * lacks the key.
     */
    public String getDvrFwVersion(String dvrInfo) {

        String version = "";

        try {
            JSONObject jsonObject = new JSONObject(dvrInfo);
            if (dvrInfo.contains("fw_ver")) {
                version = jsonObject.getString("fw_ver");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Returns model from the recorder info the same way, empty on any failure.
     */
    public String getDvrModel(String dvrInfo) {

        String model = "";

        try {
            JSONObject jsonObject = new JSONObject(dvrInfo);
            if (dvrInfo.contains("model")) {
                model = jsonObject.getString("model");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }




    /**
     * Clears the phone version and saved lists, then deletes the files whose names come from the
     * current URL list in the current model's folder.
     */
    public void deleteFwInPhone() {
        phoneFwVersion = "";
        fwSavePaths.clear();
        letvApp.clearFwSavePaths();
        for(int i = 0; i < fwUrlList.size();i++){
            String path = fwUrlList.get(i);
            String dvrBin =  path.substring(path.lastIndexOf("/")+1);
            String fwFile = dvrBinSavePath + "/" + fwPreModel + "/" +dvrBin;
            File photoFw = new File(fwFile);
            if (photoFw.exists() && photoFw.delete()) {
                letvApp.setPhoneFwVersion(phoneFwVersion);
            }
        }
    }

    /**
     * Codes 1 to 5 pick the network label (2G, 3G, 4G, Wi-Fi, unknown); any other code keeps the
     * earlier text, and the label is made visible either way.
     */
    public void setNetworkTips(int network){
        switch (network)
        {
            case 1:
                confirmDialog_1.setTips_1("（当前为2G网络）");
                break;
            case 2:
                confirmDialog_1.setTips_1("（当前为3G网络）");
                break;
            case 3:
                confirmDialog_1.setTips_1("（当前为4G网络）");
                break;
            case 4:
                confirmDialog_1.setTips_1("（当前为WiFI网络）");
                break;
            case 5:
                confirmDialog_1.setTips_1("（当前为未知网络）");
                break;
        }
        confirmDialog_1.setVisibityForTips1(true);
    }

    private void installApk(){
        File apkfile = new File(LetvApplication.apkDir + apkPhoneVersion + ".apk");
        if (apkfile.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT <= 23) {
                i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            } else {
                Uri apkUri = FileProvider.getUriForFile(ConnectActivity.this, "com.zalvenix.wificam.fileprovider", new File(apkfile.toString()));
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(apkUri, "application/vnd.android.package-archive");
            }
            startActivity(i);

        }
    }

    /**
     * Builds the JSON array by string joining; paths /a/x.bin and /a/y.bin give
     * ["/a/x.bin","/a/y.bin"].
     */
    private String getJsonFwList(List<String> urls){
        String jsonArray = "[";
        for(int i = 0; i < urls.size();i++){
            if(i != 0)
                jsonArray+=",";
            jsonArray+= "\"" +urls.get(i) + "\"";

        }
        jsonArray+="]";
        return jsonArray;
    }
    /**
     * Duplicates are ignored because both the progress message at 100 and the checksum message can
     * report the same path.
     */
    private void addFwSavePath(String path){
        for(int i = 0; i < fwSavePaths.size();i++){
            if(path.equals(fwSavePaths.get(i)))
                return;
        }
        fwSavePaths.add(path);
        letvApp.addFwSavePath(path);
    }
    /**
     * Ignores a repeat so each pushed file is counted once against fwSavePaths.
     */
    private void addFwULPath(String path){
        for(int i = 0; i < fwULPaths.size();i++){
            if(path.equals(fwULPaths.get(i)))
                return;
        }
        fwULPaths.add(path);
    }

    /**
     * Sums sizes of saved files on disk; a missing file adds nothing.
     */
    private long getSaveFileSize(){
        long len = 0;
        for(String url : fwSavePaths){
            File f = new File(url);
            if(f.exists())
                len += f.length();
        }
        return len;
    }

    /**
     * Opens the download page in a browser when any network is connected; otherwise it tells the
     * user and tries again in 3 seconds through message 21.
     */
    private void openApkDownload(){
        if(isNetworkAvailable()){
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("http://update.vendor.example/TF023/TF023CONFIG/APPTF023.html");
            intent.setData(content_url);
            startActivity(intent);
        }else{
            CustomToast.showToast(this,"网络不可连接，请稍后...",3000);
            startWaitNetworkTimer();
        }
    }

    /**
     * True when any network reports CONNECTED; false when the manager or list is missing.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = ((ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager != null) {
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0)
            {
                for (int i = 0; i < networkInfo.length; i++)
                {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Timer for the 3 second retry of the download page; stopping it first means only one retry is
     * pending.
     */
    private Timer waitNetworkTimer = null;
    private void stopWaitNetworkTimer(){
        if(waitNetworkTimer != null){
            waitNetworkTimer.cancel();
            waitNetworkTimer = null;
        }
    }

    private void startWaitNetworkTimer(){
        stopWaitNetworkTimer();
        waitNetworkTimer = new Timer();
        waitNetworkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(21);
            }
        },3000);
    }

    /**
     * Callback type given to DownloadService through the binder to report app download events.
     */
    public interface ICallbackResult {
        public void OnBackResult(Object result);
    }

    /**
     * Maps the service's strings to handler messages: finish 7, cancel 8, error 9, start 13. Any
     * other value is cast to Integer and posted as a percent in message 11.
     */
    private ICallbackResult callback = new ICallbackResult() {

        public void OnBackResult(Object result) {
            if("finish".equals(result)){
                Log.e("WifiStatusReceiver", "apk finish");
                mHandler.sendEmptyMessage(7);
            }else if("cancel".equals(result)){
                Log.e("WifiStatusReceiver", "apk cancel");
                mHandler.sendEmptyMessage(8);
            }else if("error".equals(result)){
                Log.e("WifiStatusReceiver", "apk error");
                mHandler.sendEmptyMessage(9);
            }else if("start".equals(result)){
                Log.e("WifiStatusReceiver", "apk start");
              mHandler.sendEmptyMessage(13);
            }else{
                Message message = new Message();
                message.what = 11;
                message.arg1 = (Integer) result;
                mHandler.sendMessage(message);
            }
        }

    };

    /**
     * Follows the chained firmware push; curr and prev hold percents so the dialog updates only
     * when the whole-set percent rises.
     */
    public class UploadListener implements LetvApplication.OnUploadEventListener{
        int curr = 0;
        int prev = 0;

        @Override
        public void onUploadStart(String srcPath) {
            Log.e("Upload",  "onUploadStart: ");
            // The dialog is opened here only for a push started outside doUpdata, since doUpdata
            // sets isUploadFw before sending the first file.
            if(!isUploadFw && fwULPaths.size() == 0) {
                if (allDownloadDialog != null) {
                    allDownloadDialog.setFwUploadProgress(0);
                    allDownloadDialog.setUlFw(0);
                    allDownloadDialog.setUlTotleFw(fwSaveSize);
                    allDownloadDialog.show();
                }
            }
            isUploadFw = true;
            prev = 0;
            curr = 0;
            letvApp.setIsUpLoading(true);
        }

        @Override
        public void onUploadProgress(int val) {
            // val is added to the bytes pushed; with a set total of 1,200,000 bytes and 300,000
            // pushed the percent is 25. A zero total leaves the percent unchanged.
            fwUpLoadSize = fwUpLoadSize + val;
            if(fwSaveSize != 0)
                curr =  (int)(fwUpLoadSize * 100 / fwSaveSize);
            if(curr - prev >= 1) {
                Log.e("Upload", "fwUpLoadSize: " + fwUpLoadSize + " fwSaveSize:" + fwSaveSize+" curr:"+curr);
                if (allDownloadDialog != null) {
                    allDownloadDialog.setFwUploadProgress(curr);
                    allDownloadDialog.setUlFw(fwUpLoadSize);
                }
                prev = curr;
            }

        }

        @Override
        public void onUploadEnd() {
            // Records the current file as pushed and advances the index, wrapping to 0 if past the
            // end. When every saved file is pushed, it shows the upgrading tip and clears the
            // state.
            Log.e("Upload", "onUploadEnd: ");
            letvApp.setIsUpLoading(false);
            if(fwPutFileIndex >= fwSavePaths.size())
                fwPutFileIndex = 0;
            addFwULPath(fwSavePaths.get(fwPutFileIndex));
            fwPutFileIndex++;
            if(fwULPaths.size() == fwSavePaths.size()) {
                if (allDownloadDialog != null)
                    allDownloadDialog.dismiss();
                if (tipsInfoDialog != null) {
                    tipsInfoDialog.setTipsInfo("正在升级，请稍后...");
                    tipsInfoDialog.setBtnOkVisibility(true);
                    tipsInfoDialog.show();
                }
                fileState = FILE_STATE_UNKNOWN;
            }
        }

        @Override
        public void onCancel() {
            isUploadFw = false;
            letvApp.setIsUpLoading(false);
            fwPutFileIndex = 0;
            fwUpLoadSize = 0;
            fwSaveSize = getSaveFileSize();
            fwULPaths.clear();
        }

        @Override
        public void onError(int state) {
            Log.i(TAG, "onError: "+state);
            if((state == -21) && (uploadTimer == null)){
                CustomToast.showToast(getApplicationContext(), "系统繁忙，请稍后！", 1000);
                isUploadFw = false;
                letvApp.setIsUpLoading(false);
            }else{
                isUploadFw = false;
                letvApp.setIsUpLoading(false);
                fwPutFileIndex = 0;
                fwUpLoadSize = 0;
                fwSaveSize = getSaveFileSize();
                fwULPaths.clear();
                if (tipsInfoDialog != null) {
                    tipsInfoDialog.setTipsInfo("固件更新失败");
                    tipsInfoDialog.setBtnOkVisibility(true);
                    tipsInfoDialog.show();
                }
            }
        }

        @Override
        public void onPutFileComplete() {
            Log.e("CmdChannel", "onPutFileComplete: " );

            if(isUploadFw) {
                if (fwULPaths.size() == fwSavePaths.size()) {

                    letvApp.updateVersion("/tmp/SD0/");
                    isUploadFw = false;
                }else if(fwSavePaths.size() > fwPutFileIndex){
                    Log.e("trace", "onPutFileComplete: -----------");
                    String path = fwSavePaths.get(fwPutFileIndex);
                    String dvrBin =  path.substring(path.lastIndexOf("/")+1);
                    letvApp.putFile(path, "/tmp/SD0/" + dvrBin);
                }

            }
        }
    }
}
