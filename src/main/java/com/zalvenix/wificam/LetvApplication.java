/*
 * Keeps one process-wide object that holds the camera connection, the camera's setting values and
 * the lists of remote and local media, and relays every camera report to whichever screen has
 * registered a listener. Screens call thin wrappers that forward commands to mRemoteCam. Replies
 * come back through onChannelEvent, which stores any payload in a field or a Message and forwards
 * a code to mHandler. mHandler then updates flags and lists and calls the registered listeners on
 * the looper it was created on. A successful session start triggers status, device-info, settings
 * and clock requests, whose own replies fill in the SD card state, the media path lists and the
 * setting fields. Several java.util.Timer instances drive the heartbeat, the photo timeout, the
 * microphone debounce and periodic device-info polling, and each hands its work to a Handler or to
 * a flag.
 */
package com.zalvenix.wificam;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.brisavio.remotecamera.IChannelListener;
import com.brisavio.remotecamera.RemoteCam;
import com.zalvenix.wificam.entity.ItemEntity;
import com.zalvenix.wificam.entity.PathEntity;
import com.zalvenix.wificam.utils.NetworkUtil;
import com.zalvenix.wificam.utils.VersionUtils;
import com.zalvenix.wificam.utils.WifiConnector;
import com.zalvenix.wificam.widget.CustomToast;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.x;

/**
 * Both Handlers in this class are anonymous inner classes held by the Application object, which
 * lives as long as the process, hence the HandlerLeak suppression.
 */
@SuppressLint("HandlerLeak")
public class LetvApplication extends Application implements IChannelListener {
	private static final String TAG = "LetvApplication";

	/**
	 * Private message codes for mHandler. They share the Message.what space with the channel event
	 * codes handled in the same switch, so none of them may equal any of those codes, or a message
	 * would land in the wrong case.
	 */
	private static final int NORMAL_VIDEO_UI_UPDATA = 0x0aa1;
	private static final int URGENT_VIDEO_UI_UPDATA = 0x0aa2;
	private static final int DVR_PHOTO_UI_UPDATA = 0x0aa3;
	private static final int START_SESSION_ERROR = 0x0aa4;
	private static final int CLOSE_SESSION_ERROR = 0x0aa5;

	private static final int LOCAL_VIDEO_UI_UPDATE = 0x0aa7;
	private static final int LOCAL_PHOTO_UI_UPDATE = 0x0aa8;

	/**
	 * Used only as a selector for setSettingStatus, where it builds a camera_clock command from
	 * the phone's current time.
	 */
	public final static int CAMERA_CLOCK_CHECK_MSG = 0x0ab6;

	/**
	 * Opaque selector values. setSettingStatus turns each one into a command string, and
	 * settingStatus maps camera replies back onto them; they are only compared for equality, never
	 * used as durations or levels.
	 */
	public final static int CLIP_DURATION_ONE_MIN = 0xaa12; // 1分钟
	public final static int CLIP_DURATION_THREE_MIN = 0xaa13; // 3分钟
	public final static int CLIP_DURATION_FIVE_MIN = 0xaa14; // 5分钟

	public final static int EVENT_SENSITIVITY_HIGH = 0xaa15; // 高敏感
	public final static int EVENT_SENSITIVITY_LOW = 0x0ab0; // 低敏感
	public final static int EVENT_SENSITIVITY_OFF = 0x0ab1; // 关闭

	/**
	 * Stored through setRecord_mode and compared by isRecord_Auto; setSettingStatus maps them to
	 * "Auto" and "Manual".
	 */
	public final static int RECORD_MODE_AUTO = 0x0ab2;
	public final static int RECORD_MODE_MANUAL = 0x0ab3;

	/**
	 * Selectors for setSettingStatus; both go through the same three-second debounce on
	 * isMicRecording.
	 */
	public final static int MICPHONE_STATE_ON = 0x0ab4;
	public final static int MICPHONE_STATE_OFF = 0x0ab5;

	/**
	 * Posted by the timer that takePhoto starts when no capture result has arrived within 10
	 * seconds.
	 */
	public final static int TAKE_PHOTO_DN_TIME_OUT = 0x0ab7;

	/**
	 * Maps to the camera strings "1920x1080 30P 16:9", "1280x720 60P 16:9" and "1280x720 30P 16:9"
	 * in both setSettingStatus and settingStatus.
	 */
	public final static int VIDEO_RESOLUTION_HIGH = 0x0aa9; // 高分辩率
	public final static int VIDEO_RESOLUTION_MIDDLE = 0xaa10; // 中分辩率
	public final static int VIDEO_RESOLUTION_LOW = 0xaa11; // 低分辩率

	/**
	 * mHandler reacts to these only while the current screen name is "DvrStreamVideo"; otherwise
	 * the message is dropped.
	 */
	public final static int WIFI_RESSI_MSG_STOP_LIVE = 0x0ab8;
	public final static int WIFI_RESSI_MSG_START_LIVE = 0x0ab9;
	/**
	 * 正在下载的图片的路径
	 */
	public static final String DOWNLOADING_PATH = "downloading_path";
	/**
	 * 下载未完成判断参数
	 */
	public static final String DN_NOT_COMPLETION = "download_not_completion";

	/**
	 * Created in onCreate and used only by disConnectWifi and the getter.
	 */
	private WifiConnector mWifiConnector;

	/**
	 * Created once by initRemoteCam; most wrappers below check it for null before forwarding.
	 */
	private RemoteCam mRemoteCam;
	/**
	 * Paths on the camera's own storage, unlike ROOT_PATH and the paths below, which are built
	 * from the phone's external storage directory.
	 */
	public final static String dstDvrSystemPath = "/tmp/SD0/TF003.bin";// 升级固件保存路径
	public final static String uploadDvrPath = "/tmp/SD0/";

	/**
	 * Evaluated once when the class is initialised, so it reflects the external storage directory
	 * at that moment.
	 */
	public final static String ROOT_PATH = Environment
			.getExternalStorageDirectory() + "/" + "WifiCam";

	public final static String dvrSystemInPhonePath = Environment
			.getExternalStorageDirectory() + "/" + "WifiCam/updateApk/TF003.bin";// 固件保存路径(下载到本地的保存路径)
	public final static String apkDir = Environment.getExternalStorageDirectory()
			+"/"+ "WifiCam/updateApk/";
	/**
	 * These are not final, so other code may replace the addresses at run time.
	 */
	public static String updataInfoPath = "http://update.dashcam-vendor.example/TF003CONFIG/DVR_APP.txt";
	public static String updataFwInfoPath = "http://update.dashcam-vendor.example/TF003CONFIG/TF003.txt";
	/**
	 * At most one heartbeat timer is kept: startHearbeatTimer always stops the previous one first.
	 */
	private Timer hearbeatTimer;
	private Timer agreeConWifiTimer;

	/**
	 * Assigned in onCreate; getInstanst returns null until then.
	 */
	private static LetvApplication Instanst;
	/**
	 * Payload of the last GET_ALL_SETTINGS reply. settingStatus reads it later on mHandler's
	 * looper, so it parses whichever reply is stored at that moment.
	 */
	private JSONObject settingJSONObject;
	/**
	 * Payload of the last SET_SETTING reply, read by getSettingStatus on mHandler's looper.
	 */
	private JSONObject mJSONObject;
	/**
	 * Written by both session replies: a start reply above 0 means success, and a stop reply of
	 * exactly 0 means success.
	 */
	private int mSessionId;

	private int clip_duration;
	private int record_mode;
	private int video_resolution;
	private int event_sensitivity;
	private int saveBeforeSetStatus;

	/**
	 * Set from the "On" and "Off" values parsed in settingStatus; any other value leaves it
	 * unchanged.
	 */
	private boolean micphotoStatus;
	private String mDvrInfo;// 设备信息
	/**
	 * Each listener slot holds one listener; a later setter call replaces the earlier one, and a
	 * null slot just skips that callback.
	 */
	private OnUploadEventListener onSettingListUploadListener;
	private OnMsgEventListener onMsgEventListenerConnect;// 连接
	private OnMsgEventListener onMsgEventListenerStreamVideo;
	private OnMsgEventListener onMsgEventListenerSettingActivity;
	private OnMsgEventListener onMsgEventListenerFormatSDCard;
	private OnMsgEventListener onMsgEventListenerRestoreFcatory;
	private OnMsgEventListener onMsgEventListenerVideoPlayer;
	private OnMsgEventListener onMsgEventListenerPhoto;
	private OnMsgEventListener onMsgEventListenerDvrSpaceInfo;
	private OnUploadEventListener onUploadEventListener;// 从本地上传 内容
	/**
	 * Each OnNotifyRecyListener slot is called with no argument when its matching UI update code
	 * reaches mHandler; the listener is expected to re-read the list through the getters.
	 */
	private OnNotifyRecyListener onNotifyRecyListenerNormal;// 普通视频
	private OnNotifyRecyListener onNotifyRecyListenerUrgent;// 紧急视频
	private OnNotifyRecyListener onNotifyRecyListenerPhoto;// photo
	private OnNotifyRecyListener onNotifyRecyListenerLocalVideo;
	private OnNotifyRecyListener onNotifyRecyListenerLocalPhoto;

	private OnNotifyRecyListener onNotifyRecyListenerVideoQuality;// 视频质量
	private OnNotifyRecyListener onNotifyRecyListenerImpact;// 冲击级别
	private OnNotifyRecyListener onNotifyRecyListenerVideoTime;// 视频循环录时间间隔

	private OnDvrPhotosEventListener onDvrPhotosEventListener;
	private OnGetTakePhotosListener onGetTakePhotosListener;

	private OnWifiPasswordListener onWifiPasswordListener;

	/**
	 * ItemEntity lists: the add methods append (except addLocalVideos, which prepends), and every
	 * change posts the matching UI update code.
	 */
	private List<ItemEntity> normalVideos = new ArrayList<ItemEntity>();
	private List<ItemEntity> urgentVideos = new ArrayList<ItemEntity>();
	private List<ItemEntity> dvrPhotos = new ArrayList<ItemEntity>();
	private List<ItemEntity> localVideos = new ArrayList<ItemEntity>();
	private List<ItemEntity> localPhotos = new ArrayList<ItemEntity>();
	/**
	 * Remote path lists are kept newest first by inserting at index 0, while the local lists are
	 * ordered by descending title; clearUrlList empties only the three remote lists.
	 */
	private List<PathEntity> normalVideosPath = new ArrayList<PathEntity>();
	private List<PathEntity> urgentVideosPath = new ArrayList<PathEntity>();
	private List<PathEntity> dvrPhotosPath = new ArrayList<PathEntity>();
	private List<PathEntity> localPhotosPath = new ArrayList<PathEntity>();
	private List<PathEntity> localVideosPath = new ArrayList<PathEntity>();
	/**
	 * addUrlBitmaps posts a photo list refresh, while addLocalBitmaps posts nothing.
	 */
	private List<ItemEntity> urlBitmaps = new ArrayList<ItemEntity>();
	private List<ItemEntity> localBitmaps = new ArrayList<ItemEntity>();
	private boolean load_NormalVideos_End = false;
	/**
	 * Created in onCreate but held only after setIsScreenAutoOffLight(false).
	 */
	private PowerManager.WakeLock mWakeLock;

	/**
	 * Gates requestFolder and getDvrFolderIndexList; a failed session start sets it to false.
	 */
	private boolean sessionState = false;
	private WifiManager wifiManager;
	private boolean isDownload = false;
	/**
	 * One string is appended per GET_SPACE reply, so the list keeps growing until clearDvrSpaces
	 * is called.
	 */
	private List<String> dvrSpaces = new ArrayList<String>();
	private boolean recordStatus = false;
	private boolean eventRecordStatus = false;
	/**
	 * Set to true by a command timeout; in this class only the setter sets it back.
	 */
	private boolean timeoutStatus = false;
	private LoadNetworkSource loadNetworkSource;
	/**
	 * Armed by an SD-inserted event and consumed by the next record event, which then clears and
	 * reloads the remote lists once.
	 */
	private boolean isLoadNetWorksource = false;
	private String phoneFwVersion = "";
	private String dvrFwVersion = "";
	private String httpFwVersion = "";
	private String apkPhoneVersion = "";
	private String apkNetVersion = "";
	private String apkLocalVersion = "";
	private boolean isAppNeetUpdata = false;
	/**
	 * True while a capture is outstanding. It is cleared by a photo-add reply, a download finish
	 * or error, a new session, or the 10-second timer.
	 */
	private boolean isTakePhoto = false;
	/**
	 * Chooses between the two toast texts when a capture's download fails.
	 */
	private boolean isTakePhotoSuccess = false;

	/**
	 * SoundPool that plays the shutter sound; takePhotoId is the id its load call returned.
	 */
	private SoundPool sp;
	private int takePhotoId;
	private boolean isMicRecording = false;

	/**
	 * Ends the three-second window during which microphone setting requests are ignored.
	 */
	private Timer micRecordingTimer = null;
	private Timer takePhotoTimer = null;
	/**
	 * Gates whether video-add events create path entries or only refresh the list.
	 */
	private boolean isSDCardInsert = false;

	private boolean sdCardError = false;

	private boolean isScreenAutoOffLight;

	private Timer loadUrlPathTimer = null;
	/**
	 * Compared with literal screen names such as "DvrPhotosActivity" and "DvrStreamVideo" to
	 * decide where events are routed.
	 */
	private String currentActivity = "";

	/**
	 * Kept free of duplicates by addFwSavePath.
	 */
	private List<String> fwSavePaths = new ArrayList<String>();
	private String conWifiSSID = "";
	private String conWifiPW = "";
	private String conWifiPWTemp = ""; // 中间修改密码变量
	/**
	 * -1 means no network id is stored; removeWifiNetwork sets it back to -1.
	 */
	private int conNetworkID = -1;
	private boolean isSmallPhoto = false;
	/**
	 * -99 is both the start value and the value set when a device-info reply has no "SD" key; -1
	 * means no card, and any other value counts as a card being present.
	 */
	private int sdCardStatus = -99;
	private boolean autoConnectWifi = true;
	private Timer conWifiRssiTimer = null;
	private int conWifiRessi = -1;
	private boolean wifiRessiCanLive = true;
	private boolean agreeConWifi = true; // 是否同意连接wifi
	private boolean disConnectWifi = false;
	private boolean api22Above = false;
	private boolean isUpLoading = false;
	/**
	 * Baseline for getNetSpeed; both values are overwritten on every call.
	 */
	private long lastTotalRxBytes = 0;
	private long lastTimeStamp = 0;
	private int wifiNetSpeedStatus = 0;
	private String apkUpdataUrl = "";
	private int netCode;
	private int apkCode;
	private boolean isLookPassWord;
	private int dvrType = 0;
	private boolean bStopLoadNormalSource = false;
	private boolean bStopLoadEventSource = false;
	private boolean bStopLoadPhotoSource = false;
	private boolean enterLiveStatus = false;

	/**
	 * Returns the instance assigned in onCreate, or null before onCreate has run.
	 */
	public static LetvApplication getInstanst() {
		return Instanst;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this); // 初始化
		ZXingLibrary.initDisplayOpinion(this);
		// Reads this package's version code through VersionUtils.
		apkCode = VersionUtils.getVerCode(this);
		// Must be assigned before initRemoteCam, because that method passes Instanst to the
		// RemoteCam constructor.
		Instanst = this;
		mWifiConnector = new WifiConnector(this);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		// Both branches turn on auto-connect; only the api22Above flag differs, and
		// removeWifiNetwork reads that flag.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) { // Android 6 and above
			setAutoConnectWifi(true);
			setApi22Above(true);
		} else {
			setAutoConnectWifi(true);
			setApi22Above(false);
		}
		loadNetworkSource = new LoadNetworkSource();

		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// The lock is only created here; setIsScreenAutoOffLight decides when it is held.
		mWakeLock = pm
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyTag");
		initSound();
		initRemoteCam();
	}

	public WifiConnector getWifiConnector() {
		return mWifiConnector;
	}

	/**
	 * Cancels any pending countdown, so only the latest 15-second timer sets agreeConWifi back to
	 * true. Setting it to false is left to setAgreeConWifi.
	 */
	public void startAgreeConWifiTimer() {
		if (agreeConWifiTimer != null)
			agreeConWifiTimer.cancel();
		agreeConWifiTimer = null;
		agreeConWifiTimer = new Timer();
		agreeConWifiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				agreeConWifi = true;
			}
		}, 15 * 1000);
	}

	/**
	 * A first delay of 0 sends a heartbeat at once and then one every 5 seconds. startHearbeat
	 * runs directly on the Timer thread, not through a Handler.
	 */
	public void startHearbeatTimer() {
		stopHearbeatTimer();
		hearbeatTimer = new Timer();
		hearbeatTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				startHearbeat();
			}
		}, 0, 5 * 1000);
	}

	public void stopHearbeatTimer() {
		if (hearbeatTimer != null) {
			hearbeatTimer.cancel();
		}
		hearbeatTimer = null;
	}

	// 获取当前接收的总流量-kb
	private long getTotalRxBytes() {
		// Returns 0 when per-UID statistics are unsupported; otherwise it divides the device-wide
		// receive total by 1024 with integer division, so 1500 bytes gives 1 KB.
		return TrafficStats.getUidRxBytes(getApplicationInfo().uid) ==
				TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024); // 转为KB
	}

	// 获取当前网速-kb/s
	private long getNetSpeed() {
		// The KB difference times 1000, divided by the elapsed milliseconds, gives KB/s: for
		// example, 600 KB received over 3000 ms gives 600 * 1000 / 3000 = 200. The baseline is
		// updated on every call, so each result covers the time since the previous call.
		long nowTotalRxBytes = getTotalRxBytes();
		long nowTimeStamp = System.currentTimeMillis();
		long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));// 毫秒转换
		lastTimeStamp = nowTimeStamp;
		lastTotalRxBytes = nowTotalRxBytes;
		return speed;
	}

	@SuppressWarnings("deprecation")
	private void initSound() {
		// Up to 10 streams at once on the system audio stream; the id returned by load is what
		// takePhoto passes to play.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		takePhotoId = sp.load(this, R.raw.photo, 1);

	}

	private void initRemoteCam() {
		// The null check makes this safe to call again. setChannelListener(this) routes every
		// camera reply to onChannelEvent.
		if (mRemoteCam == null) {
			mRemoteCam = new RemoteCam(Instanst);
			mRemoteCam.setChannelListener(this);
			mRemoteCam.setQuerySessionFlag(true);
		}

	}

	@SuppressLint("SimpleDateFormat")
	public static String getSystemTime() {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe and
		// this static method can run on any thread.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strTime = formatter.format(curDate);
		return strTime;
	}

	@SuppressLint("SimpleDateFormat")
	public String getSystemDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strTime = formatter.format(curDate);
		return strTime;
	}

	/**
	 * Sends the phone's current local time as the camera_clock setting; mHandler calls it after
	 * every successful session start.
	 */
	public void checkDvrTime() {
		setSettingStatus(CAMERA_CLOCK_CHECK_MSG);
	}

	public void startSession() {

		// 绑定App到指定Wifi
		NetworkUtil.bindNetwork(this, ConnectivityManager.TYPE_WIFI);
		if (mRemoteCam != null) {
			String ssid;
			// getSSID normally returns the name wrapped in double quotes, so "\"DVR\"" becomes DVR
			// after the replace.
			ssid = wifiManager.getConnectionInfo().getSSID();
			ssid = ssid.replace("\"", "");
			// reset runs before the new SSID is set and the session starts; the start result comes
			// back as CMD_CHANNEL_EVENT_START_SESSION through onChannelEvent.
			reset();
			mRemoteCam.setWifiSSID(ssid);
			mRemoteCam.startSession();
		}
	}

	public void closeSocket() {
		if (mRemoteCam != null) {
			mRemoteCam.closeSocket();
		}
	}

	public void stopSession() {
		// 取消绑定指定Wifi
		NetworkUtil.bindNetwork(this, ConnectivityManager.TYPE_MOBILE);
		if (mRemoteCam != null) {
			mRemoteCam.stopSession();
		}
	}

	public void startLiveStream() {
		if (mRemoteCam != null) {
			mRemoteCam.startLiveStream();
		}
	}

	public void stopLiveStream() {
		if (mRemoteCam != null) {
			mRemoteCam.stopLiveStream();
		}
	}

	public void takePhoto() {
		// A second call while a capture is outstanding only shows the toast; the condition below
		// stops it from sending another command.
		if (isTakePhoto) {
			CustomToast.showToast(getApplicationContext(), "拍照频繁，请稍后！", 1000);
		}
		if (mRemoteCam != null && !isTakePhoto) {
			isTakePhoto = true;
			mRemoteCam.takePhoto();
			// The shutter sound plays when the command is sent, before the camera has confirmed
			// the capture.
			sp.play(takePhotoId, 1, 1, 0, 0, 1);
			if (onGetTakePhotosListener != null) {
				onGetTakePhotosListener.onDownloadStart();
			}
			// Only one timeout is kept pending; the photo-add, download-finish and download-error
			// cases in mHandler also cancel it.
			if (takePhotoTimer != null) {
				takePhotoTimer.cancel();
				takePhotoTimer = null;
			}
			takePhotoTimer = new Timer();
			// The task runs on the Timer thread, so it clears the flags there and posts
			// TAKE_PHOTO_DN_TIME_OUT so that the listener and toast run on mHandler's looper.
			takePhotoTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					isTakePhoto = false;
					isTakePhotoSuccess = false;
					mHandler.sendEmptyMessage(TAKE_PHOTO_DN_TIME_OUT);
				}
			}, 10 * 1000);
		}
	}

	public void startRecord() {
		if (mRemoteCam != null) {
			mRemoteCam.startRecord();
		}
	}

	public void stopRecord() {
		if (mRemoteCam != null) {
			mRemoteCam.stopRecord();
		}
	}

	public void startHearbeat() {
		if (mRemoteCam != null) {
			mRemoteCam.startHearbeat();
		}
	}

	public void stopVF() {
		if (mRemoteCam != null) {
			mRemoteCam.stopVF();
		}
	}

	public void downloadFile(String path) {
		// The phone's current Wi-Fi address is handed to mRemoteCam before each download; progress
		// and the result arrive as DATA_CHANNEL_EVENT_GET_* events.
		mRemoteCam.setWifiIpAddr(getWifiIpAddr());
		if (mRemoteCam != null) {
			mRemoteCam.getFile(path);
		}
	}

	public void getHttpFile(String path) {
		if (mRemoteCam != null) {
			mRemoteCam.getHttpFile(path);
		}
	}

	public void canceldownloadFile(String path) {
		if (mRemoteCam != null) {
			mRemoteCam.cancelGetFile(path);
		}
	}

	public void cancelDataContinueRx() {
		if (mRemoteCam != null) {
			mRemoteCam.cancelDataContinueRx();
		}
	}

	public void deleteServerFile(String path) {
		if (mRemoteCam != null) {
			mRemoteCam.deleteFile(path);
		}
	}

	public void cutDir(String path) {
		if (mRemoteCam != null) {
			mRemoteCam.cutDir(path);
		}
	}

	public void putFile(String srcPath, String dstPath) {
		// As with downloads, the Wi-Fi address is set first; upload events arrive as
		// DATA_CHANNEL_EVENT_PUT_* and reach both upload listener slots.
		mRemoteCam.setWifiIpAddr(getWifiIpAddr());
		if (mRemoteCam != null) {
			mRemoteCam.putFile(srcPath, dstPath);
		}
	}

	public void cancelPutFile(String path) {
		if (mRemoteCam != null) {
			mRemoteCam.cancelPutFile(path);
		}
	}

	public void updateVersion(String path) {
		if (mRemoteCam != null) {
			mRemoteCam.burnFW(path);
		}
	}

	public void formatSD(String slot) {
		if (mRemoteCam != null) {
			mRemoteCam.formatSD(slot);
		}
	}

	/**
	 * cmd is normally a string built by MontageSetMsg; the reply arrives as
	 * CMD_CHANNEL_EVENT_SET_SETTING and is checked by getSettingStatus.
	 */
	public void setSetting(String cmd) {
		if (mRemoteCam != null) {
			mRemoteCam.setSetting(cmd);
		}
	}

	/**
	 * The reply is stored in settingJSONObject and parsed by settingStatus on mHandler's looper.
	 */
	public void getAllSetting() {
		if (mRemoteCam != null) {
			mRemoteCam.getAllSettings();
		}
	}

	public void getSettingOptions(String setting) {
		if (mRemoteCam != null) {
			mRemoteCam.getSettingOptions(setting);
		}

	}

	public void actionQuerySessionHolder() {
		if (mRemoteCam != null) {
			mRemoteCam.actionQuerySessionHolder();
		}
	}

	public void restartWifi() {
		if (mRemoteCam != null) {
			mRemoteCam.restartWifi();
		}
	}

	// 设置wifi密码
	public void setWifiSetting(String passWord) {
		if (mRemoteCam != null) {
			mRemoteCam.setWifiSettings(passWord);
		}
	}

	// 获取wifi设置
	public void getWifiSettings() {
		if (mRemoteCam != null) {
			mRemoteCam.getWifiSettings();
		}
	}
	
	public void getTotalDiskSpace(){
		if (mRemoteCam != null) {
			mRemoteCam.getTotalDiskSpace();
		}
	}
	
	public void getTotalFreeSpace(){
		if (mRemoteCam != null) {
			mRemoteCam.getTotalFreeSpace();
		}
	}

	public void requestFolder(String folder) {
		// Requires an open session as well as a camera object; otherwise the request is silently
		// dropped.
		if (mRemoteCam != null && sessionState) {
			mRemoteCam.requestFolder(folder);
		}
	}

	public void getDvrFolderIndexList(String type, int index) {
		if (mRemoteCam != null && sessionState) {
			mRemoteCam.getDvrFolderIndexList(type, index);
		}
	}

	public void getAppStatus(String type) {
		if (mRemoteCam != null) {
			mRemoteCam.getAppStatus(type);
		}
	}

	public void appStatus() {
		if (mRemoteCam != null) {
			mRemoteCam.appStatus();
		}
	}

	public void reset() {
		if (mRemoteCam != null) {
			mRemoteCam.reset();
		}
	}

	/**
	 * The reply, CMD_CHANNLE_GET_DVE_INFO, refreshes the SD card state and can reload the remote
	 * lists; loadUrlPathHandler also calls this every 10 seconds.
	 */
	public void getDeviceInfo() {
		if (mRemoteCam != null) {
			mRemoteCam.getDevInfo();
		}
	}

	public String getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * The name is matched literally, so a screen that sets a different spelling will not receive
	 * the download, removal or stream events gated on its name.
	 */
	public void setCurrentActivity(String currentActivity) {
		this.currentActivity = currentActivity;
	}

	public void disConnectWifi() {
		if (mWifiConnector != null) {
			mWifiConnector.disConnectWifi();
			// enterLiveStatus is only cleared when a connector exists.
			setEnterLiveStatus(false);
		}
	}

	public void settingStatus() {

		try {
			// Each descriptor is tested against every key with a substring check on its JSON text.
			// A value that matches none of the expected strings leaves the field unchanged but
			// still notifies the listener. For example, {"clip_duration":"3min"} sets
			// CLIP_DURATION_THREE_MIN and then calls onNotifyRecyListenerVideoTime; any JSON
			// exception stops the loop for the remaining entries.
			JSONArray optionsStatus = settingJSONObject.getJSONArray("param");
			for (int i = 0; i < optionsStatus.length(); i++) {
				JSONObject descriptor = optionsStatus.getJSONObject(i);
				// 视频录制分辩率
				if (descriptor.toString().contains("video_resolution")) {
					String type = descriptor.getString("video_resolution");
					if (type.equals("1920x1080 30P 16:9")) {
						setVideo_resolution(VIDEO_RESOLUTION_HIGH);
					}
					if (type.equals("1280x720 60P 16:9")) {
						setVideo_resolution(VIDEO_RESOLUTION_MIDDLE);
					}
					if (type.equals("1280x720 30P 16:9")) {
						setVideo_resolution(VIDEO_RESOLUTION_LOW);
					}
					if (onNotifyRecyListenerVideoQuality != null) {
						onNotifyRecyListenerVideoQuality.onNotifyRecy(); // 更新UI
					}
				}

				// 视频循环录制时间间隔
				if (descriptor.toString().contains("clip_duration")) {
					String type = descriptor.getString("clip_duration");
					if (type.equals("1min")) {
						setClip_duration(CLIP_DURATION_ONE_MIN);
					}
					if (type.equals("3min")) {
						setClip_duration(CLIP_DURATION_THREE_MIN);
					}
					if (type.equals("5min")) {
						setClip_duration(CLIP_DURATION_FIVE_MIN);
					}
					if (onNotifyRecyListenerVideoTime != null) {
						onNotifyRecyListenerVideoTime.onNotifyRecy(); // 更新UI
					}
				}

				// 事件灵敏度
				if (descriptor.toString().contains("event_sensitivity")) {
					String type = descriptor.getString("event_sensitivity");
					if (type.equals("high")) {
						setEvent_sensitivity(EVENT_SENSITIVITY_HIGH);
					}
					if (type.equals("low")) {
						setEvent_sensitivity(EVENT_SENSITIVITY_LOW);
					}
					if (type.equals("off")) {
						setEvent_sensitivity(EVENT_SENSITIVITY_OFF);
					}
					if (onNotifyRecyListenerImpact != null) {
						onNotifyRecyListenerImpact.onNotifyRecy(); // 更新UI
					}
				}
				// 录音开关
				if (descriptor.toString().contains("micphone")) {
					String type = descriptor.getString("micphone");
					// The comparison is case-sensitive; the event code 10 tells the stream screen
					// to re-read isMicphotoStatus.
					if (type.equals("On")) {
						setMicphotoStatus(true);
					}
					if (type.equals("Off")) {
						setMicphotoStatus(false);
					}
					if (onMsgEventListenerStreamVideo != null) {
						onMsgEventListenerStreamVideo.onMsgEvent(10); // 更新UI
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getSettingStatus() {
		try {
			// Only a reply with rval of 0 or more whose type is "micphone" triggers a callback;
			// other setting replies are ignored here.
			if (mJSONObject.getInt("rval") >= 0) {
				if (mJSONObject.toString().contains("type")) {
					if (mJSONObject.getString("type").equals("micphone")) {
						onMsgEventListenerStreamVideo.onMsgEvent(10); // 回调更新UI
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置都在此方法中执行
	public void setSettingStatus(int msg) {
		// Each selector builds exactly one command; codes without a case are ignored.
		switch (msg) {
		case VIDEO_RESOLUTION_HIGH: // 高
			String videoHigh = MontageSetMsg("video_resolution",
					"1920x1080 30P 16:9");
			setSetting(videoHigh);
			break;
		case VIDEO_RESOLUTION_MIDDLE: // 中
			String videoMinddle = MontageSetMsg("video_resolution",
					"1280x720 60P 16:9");
			setSetting(videoMinddle);
			break;
		case VIDEO_RESOLUTION_LOW: // 低
			String videoLow = MontageSetMsg("video_resolution",
					"1280x720 30P 16:9");
			setSetting(videoLow);
			break;
		case CAMERA_CLOCK_CHECK_MSG:
			String clock_str = MontageSetMsg("camera_clock", getSystemTime());
			setSetting(clock_str);
			break;
		case CLIP_DURATION_ONE_MIN: // 1分钟循环间隔
			String oneMin = MontageSetMsg("clip_duration", "1min");
			setSetting(oneMin);
			break;
		case CLIP_DURATION_THREE_MIN: // 3分钟循环间隔
			String threeMin = MontageSetMsg("clip_duration", "3min");
			setSetting(threeMin);
			break;
		case CLIP_DURATION_FIVE_MIN: // 5分钟循环间隔
			String fiveMin = MontageSetMsg("clip_duration", "5min");
			setSetting(fiveMin);
			break;
		case EVENT_SENSITIVITY_HIGH: // 事件灵敏度高
			String eventHigh = MontageSetMsg("event_sensitivity", "high");
			setSetting(eventHigh);
			break;
		case EVENT_SENSITIVITY_LOW: // 事件灵敏度低
			String eventLow = MontageSetMsg("event_sensitivity", "low");
			setSetting(eventLow);
			break;
		case EVENT_SENSITIVITY_OFF: // 事件灵敏度关闭
			String eventOFF = MontageSetMsg("event_sensitivity", "off");
			setSetting(eventOFF);
			break;
		case RECORD_MODE_AUTO: // 自动录制
			String auto = MontageSetMsg("record_mode", "Auto");
			setSetting(auto);
			break;
		case RECORD_MODE_MANUAL: // 手动录制
			String manual = MontageSetMsg("record_mode", "Manual");
			setSetting(manual);
			break;
		case MICPHONE_STATE_ON: // 录音开
			// Debounce: a request is accepted only if none was accepted in the last 3 seconds. For
			// example, ON at 0 s is sent, OFF at 1 s is dropped without notice, and OFF at 3.1 s
			// is sent.
			if (!isMicRecording) {
				isMicRecording = true;
				Log.i(TAG, "MICPHONE_STATE_ON: " + isMicRecording);
				if (micRecordingTimer != null) {
					micRecordingTimer.cancel();
					micRecordingTimer = null;
				}
				micRecordingTimer = new Timer();
				micRecordingTimer.schedule(new TimerTask() {
					public void run() {
						isMicRecording = false;
					}
				}, 3000);
				String micphone_on = MontageSetMsg("micphone", "on");
				setSetting(micphone_on);
			}
			break;
		case MICPHONE_STATE_OFF: // 录音关
			if (!isMicRecording) {
				isMicRecording = true;
				Log.i(TAG, "MICPHONE_STATE_OFF: " + isMicRecording);
				if (micRecordingTimer != null) {
					micRecordingTimer.cancel();
					micRecordingTimer = null;
				}
				micRecordingTimer = new Timer();
				micRecordingTimer.schedule(new TimerTask() {
					public void run() {
						isMicRecording = false;
					}
				}, 3000);
				String micphone_off = MontageSetMsg("micphone", "off");
				setSetting(micphone_off);
			}
			break;
		default:
			break;
		}
	}

	public static String MontageSetMsg(String header, String selected) {
		// Builds the fields without surrounding braces; for example, ("clip_duration", "1min")
		// gives "type":"clip_duration","param":"1min".
		String cmd = "\"type\":\"" + header + "\",\"param\":\"" + selected
				+ "\"";
		return cmd;
	}

	private String getWifiIpAddr() {
		// The int stores the address low byte first, so 0x0101A8C0 formats as 192.168.1.1.
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		if (ip == 0) {
			CustomToast.showToast(getApplicationContext(), "IP地址错误", 2 * 1000);
		}
		return String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff),
				(ip >> 16 & 0xff), (ip >> 24 & 0xff));
	}

	// 删除指定网络
	@SuppressLint("MissingPermission")
	public void removeWifiNetwork() {
		// On API levels above 22 the network is disabled before it is removed; the stored id is
		// reset to the -1 sentinel in either case.
		if (isApi22Above())
			wifiManager.disableNetwork(getConNetworkID());
		wifiManager.removeNetwork(getConNetworkID());
		setConNetworkID(-1);
	}

	public List<ItemEntity> getDvrPhotos() {
		return dvrPhotos;
	}

	public void addDvrPhotos(ItemEntity dvrPhoto) {
		// Each change posts a refresh code rather than calling the listener directly, so the
		// adapter is notified on mHandler's looper even when this runs on another thread.
		dvrPhotos.add(dvrPhoto);
		mHandler.sendEmptyMessage(DVR_PHOTO_UI_UPDATA);
	}

	public void removeDvrPhotos(int index) {
		// index must be within the list, or ArrayList.remove throws before any refresh is posted.
		dvrPhotos.remove(index);
		mHandler.sendEmptyMessage(DVR_PHOTO_UI_UPDATA);
	}

	public List<ItemEntity> getNormalVideos() {
		return normalVideos;
	}

	public void addNormalVideos(ItemEntity normalVideo) {
		normalVideos.add(normalVideo);
		mHandler.sendEmptyMessage(NORMAL_VIDEO_UI_UPDATA);
	}

	public void removeNormalVideos(int index) {
		normalVideos.remove(index);
		mHandler.sendEmptyMessage(NORMAL_VIDEO_UI_UPDATA);
	}

	public List<ItemEntity> getUrgentVideos() {
		return urgentVideos;
	}

	public void addUrgentVideos(ItemEntity urgentVideo) {
		urgentVideos.add(urgentVideo);
		mHandler.sendEmptyMessage(URGENT_VIDEO_UI_UPDATA);
	}

	public void removeUrgentVideos(int index) {
		urgentVideos.remove(index);
		mHandler.sendEmptyMessage(URGENT_VIDEO_UI_UPDATA);
	}

	public List<ItemEntity> getLocalVideos() {
		return localVideos;
	}

	public void addLocalVideos(ItemEntity itemEntity) {
		// Prepends, unlike addLocalPhotos, which appends.
		localVideos.add(0, itemEntity);
		mHandler.sendEmptyMessage(LOCAL_VIDEO_UI_UPDATE);
	}

	public List<ItemEntity> getLocalPhotos() {
		return localPhotos;
	}

	public void addLocalPhotos(ItemEntity itemEntity) {
		localPhotos.add(itemEntity);
		mHandler.sendEmptyMessage(LOCAL_PHOTO_UI_UPDATE);
	}

	public List<PathEntity> getNormalVideosPath() {
		return normalVideosPath;
	}

	public void addNormalVideosPath(PathEntity pathEntity) {
		// Inserting at 0 keeps the newest event first; there is no duplicate check here.
		normalVideosPath.add(0, pathEntity);
		mHandler.sendEmptyMessage(NORMAL_VIDEO_UI_UPDATA);
	}

	public void removeNormalVideosPath(int index) {
		normalVideosPath.remove(index);
		mHandler.sendEmptyMessage(NORMAL_VIDEO_UI_UPDATA);
	}

	public List<PathEntity> getUrgentVideosPath() {
		return urgentVideosPath;
	}

	public void addUrgentVideosPath(PathEntity pathEntity) {
		urgentVideosPath.add(0, pathEntity);
		mHandler.sendEmptyMessage(URGENT_VIDEO_UI_UPDATA);
	}

	public void removeUrgentVideosPath(int index) {
		urgentVideosPath.remove(index);
		mHandler.sendEmptyMessage(URGENT_VIDEO_UI_UPDATA);
	}

	public List<PathEntity> getDvrPhotosPath() {
		return dvrPhotosPath;
	}

	public void addDvrPhotosPath(PathEntity pathEntity) {
		dvrPhotosPath.add(0, pathEntity);
		mHandler.sendEmptyMessage(DVR_PHOTO_UI_UPDATA);
	}

	public void removeDvrPhotosPath(int index) {
		dvrPhotosPath.remove(index);
		mHandler.sendEmptyMessage(DVR_PHOTO_UI_UPDATA);
	}

	public List<PathEntity> getLocalPhotosPath() {
		return localPhotosPath;
	}

	// 添加本地图片使之按时间倒序排列
	public void addLocalPhotosPath(PathEntity pathEntity) {
		// Keeps the list in descending title order using String.compareTo. For example, with [c,
		// b, a]: "0" is appended, "d" is prepended, and "bb" is inserted at index 1, before "b". A
		// title already in the list is never inserted and posts no refresh. Titles order by time
		// only if they all share one fixed-width format.
		if (localPhotosPath.size() == 0) {
			localPhotosPath.add(pathEntity);
			mHandler.sendEmptyMessage(LOCAL_PHOTO_UI_UPDATE);
		} else {
			String newTitle = pathEntity.getTitle();
			// Smaller than the current last title, so it belongs at the end.
			if (newTitle.compareTo(localPhotosPath.get(localPhotosPath.size() - 1).getTitle()) < 0) { // 加在list尾端
				localPhotosPath.add(localPhotosPath.size(), pathEntity);
				mHandler.sendEmptyMessage(LOCAL_PHOTO_UI_UPDATE);
			} else if (newTitle.compareTo(localPhotosPath.get(0).getTitle()) <= 0) { // 插入list中间
				for (int i = 0; i < localPhotosPath.size(); i++) {
					String listedTitle = localPhotosPath.get(i).getTitle();
					// Equal title: the entry counts as a duplicate and is dropped.
					if (newTitle.compareTo(listedTitle) == 0) {
						break;
					} else if (newTitle.compareTo(listedTitle) > 0) {
						localPhotosPath.add(i, pathEntity);
						mHandler.sendEmptyMessage(LOCAL_PHOTO_UI_UPDATE);
						break;
					}
				}
			} else {
				// Larger than the current first title, so it becomes the new head.
				localPhotosPath.add(0, pathEntity);
				mHandler.sendEmptyMessage(LOCAL_PHOTO_UI_UPDATE);
			}
		}
	}

	/**
	 * 本地视频添加
	 * 
	 * @param pathEntity
	 */
	public void addLocalVideosPath(PathEntity pathEntity) {
		// Same ordering and duplicate rules as addLocalPhotosPath, applied to the local video
		// list.
		if (localVideosPath.size() == 0) {
			localVideosPath.add(pathEntity);
			mHandler.sendEmptyMessage(LOCAL_VIDEO_UI_UPDATE);
		} else {
			String newTitle = pathEntity.getTitle();
			if (newTitle.compareTo(localVideosPath.get(localVideosPath.size() - 1)
					.getTitle()) < 0) { // 加在list尾端
				localVideosPath.add(localVideosPath.size(),
						pathEntity);
				mHandler.sendEmptyMessage(LOCAL_VIDEO_UI_UPDATE);
			} else if (newTitle.compareTo(localVideosPath.get(0)
					.getTitle()) <= 0) { // 插入list中间
				for (int i = 0; i < localVideosPath.size(); i++) {
					String listedTitle = localVideosPath.get(i).getTitle();
					if (newTitle.compareTo(listedTitle) == 0) {
						break;
					} else if (newTitle.compareTo(listedTitle) > 0) {
						localVideosPath.add(i, pathEntity);
						mHandler.sendEmptyMessage(LOCAL_VIDEO_UI_UPDATE);
						break;
					}
				}
			} else {
				localVideosPath.add(0, pathEntity);
				mHandler.sendEmptyMessage(LOCAL_VIDEO_UI_UPDATE);
			}
		}
	}

	public List<PathEntity> getLocalVideosPath() {
		return localVideosPath;
	}

	public void stopLoadUrlPathTimer() {
		if (loadUrlPathTimer != null) {
			loadUrlPathTimer.cancel();
			loadUrlPathTimer = null;
		}
	}

	/**
	 * Polls device info every 10 seconds, after an initial 10-second delay. Only the timer stored
	 * in loadUrlPathTimer can be cancelled by stopLoadUrlPathTimer, so the two calls are meant to
	 * be paired.
	 */
	public void startLoadUrlPathTimer() {
		loadUrlPathTimer = null;
		loadUrlPathTimer = new Timer();
		TimerTask loadUrlPathTask = new TimerTask() {
			public void run() {
				loadUrlPathHandler.sendEmptyMessage(0);
			}
		};
		loadUrlPathTimer.schedule(loadUrlPathTask, 1000 * 10, 1000 * 10);
	}

	/**
	 * Created while the Application object is constructed, so handleMessage runs on the main
	 * looper even though the timer fires on its own thread.
	 */
	Handler loadUrlPathHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("CmdChannel", "appStatus");
			getDeviceInfo();
		}
	};

	/**
	 * Clears only the three remote path lists, then posts one refresh for each so their screens
	 * redraw empty.
	 */
	public void clearUrlList() {
		Log.e(TAG, "clearUrlList");
		normalVideosPath.clear();
		urgentVideosPath.clear();
		dvrPhotosPath.clear();
		mHandler.sendEmptyMessage(NORMAL_VIDEO_UI_UPDATA);
		mHandler.sendEmptyMessage(URGENT_VIDEO_UI_UPDATA);
		mHandler.sendEmptyMessage(DVR_PHOTO_UI_UPDATA);
	}

	public void clearDvrSpaces() {
		dvrSpaces.clear();
	}

	public List<ItemEntity> getLocalBitmaps() {
		return localBitmaps;
	}

	public void addLocalBitmaps(ItemEntity itemEntity) {
		localBitmaps.add(itemEntity);
	}

	public List<ItemEntity> getUrlBitmaps() {
		return urlBitmaps;
	}

	public void addUrlBitmaps(ItemEntity itemEntity) {
		urlBitmaps.add(itemEntity);
		mHandler.sendEmptyMessage(DVR_PHOTO_UI_UPDATA);
	}

	/**
	 * Called with no argument; the listener re-reads the list it shows through the getters.
	 */
	public interface OnNotifyRecyListener {
		public void onNotifyRecy();
	}

	/**
	 * type is the event code mHandler received, 10 for microphone setting updates, or
	 * DATA_APK_UPDATA from notityApkUpdataData.
	 */
	public interface OnMsgEventListener {
		public void onMsgEvent(int type);
	}

	/**
	 * Download-start, progress, end, network-error, SD-removal and file-removal callbacks arrive
	 * only while the current screen is "DvrPhotosActivity"; onMsgEvent and onInitDvrPhotosFinish
	 * are not gated on the screen name.
	 */
	public interface OnDvrPhotosEventListener {// ACTIVITY
		public void onDownloadStart();

		public void onDownloadEnd(String path);

		public void onUpdateProgress(int progress);

		public void onMsgEvent(int type);

		public void onInitDvrPhotosFinish();

		public void onNetworkError(String path);

		public void onSDCardRemove();

		public void onRemoveFile(int msgType, String path);
	}

	/**
	 * 拍照监听器
	 *
	 */
	public interface OnGetTakePhotosListener {// ACTIVITY
		/**
		 * onDownloadStart fires when the command is sent. onUpdateProgress fires only on
		 * "DvrPhotosActivity" while a capture is outstanding, and onDownloadError fires on a
		 * download failure or the 10-second timeout.
		 */
		public void onDownloadStart();

		public void onDownloadEnd(String path);

		public void onUpdateProgress(int progress);

		public void onTakePhotoFinish();

		public void onDownloadError();
	}

	public interface OnWifiPasswordListener {
		/**
		 * Receives an empty string when the reply has no AP_PASSWD entry; the change result is
		 * chosen by the sign of the reply code.
		 */
		public void onGetPassWord(String passWord);

		public void onChangePasswordSucess();

		public void onChangePasswordError();
	}

	public interface OnUploadEventListener {

		/**
		 * Two slots, onUploadEventListener and onSettingListUploadListener, both receive every
		 * upload event; notifyConnetActivityCancelUL calls onCancel on the first slot only.
		 */
		public void onUploadStart(String path);

		public void onUploadProgress(int progress);

		public void onUploadEnd();

		public void onPutFileComplete();

		public void onCancel();

		public void onError(int code);
	}

	// 回调接口注册
	public void setOnNotifyRecyListenerLocalPhoto(
			OnNotifyRecyListener onNotifyRecyListenerLocalPhoto) {
		this.onNotifyRecyListenerLocalPhoto = onNotifyRecyListenerLocalPhoto;
	}

	public void setOnNotifyRecyListenerNormal(
			OnNotifyRecyListener onNotifyRecyListenerNormal) {
		this.onNotifyRecyListenerNormal = onNotifyRecyListenerNormal;
	}

	public void setOnNotifyRecyListenerUrgent(
			OnNotifyRecyListener onNotifyRecyListenerUrgent) {
		this.onNotifyRecyListenerUrgent = onNotifyRecyListenerUrgent;
	}

	public void setOnNotifyRecyListenerPhoto(
			OnNotifyRecyListener onNotifyRecyListenerPhoto) {
		this.onNotifyRecyListenerPhoto = onNotifyRecyListenerPhoto;
	}

	public void setOnDvrPhotosEventListener(
			OnDvrPhotosEventListener onDvrPhotosEventListener) {
		this.onDvrPhotosEventListener = onDvrPhotosEventListener;
	}

	public void setOnUploadEventListener(
			OnUploadEventListener onUploadEventListener) {
		this.onUploadEventListener = onUploadEventListener;
	}

	public void setOnSettingListUploadListener(
			OnUploadEventListener onSettingListUploadListener) {
		this.onSettingListUploadListener = onSettingListUploadListener;
	}

	public void setOnNotifyRecyListenerLocalVideo(
			OnNotifyRecyListener onNotifyRecyListenerLocalVideo) {
		this.onNotifyRecyListenerLocalVideo = onNotifyRecyListenerLocalVideo;
	}

	// 获取各种内存
	public void setOnMsgEventListenerDvrSpaceInfo(
			OnMsgEventListener onMsgEventListenerDvrSpaceInfo) {
		this.onMsgEventListenerDvrSpaceInfo = onMsgEventListenerDvrSpaceInfo;
	}

	// 视频质量changeListener

	public void setOnNotifyRecyListenerVideoQuality(
			OnNotifyRecyListener onNotifyRecyListenerVideoQuality) {
		this.onNotifyRecyListenerVideoQuality = onNotifyRecyListenerVideoQuality;
	}

	public void setOnNotifyRecyListenerImpact(
			OnNotifyRecyListener onNotifyRecyListenerImpact) {
		this.onNotifyRecyListenerImpact = onNotifyRecyListenerImpact;
	}

	public void setOnNotifyRecyListenerVideoTime(
			OnNotifyRecyListener onNotifyRecyListenerVideoTime) {
		this.onNotifyRecyListenerVideoTime = onNotifyRecyListenerVideoTime;
	}

	public void setOnGetTakePhotosListener(
			OnGetTakePhotosListener onGetTakePhotosListener) {
		this.onGetTakePhotosListener = onGetTakePhotosListener;
	}

	public boolean isSessionState() {
		return sessionState;
	}

	public void setSessionState(boolean sessionState) {
		this.sessionState = sessionState;
	}

	public boolean isRecord_Auto() {
		// record_mode changes only through setRecord_mode; settingStatus does not parse a record
		// mode.
		return getRecord_mode() == RECORD_MODE_AUTO;
	}

	public int getRecord_mode() {
		return record_mode;
	}

	public void setRecord_mode(int record_mode) {
		this.record_mode = record_mode;
	}

	public int getClip_duration() {
		return clip_duration;
	}

	public void setClip_duration(int clip_duration) {
		this.clip_duration = clip_duration;
	}

	public int getVideo_resolution() {
		return video_resolution;
	}

	public void setVideo_resolution(int video_resolution) {
		this.video_resolution = video_resolution;
	}

	public int getEvent_sensitivity() {
		return event_sensitivity;
	}

	public void setEvent_sensitivity(int event_sensitivity) {
		this.event_sensitivity = event_sensitivity;
	}

	public int getSaveBeforeSetStatus() {
		return saveBeforeSetStatus;
	}

	public void setSaveBeforeSetStatus(int saveBeforeSetStatus) {
		this.saveBeforeSetStatus = saveBeforeSetStatus;
	}

	public String getmDvrInfo() {
		return mDvrInfo;
	}

	public void setmDvrInfo(String mDvrInfo) {
		this.mDvrInfo = mDvrInfo;
	}

	public boolean isMicphotoStatus() {
		return micphotoStatus;
	}

	public void setMicphotoStatus(boolean micphotoStatus) {
		this.micphotoStatus = micphotoStatus;
	}

	public boolean isRecordStatus() {
		return recordStatus;
	}

	public void setRecordStatus(boolean recordStatus) {
		this.recordStatus = recordStatus;
	}

	public List<String> getDvrSpaces() {
		return dvrSpaces;
	}

	public boolean isEventRecordStatus() {
		return eventRecordStatus;
	}

	public void setEventRecordStatus(boolean eventRecordStatus) {
		this.eventRecordStatus = eventRecordStatus;
	}

	public boolean isTimeoutStatus() {
		return timeoutStatus;
	}

	public void setTimeoutStatus(boolean timeoutStatus) {
		this.timeoutStatus = timeoutStatus;
	}

	public String getConWifiSSID() {
		return conWifiSSID;
	}

	public void setConWifiSSID(String conWifiSSID) {
		this.conWifiSSID = conWifiSSID;
	}

	public String getConWifiPW() {
		return conWifiPW;
	}

	public void setConWifiPW(String conWifiPW) {
		// The password is kept only when an SSID is already stored, so setConWifiSSID must be
		// called first; otherwise the call is ignored.
		if (conWifiSSID != null && !conWifiSSID.isEmpty()) {
			this.conWifiPW = conWifiPW;
		}
	}

	public String getConWifiPWTemp() {
		return conWifiPWTemp;
	}

	public void setConWifiPWTemp(String conWifiPWTemp) {
		this.conWifiPWTemp = conWifiPWTemp;
	}

	public int getConNetworkID() {
		return conNetworkID;
	}

	public void setConNetworkID(int conNetworkID) {
		this.conNetworkID = conNetworkID;
	}

	public boolean isAutoConnectWifi() {
		return autoConnectWifi;
	}

	public void setAutoConnectWifi(boolean autoConnectWifi) {
		this.autoConnectWifi = autoConnectWifi;
	}

	public int getConWifiRessi() {
		return conWifiRessi;
	}

	public void setConWifiRessi(int conWifiRessi) {
		this.conWifiRessi = conWifiRessi;
	}

	public boolean isWifiRessiCanLive() {
		return wifiRessiCanLive;
	}

	public void setWifiRessiCanLive(boolean wifiRessiCanLive) {
		this.wifiRessiCanLive = wifiRessiCanLive;
	}

	public boolean isAgreeConWifi() {
		return agreeConWifi;
	}

	public void setAgreeConWifi(boolean agreeConWifi) {
		this.agreeConWifi = agreeConWifi;
	}

	public boolean isDisConnectWifi() {
		return disConnectWifi;
	}

	public void setDisConnectWifi(boolean disConnectWifi) {
		this.disConnectWifi = disConnectWifi;
	}

	public boolean isApi22Above() {
		return api22Above;
	}

	public void setApi22Above(boolean api22Above) {
		this.api22Above = api22Above;
	}

	// 所有的 UI update handlemessage
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CMD_CHANNEL_EVENT_SHOW_ALERT:
				if (onMsgEventListenerConnect != null) {
					onMsgEventListenerConnect.onMsgEvent(CMD_CHANNEL_EVENT_SHOW_ALERT);
				}
				break;
			case CMD_CHANNEL_EVENT_GET_ALL_SETTINGS:
				// Runs here rather than in onChannelEvent because it notifies UI listeners.
				settingStatus();
				break;
			case CMD_CHANNEL_EVENT_SET_SETTING:
				getSettingStatus();
				break;
			case CMD_CHANNEL_EVENT_GET_SPACE:
				if (onMsgEventListenerDvrSpaceInfo != null) {
					onMsgEventListenerDvrSpaceInfo.onMsgEvent(CMD_CHANNEL_EVENT_GET_SPACE);
				}
				break;
			case CMD_CHANNEL_EVENT_FORMAT_SD:
				if (onMsgEventListenerFormatSDCard != null) {
					onMsgEventListenerFormatSDCard.onMsgEvent(CMD_CHANNEL_EVENT_FORMAT_SD);
				}
				if (onMsgEventListenerConnect != null) {
					onMsgEventListenerConnect.onMsgEvent(CMD_CHANNEL_EVENT_FORMAT_SD);
				}
				break;
			case CMD_CHANNEL_EVENT_START_SESSION: // 会话建立成功
				// A new session starts from clean state: the capture, record, SD and live flags
				// are reset before the connect screen is told.
				isTakePhoto = false;
				isTakePhotoSuccess = false;
				setRecordStatus(false);
				setEventRecordStatus(false);
				setIsSDCardInsert(false);
				setSdCardError(false);
				setEnterLiveStatus(false);
				if (onMsgEventListenerConnect != null) {
					onMsgEventListenerConnect.onMsgEvent(CMD_CHANNEL_EVENT_START_SESSION);
				}
				// These requests come back as separate channel events, which fill in recording
				// state, SD state and media lists, and the setting fields; checkDvrTime then
				// pushes the phone's clock.
				appStatus();
				getDeviceInfo();
				getAllSetting();
				checkDvrTime();
				break;
			case CMD_CHANNEL_EVENT_STOP_SESSION:
				if (onMsgEventListenerStreamVideo != null) {
					onMsgEventListenerStreamVideo.onMsgEvent(CMD_CHANNEL_EVENT_STOP_SESSION);
				}
				break;
			case CMD_CHANNEL_EVENT_WIFI_ERROR:
				Toast.makeText(getApplicationContext(), "请连接到行车记录仪",
						Toast.LENGTH_LONG).show();
				if (onMsgEventListenerConnect != null) {
					onMsgEventListenerConnect.onMsgEvent(CMD_CHANNEL_EVENT_WIFI_ERROR);
				}
				break;
			case CMD_CHANNEL_EVENT_QUERY_SESSION_HOLDER:
				if (onMsgEventListenerConnect != null) {
					onMsgEventListenerConnect.onMsgEvent(CMD_CHANNEL_EVENT_QUERY_SESSION_HOLDER);
				}
				break;
			case CMD_CHANNEL_EVENT_GET_WIFI_SETTING: // 获取wifi密码
				String wifiSetting = (String) msg.obj;
				String passWord = "";
				// For example, "AP_SSID=cam\nAP_PASSWD=12345678\nX=1" yields "12345678"; the 10
				// skipped characters are the length of "AP_PASSWD=". When the key is absent, an
				// empty string is passed on.
				int startIndex = wifiSetting.indexOf("AP_PASSWD=");
				if (!wifiSetting.isEmpty() && startIndex > -1) {
					// 跳过 "AP_PASSWD=" 取到行尾
					passWord = wifiSetting.substring(startIndex + 10);
					int endIndex = passWord.indexOf('\n');
					if (endIndex > -1) {
						passWord = passWord.substring(0, endIndex);
					}
				}
				if (onWifiPasswordListener != null) {
					onWifiPasswordListener.onGetPassWord(passWord);
				}
				break;
			case CMD_CHANNEL_EVENT_START_SESSION_ERROR:
				if (onMsgEventListenerConnect != null) {
					onMsgEventListenerConnect.onMsgEvent(CMD_CHANNEL_EVENT_START_SESSION_ERROR);
				}
				break;
			case CMD_CHANNEL_SYSTEM_BUSY:
				if (onMsgEventListenerConnect != null) {
					onMsgEventListenerConnect.onMsgEvent(CMD_CHANNEL_SYSTEM_BUSY);
				}
				break;
			case CMD_CHANNEL_ERROR_TIMEOUT: // cmd超时
				setTimeoutStatus(true);
				break;
			case CMD_CHANNEL_ERROR_BROKEN_CHANNEL:
				// The stream screen is told only while it is current; the connect listener is told
				// in every case.
				if (getCurrentActivity().equals("DvrStreamVideo")
						&& onMsgEventListenerStreamVideo != null) {
					onMsgEventListenerStreamVideo.onMsgEvent(CMD_CHANNEL_ERROR_BROKEN_CHANNEL);
				}
				if (onMsgEventListenerConnect != null) {
					onMsgEventListenerConnect.onMsgEvent(CMD_CHANNEL_ERROR_BROKEN_CHANNEL);
				}
				break;
			case CMD_CHANNEL_NORMAL_VIDEO_REMOVE: // 删除普通视频文件
				String msgDelFile = (String) msg.obj;
				// On the photos screen the removal is handed to that screen. Otherwise the first
				// normal-video entry whose main path ends in the same file name is removed, which
				// also posts a refresh.
				if (getCurrentActivity().equals("DvrPhotosActivity")) {
					if (onDvrPhotosEventListener != null) {
						onDvrPhotosEventListener.onRemoveFile(CMD_CHANNEL_NORMAL_VIDEO_REMOVE, msgDelFile);
					}
				} else {
					for (int i = 0; i < normalVideosPath.size(); i++) {
						String path_M = normalVideosPath.get(i).getFilepath_M();
						// The file name is the text after the last '/', so "/DCIM/A/X.MP4" gives
						// "X.MP4".
						String name = path_M
								.substring(path_M.lastIndexOf('/') + 1);
						if (msgDelFile.equals(name)) {
							removeNormalVideosPath(i);
							break;
						}
					}
				}
				break;
			case CMD_CHANNEL_EVENT_VIDEO_REMOVE: // 删除紧急视频文件
				String urgentDelMsg = (String) msg.obj;
				if (getCurrentActivity().equals("DvrPhotosActivity")) {
					if (onDvrPhotosEventListener != null) {
						onDvrPhotosEventListener.onRemoveFile(CMD_CHANNEL_EVENT_VIDEO_REMOVE, urgentDelMsg);
					}
				} else {
					for (int i = 0; i < urgentVideosPath.size(); i++) {
						String path_M = urgentVideosPath.get(i).getFilepath_M();
						String name = path_M.substring(path_M.lastIndexOf('/') + 1);
						if (urgentDelMsg.equals(name)) {
							removeUrgentVideosPath(i);
							break;
						}
					}
				}
				break;
			case CMD_CHANNEL_PHOTO_ADD: // 拍照
				String photoName = (String) msg.obj;
				// Any photo-add reply ends the capture and cancels the timeout; a blank name
				// counts as failure and skips onTakePhotoFinish.
				isTakePhoto = false;
				isTakePhotoSuccess = false;
				if (photoName.trim().isEmpty()) {
					CustomToast.showToast(getApplicationContext(), "拍照失败", 1000);
				} else {
					CustomToast.showToast(getApplicationContext(), "拍照成功", 1000);
					if (onGetTakePhotosListener != null) {
						onGetTakePhotosListener.onTakePhotoFinish();
					}
				}
				if (takePhotoTimer != null) {
					takePhotoTimer.cancel();
					takePhotoTimer = null;
				}
				break;
			case CMD_CHANNEL_PHOTO_REMOVE: // 删除DVR图片文件
				String photoDelMsg = (String) msg.obj;
				if (getCurrentActivity().equals("DvrPhotosActivity")) {
					if (onDvrPhotosEventListener != null) {
						onDvrPhotosEventListener.onRemoveFile(CMD_CHANNEL_PHOTO_REMOVE, photoDelMsg);
					}
				} else {
					for (int i = 0; i < dvrPhotosPath.size(); i++) {
						String path_M = dvrPhotosPath.get(i).getFilepath_M();
						String name = path_M.substring(path_M.lastIndexOf('/') + 1);
						if (photoDelMsg.equals(name)) {
							removeDvrPhotosPath(i);
							break;
						}
					}
				}
				break;
			case CMD_CHANNLE_GET_DVE_INFO:
				if (onMsgEventListenerConnect != null) {
					onMsgEventListenerConnect.onMsgEvent(CMD_CHANNLE_GET_DVE_INFO);
				}
				break;
			case CMD_CHANNLE_DVR_RECORD:
				// A device-info reply without an "SD" key leaves -99, so a record event is taken
				// as proof that a card is present.
				if (sdCardStatus == -99) {
					setIsSDCardInsert(true);
				}
				// Reloads the remote lists only once after an SD insertion, then disarms the flag.
				if (isLoadNetWorksource) {
					clearUrlList();
					loadNetworkSource.getAllUrlPath();
				}
				isLoadNetWorksource = false;
				if (onMsgEventListenerStreamVideo != null) {
					onMsgEventListenerStreamVideo.onMsgEvent(CMD_CHANNLE_DVR_RECORD);
				}
				break;
			case CMD_CHANNLE_DVR_LIVE:
				if (onMsgEventListenerStreamVideo != null) {
					onMsgEventListenerStreamVideo.onMsgEvent(CMD_CHANNLE_DVR_LIVE);
				}
				break;
			case CMD_CHANNLE_DVR_EVENT_START:
				if (onMsgEventListenerStreamVideo != null) {
					onMsgEventListenerStreamVideo.onMsgEvent(CMD_CHANNLE_DVR_EVENT_START);
				}
				if (onMsgEventListenerVideoPlayer != null) {
					onMsgEventListenerVideoPlayer.onMsgEvent(CMD_CHANNLE_DVR_EVENT_START);
				}
				if (onDvrPhotosEventListener != null) {
					onDvrPhotosEventListener.onMsgEvent(CMD_CHANNLE_DVR_EVENT_START);
				}
				break;
			case CMD_CHANNLE_DVR_EVENT_STOP:
				if (onMsgEventListenerStreamVideo != null) {
					onMsgEventListenerStreamVideo.onMsgEvent(CMD_CHANNLE_DVR_EVENT_STOP);
				}
				break;
			case CMD_CHANNLE_DOWNLOAD_ERROR:
				Toast.makeText(getApplicationContext(), "网络出错，请重启录像仪",
						Toast.LENGTH_LONG).show();
				break;
			case CMD_CHANNLE_NORMAL_NAME_LIST:
				if (onDvrPhotosEventListener != null) {
					onDvrPhotosEventListener.onInitDvrPhotosFinish();
				}
				break;
			case CMD_CHANNLE_ERROR:
				Log.e(TAG, "设备异常 异常值: " + msg.arg1);
				break;
			case CMD_CHANNLE_DVR_REBOOT: // 恢复出厂设置
				if (onMsgEventListenerRestoreFcatory != null) {
					onMsgEventListenerRestoreFcatory.onMsgEvent(CMD_CHANNLE_DVR_REBOOT);
				}
				break;
			case CMD_CHANNLE_DVR_STOP_RECORD:
				if (onMsgEventListenerStreamVideo != null) {
					onMsgEventListenerStreamVideo.onMsgEvent(CMD_CHANNLE_DVR_STOP_RECORD);
				}
				break;
			case CMD_CHANNLE_ENTER_LIVE_STATUS:
				if (onMsgEventListenerStreamVideo != null) {
					onMsgEventListenerStreamVideo.onMsgEvent(CMD_CHANNLE_ENTER_LIVE_STATUS);
				}
				break;
			case DATA_CHANNEL_EVENT_GET_START: // 下载开始
				if (getCurrentActivity().equals("DvrPhotosActivity")
						&& onDvrPhotosEventListener != null) {
					onDvrPhotosEventListener.onDownloadStart();
				}
				break;
			case DATA_CHANNEL_EVENT_GET_PROGRESS: // 下载进度
				// Progress is forwarded only on the photos screen, including to the capture
				// listener, so a capture started from another screen gets no progress updates.
				if (getCurrentActivity().equals("DvrPhotosActivity")) {
					if (onDvrPhotosEventListener != null) {
						onDvrPhotosEventListener.onUpdateProgress(msg.arg1);
					}
					if (isTakePhoto && onGetTakePhotosListener != null) {
						onGetTakePhotosListener.onUpdateProgress(msg.arg1);
					}
				}
				break;
			case DATA_CHANNEL_EVENT_GET_FINISH: // 下载完成
				// A finished download while a capture is outstanding is treated as that photo
				// arriving, so the capture state is closed and its timer cancelled.
				if (isTakePhoto) {
					isTakePhoto = false;
					isTakePhotoSuccess = false;
					if (onGetTakePhotosListener != null) {
						onGetTakePhotosListener.onDownloadEnd((String) msg.obj);
					}
					CustomToast.showToast(getApplicationContext(), "拍照成功", 1000);
					if (takePhotoTimer != null) {
						takePhotoTimer.cancel();
						takePhotoTimer = null;
					}
				}
				String filePath = (String) msg.obj;
				if (getCurrentActivity().equals("DvrPhotosActivity")) {
					if (onDvrPhotosEventListener != null) {
						onDvrPhotosEventListener.onDownloadEnd(filePath);
					}
					// Leaves the case early, so on the photos screen the file is not added to the
					// local photo list.
					break;
				}
				// The title is the file name without its extension, so
				// "/sdcard/WifiCam/IMG_01.JPG" gives "IMG_01"; the name must contain a '.',
				// because substring(0, -1) throws.
				int pos = filePath.lastIndexOf('/');
				String fileName = filePath.substring(pos + 1, filePath.length());
				String title = fileName.substring(0, fileName.lastIndexOf('.'));
				PathEntity pathEntity = new PathEntity(title, false, false, false,
						null, filePath, filePath, filePath);
				addLocalPhotosPath(pathEntity);
				break;
			case DATA_CHANNEL_EVENT_PUT_START: // 上传开始
				if (onUploadEventListener != null) {
					onUploadEventListener.onUploadStart((String) msg.obj);
				}
				if (onSettingListUploadListener != null) {
					onSettingListUploadListener.onUploadStart((String) msg.obj);
				}
				break;
			case DATA_CHANNEL_EVENT_PUT_PROGRESS: // 上传进度
				if (onUploadEventListener != null) {
					onUploadEventListener.onUploadProgress(msg.arg1);
				}
				if (onSettingListUploadListener != null) {
					onSettingListUploadListener.onUploadProgress(msg.arg1);
				}
				break;
			case DATA_CHANNEL_EVENT_PUT_FINISH: // 上传完成
				if (onUploadEventListener != null) {
					onUploadEventListener.onUploadEnd();
				}
				if (onSettingListUploadListener != null) {
					onSettingListUploadListener.onUploadEnd();
				}
				break;
			case DATA_CHANNEL_EVENT_GET_ERROR: // 下载失败
				// During a capture the toast and the capture listener report the failure;
				// otherwise only the photos screen is told.
				if (isTakePhoto) {
					isTakePhoto = false;
					if (isTakePhotoSuccess) {
						CustomToast.showToast(getApplicationContext(),
								"拍照成功，图片下载失败", 1000);
					} else {
						CustomToast.showToast(getApplicationContext(), "拍照失败", 1000);
					}
					isTakePhotoSuccess = false;
					if (onGetTakePhotosListener != null) {
						onGetTakePhotosListener.onDownloadError();
					}
					if (takePhotoTimer != null) {
						takePhotoTimer.cancel();
						takePhotoTimer = null;
					}
				} else {
					if (getCurrentActivity().equals("DvrPhotosActivity")) {
						if (onDvrPhotosEventListener != null) {
							onDvrPhotosEventListener
									.onNetworkError((String) msg.obj);
						}
						CustomToast.showToast(getApplicationContext(), "下载失败", 1000);
					}
				}
				// Runs in both branches, passing the failed path to LoadNetworkSource.delFile.
				String delFilePath = (String) msg.obj;
				LoadNetworkSource.delFile(delFilePath);
				break;
			case STREAM_CHANNEL_EVENT_PLAYING:
				if (onMsgEventListenerStreamVideo != null) {
					onMsgEventListenerStreamVideo.onMsgEvent(STREAM_CHANNEL_EVENT_PLAYING);
				}
				break;
			case STREAM_CHANNEL_ERROR_PLAYING:
				if (onMsgEventListenerStreamVideo != null) {
					onMsgEventListenerStreamVideo.onMsgEvent(STREAM_CHANNEL_ERROR_PLAYING);
				}
				break;
			case STREAM_CHANNEL_SD_REMOVED: // SD卡已移除
				CustomToast.showToast(getApplicationContext(), "SD卡已移除", 1000);
				// Disarms any pending reload, stops bitmap loading and empties the remote lists
				// before the screens are told that the card is gone.
				isLoadNetWorksource = false;
				loadNetworkSource.stopLoadBitmap();
				clearUrlList();
				if (onMsgEventListenerStreamVideo != null) {
					onMsgEventListenerStreamVideo.onMsgEvent(STREAM_CHANNEL_SD_REMOVED);
				}
				if (onMsgEventListenerVideoPlayer != null) {
					onMsgEventListenerVideoPlayer.onMsgEvent(STREAM_CHANNEL_SD_REMOVED);
				}
				if (onMsgEventListenerPhoto != null) {
					onMsgEventListenerPhoto.onMsgEvent(STREAM_CHANNEL_SD_REMOVED);
				}

				if (getCurrentActivity().equals("DvrPhotosActivity")) {
					if (onDvrPhotosEventListener != null) {
						onDvrPhotosEventListener.onSDCardRemove();
					}
				}
				break;
			case STREAM_CHANNEL_SD_INSERTED: // SD卡已插入
				CustomToast.showToast(getApplicationContext(), "SD卡已插入", 1000);
				// Arms the one-time reload that the next record event performs.
				isLoadNetWorksource = true;
				if (onMsgEventListenerStreamVideo != null) {
					onMsgEventListenerStreamVideo.onMsgEvent(STREAM_CHANNEL_SD_INSERTED);
				}
				break;
			case STREAM_CHANNEL_WIFI_PASSWORD: // 设置wifi密码结果
				// A negative result code means the password change failed; zero or above counts as
				// success.
				if (msg.arg1 < 0) {
					if (onWifiPasswordListener != null) {
						onWifiPasswordListener.onChangePasswordError();
					}
					break;
				}
				if (onWifiPasswordListener != null) {
					onWifiPasswordListener.onChangePasswordSucess();
				}
				break;
			case CMD_CHANNEL_EVENT_PUT_FILE_COMPLETE:
				if (onUploadEventListener != null) {
					onUploadEventListener.onPutFileComplete();
				}
				if (onSettingListUploadListener != null) {
					onSettingListUploadListener.onPutFileComplete();
				}
				break;
			case CMD_CHANNEL_EVENT_POWER_OFF:
				if (onMsgEventListenerConnect != null) {
					onMsgEventListenerConnect.onMsgEvent(CMD_CHANNEL_EVENT_POWER_OFF);
				}
				if (onMsgEventListenerStreamVideo != null) {
					onMsgEventListenerStreamVideo.onMsgEvent(CMD_CHANNEL_EVENT_POWER_OFF);
				}
				break;
			case DATA_CHANNEL_EVENT_PUT_FILE_CANCEL: // 取消上传
				if (onUploadEventListener != null) {
					onUploadEventListener.onCancel();
				}
				if (onSettingListUploadListener != null) {
					onSettingListUploadListener.onCancel();
				}
				break;
			case DATA_CHANNEL_EVENT_PUT_FILE_ERROE:
				if (onUploadEventListener != null) {
					onUploadEventListener.onError(msg.arg1);
				}
				if (onSettingListUploadListener != null) {
					onSettingListUploadListener.onError(msg.arg1);
				}
				break;
			case NORMAL_VIDEO_UI_UPDATA:
				if (onNotifyRecyListenerNormal != null) {
					onNotifyRecyListenerNormal.onNotifyRecy();
				}
				break;
			case URGENT_VIDEO_UI_UPDATA:
				if (onNotifyRecyListenerUrgent != null) {
					onNotifyRecyListenerUrgent.onNotifyRecy();
				}
				break;
			case DVR_PHOTO_UI_UPDATA:
				if (onNotifyRecyListenerPhoto != null) {
					onNotifyRecyListenerPhoto.onNotifyRecy();
				}
				break;
			case START_SESSION_ERROR:
				Toast.makeText(getApplicationContext(), "失败，请重新连接",
						Toast.LENGTH_LONG).show();
				break;
			case CLOSE_SESSION_ERROR:
				Toast.makeText(getApplicationContext(), "断开失败，请重试",
						Toast.LENGTH_LONG).show();
				break;
			case LOCAL_VIDEO_UI_UPDATE:
				if (onNotifyRecyListenerLocalVideo != null) {
					onNotifyRecyListenerLocalVideo.onNotifyRecy();
				}
				break;
			case LOCAL_PHOTO_UI_UPDATE:
				if (onNotifyRecyListenerLocalPhoto != null) {
					onNotifyRecyListenerLocalPhoto.onNotifyRecy();
				}
				break;
			case TAKE_PHOTO_DN_TIME_OUT:
				// The timer task has already cleared isTakePhoto and isTakePhotoSuccess before
				// this message runs.
				if (onGetTakePhotosListener != null) {
					onGetTakePhotosListener.onDownloadError();
				}
				CustomToast.showToast(getApplicationContext(), "网速慢！", 1000);
				break;
			case WIFI_RESSI_MSG_STOP_LIVE:
				if (getCurrentActivity().equals("DvrStreamVideo")) {
					CustomToast.showToast(getApplicationContext(), "Wifi信号较弱",
							3000);
					onMsgEventListenerStreamVideo
							.onMsgEvent(WIFI_RESSI_MSG_STOP_LIVE);
				}
				break;
			case WIFI_RESSI_MSG_START_LIVE:
				if (getCurrentActivity().equals("DvrStreamVideo")) {
					CustomToast.showToast(getApplicationContext(), "Wifi信号已恢复",
							3000);
					onMsgEventListenerStreamVideo
							.onMsgEvent(WIFI_RESSI_MSG_START_LIVE);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 通道事件回调
	 */
	@Override
	public void onChannelEvent(int type, Object param, String... array) {
		// Runs on whatever thread mRemoteCam reports from. Payloads are stored in fields or
		// attached to a Message and then forwarded to mHandler, so listener callbacks run on the
		// main looper. Messages and posted Runnables go into one queue and run in the order they
		// were sent.
		switch (type) {
		case CMD_CHANNEL_EVENT_SHOW_ALERT:
			mHandler.sendEmptyMessage(CMD_CHANNEL_EVENT_SHOW_ALERT);
			break;
		case CMD_CHANNEL_EVENT_DEL:
			mHandler.sendEmptyMessage(CMD_CHANNEL_EVENT_DEL);
			break;
		case CMD_CHANNEL_EVENT_GET_ALL_SETTINGS:
			Log.e("CmdChanne",
					"CMD_CHANNEL_EVENT_GET_ALL_SETTINGS");
			// The field is written here and read later by settingStatus, so a newer reply replaces
			// an older one that has not been processed yet.
			settingJSONObject = (JSONObject) param;
			mHandler.sendEmptyMessage(CMD_CHANNEL_EVENT_GET_ALL_SETTINGS);
			break;
		case CMD_CHANNEL_EVENT_SET_SETTING:
			mJSONObject = (JSONObject) param;
			mHandler.sendEmptyMessage(CMD_CHANNEL_EVENT_SET_SETTING);
			break;
		case CMD_CHANNEL_EVENT_GET_SPACE:
			// The reply is appended before the message is sent, so the listener finds it in
			// getDvrSpaces.
			dvrSpaces.add((String) param);
			mHandler.sendEmptyMessage(CMD_CHANNEL_EVENT_GET_SPACE);
			break;
		case CMD_CHANNEL_EVENT_FORMAT_SD:
			// Queued ahead of the format message, so the lists are already empty when the format
			// listeners run.
			mHandler.post(() -> clearUrlList());
			mHandler.sendEmptyMessage(CMD_CHANNEL_EVENT_FORMAT_SD);
			break;
		case CMD_CHANNEL_EVENT_START_SESSION:
			handleCmdChannelEvent(type, param, array);
			break;
		case CMD_CHANNEL_EVENT_STOP_SESSION:
			// Non-zero means the stop failed and only the error toast is shown; the stop-session
			// listeners are not called.
			mSessionId = (Integer) param;
			if (mSessionId != 0) {
				mHandler.sendEmptyMessage(CLOSE_SESSION_ERROR);
				break;
			}
			mHandler.sendEmptyMessage(CMD_CHANNEL_EVENT_STOP_SESSION);
			break;
		case CMD_CHANNEL_EVENT_QUERY_SESSION_HOLDER:
			mHandler.sendEmptyMessage(CMD_CHANNEL_EVENT_QUERY_SESSION_HOLDER);
			break;
		case CMD_CHANNEL_EVENT_GET_WIFI_SETTING:
			Message msgWifiSetting = new Message();
			msgWifiSetting.what = CMD_CHANNEL_EVENT_GET_WIFI_SETTING;
			msgWifiSetting.obj = param;
			mHandler.sendMessage(msgWifiSetting);
			break;
		case CMD_CHANNEL_EVENT_START_SESSION_ERROR:
			mHandler.sendEmptyMessage(CMD_CHANNEL_EVENT_START_SESSION_ERROR);
			break;
		case CMD_CHANNEL_SYSTEM_BUSY:
			mHandler.sendEmptyMessage(CMD_CHANNEL_SYSTEM_BUSY);
			break;
		case CMD_CHANNEL_ERROR_TIMEOUT:
			mHandler.sendEmptyMessage(CMD_CHANNEL_ERROR_TIMEOUT);
			break;
		case CMD_CHANNEL_ERROR_BROKEN_CHANNEL:
			mHandler.sendEmptyMessage(CMD_CHANNEL_ERROR_BROKEN_CHANNEL);
			break;
		case CMD_CHANNEL_NORMAL_VIDEO_ADD:
			// With a card present the entry is built on mHandler's looper; without one the list is
			// only refreshed.
			if (isSDCardInsert()) {
				mHandler.post(() -> addNormalVideo((String) param));
				break;
			}
			mHandler.sendEmptyMessage(NORMAL_VIDEO_UI_UPDATA);
			break;
		case CMD_CHANNEL_EVENT_VIDEO_ADD:
			if (isSDCardInsert()) {
				mHandler.post(() -> addUrgentVideo((String) param));
				break;
			}
			mHandler.sendEmptyMessage(URGENT_VIDEO_UI_UPDATA);
			break;
		case CMD_CHANNEL_NORMAL_VIDEO_REMOVE:
			Message videoInfoNor = new Message();
			videoInfoNor.obj = param;
			videoInfoNor.what = CMD_CHANNEL_NORMAL_VIDEO_REMOVE;
			mHandler.sendMessage(videoInfoNor);
			break;
		case CMD_CHANNEL_EVENT_VIDEO_REMOVE:
			Message videoInfoUrg = new Message();
			videoInfoUrg.obj = param;
			videoInfoUrg.what = CMD_CHANNEL_EVENT_VIDEO_REMOVE;
			mHandler.sendMessage(videoInfoUrg);
			break;
		case CMD_CHANNEL_PHOTO_ADD:
			if (!((String) param).trim().isEmpty()) { // a blank name is a failed capture
				// The Runnable is queued before the PHOTO_ADD message, so the path entry exists
				// when the capture listener is called.
				mHandler.post(() -> addDvrPhoto((String) param));
			}
			Message photo = new Message();
			photo.obj = param;
			photo.what = CMD_CHANNEL_PHOTO_ADD;
			mHandler.sendMessage(photo);
			break;
		case CMD_CHANNEL_PHOTO_REMOVE:
			Message videoInfoPho = new Message();
			videoInfoPho.obj = param;
			videoInfoPho.what = CMD_CHANNEL_PHOTO_REMOVE;
			mHandler.sendMessage(videoInfoPho);
			break;
		case CMD_CHANNLE_GET_DVE_INFO:
			try {
				// rval below 0 or invalid JSON drops the reply without notifying anyone. A reply
				// with an "SD" key clears the remote lists through the queue and, unless the card
				// status is -1, calls getAllUrlPath directly on this thread.
				JSONObject jsonObject = new JSONObject((String) param);
				if (jsonObject.getInt("rval") >= 0) {
					if (jsonObject.has("SD")) {
						sdCardStatus = jsonObject.getInt("SD");
						mHandler.post(() -> clearUrlList());
						if (sdCardStatus != -1) {
							setIsSDCardInsert(true);
							loadNetworkSource.getAllUrlPath();
						} else {
							setIsSDCardInsert(false);
						}
					} else {
						// The -99 sentinel marks that the camera did not report a card state; the
						// next record event then assumes a card is present.
						sdCardStatus = -99;
					}
					setmDvrInfo((String) param);
					mHandler.sendEmptyMessage(CMD_CHANNLE_GET_DVE_INFO);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case CMD_CHANNLE_DVR_RECORD:
			setRecordStatus(true);
			mHandler.sendEmptyMessage(CMD_CHANNLE_DVR_RECORD);
			break;
		case CMD_CHANNLE_DVR_LIVE:
			setRecordStatus(false);
			mHandler.sendEmptyMessage(CMD_CHANNLE_DVR_LIVE);
			break;
		case CMD_CHANNLE_DVR_EVENT_START:
			setEventRecordStatus(true);
			mHandler.sendEmptyMessage(CMD_CHANNLE_DVR_EVENT_START);
			break;
		case CMD_CHANNLE_DVR_EVENT_STOP:
			setEventRecordStatus(false);
			mHandler.sendEmptyMessage(CMD_CHANNLE_DVR_EVENT_STOP);
			break;
		case CMD_CHANNLE_DOWNLOAD_ERROR:
			mHandler.sendEmptyMessage(CMD_CHANNLE_DOWNLOAD_ERROR);
			break;
		case CMD_CHANNLE_NORMAL_NAME_LIST:
			if (loadNetworkSource != null) {
				// The load is queued before the message, so onInitDvrPhotosFinish runs after the
				// normal-video names have been processed; the event and photo lists send no such
				// completion message.
				mHandler.post(() -> loadNetworkSource.loadNormalVideoPath((String) param));
			}
			mHandler.sendEmptyMessage(CMD_CHANNLE_NORMAL_NAME_LIST);
			break;
		case CMD_CHANNLE_EVENT_NAME_LIST:
			if (loadNetworkSource != null) {
				mHandler.post(() -> loadNetworkSource.loadUrgentVideoPath((String) param));
			}
			break;
		case CMD_CHANNLE_PHOTO_NAME_LIST:
			if (loadNetworkSource != null) {
				mHandler.post(() -> loadNetworkSource.loadDvrPhotoPath((String) param));
			}
			break;
		case CMD_CHANNLE_ERROR:
			Message msgDvrError = new Message();
			msgDvrError.what = CMD_CHANNLE_ERROR;
			// These cases cast param to Integer and expect a non-null value; only the upload-error
			// case below accepts null.
			msgDvrError.arg1 = (Integer) param;
			mHandler.sendMessage(msgDvrError);
			break;
		case CMD_CHANNLE_DVR_REBOOT:
			mHandler.sendEmptyMessage(CMD_CHANNLE_DVR_REBOOT);
			break;
		case CMD_CHANNLE_DVR_STOP_RECORD:
			setEnterLiveStatus(false);
			setEventRecordStatus(false);
			setRecordStatus(false);
			mHandler.sendEmptyMessage(CMD_CHANNLE_DVR_STOP_RECORD);
			break;
		case CMD_CHANNLE_DVR_TAKE_PHTOT:
			Message photoInfo = new Message();
			photoInfo.obj = param;
			photoInfo.what = CMD_CHANNLE_DVR_TAKE_PHTOT;
			mHandler.sendMessage(photoInfo);
			break;
		case CMD_CHANNLE_ENTER_LIVE_STATUS:
			Log.i(TAG, "onChannelEvent: CMD_CHANNLE_ENTER_LIVE_STATUS");
			setEnterLiveStatus(true);
			mHandler.sendEmptyMessage(CMD_CHANNLE_ENTER_LIVE_STATUS);
			break;
		case DATA_CHANNEL_EVENT_GET_START:
			int progressMax = (Integer) param;
			Message msgDLStart = new Message();
			msgDLStart.what = DATA_CHANNEL_EVENT_GET_START;
			msgDLStart.arg1 = progressMax;
			mHandler.sendMessage(msgDLStart);
			break;
		case DATA_CHANNEL_EVENT_GET_PROGRESS:
			int progress = (Integer) param;
			Message msgDLProgress = new Message();
			msgDLProgress.what = DATA_CHANNEL_EVENT_GET_PROGRESS;
			msgDLProgress.arg1 = progress;
			mHandler.sendMessage(msgDLProgress);
			break;
		case DATA_CHANNEL_EVENT_GET_FINISH:
			Message msgDLFinish = new Message();
			msgDLFinish.what = DATA_CHANNEL_EVENT_GET_FINISH;
			msgDLFinish.obj = param;
			mHandler.sendMessage(msgDLFinish);
			break;
		case DATA_CHANNEL_EVENT_PUT_START: // 上传开始
			Log.e(TAG, "DATA_CHANNEL_EVENT_PUT_START: ");
			Message msgULStart = new Message();
			msgULStart.what = DATA_CHANNEL_EVENT_PUT_START;
			msgULStart.obj = param;
			mHandler.sendMessage(msgULStart);
			break;
		case DATA_CHANNEL_EVENT_PUT_PROGRESS: // 上传进度
			int putProgress = (Integer) param;
			Message msgULProgress = new Message();
			msgULProgress.what = DATA_CHANNEL_EVENT_PUT_PROGRESS;
			msgULProgress.arg1 = putProgress;
			mHandler.sendMessage(msgULProgress);
			break;
		case DATA_CHANNEL_EVENT_PUT_FINISH: // 上传完成
			Log.e(TAG, "DATA_CHANNEL_EVENT_PUT_FINISH: ");
			mHandler.sendEmptyMessage(DATA_CHANNEL_EVENT_PUT_FINISH);
			break;
		case DATA_CHANNEL_EVENT_GET_ERROR:
			Message fileMessage = new Message();
			fileMessage.what = DATA_CHANNEL_EVENT_GET_ERROR;
			fileMessage.obj = param;
			mHandler.sendMessage(fileMessage);
			break;
		case STREAM_CHANNEL_EVENT_PLAYING:
			mHandler.sendEmptyMessage(STREAM_CHANNEL_EVENT_PLAYING);
			break;
		case STREAM_CHANNEL_ERROR_PLAYING:
			mHandler.sendEmptyMessage(STREAM_CHANNEL_ERROR_PLAYING);
			break;
		case STREAM_CHANNEL_SD_REMOVED:
			setIsSDCardInsert(false);
			setRecordStatus(false);
			setEventRecordStatus(false);
			mHandler.sendEmptyMessage(STREAM_CHANNEL_SD_REMOVED);
			break;
		case STREAM_CHANNEL_SD_INSERTED:
			setIsSDCardInsert(true);
			setRecordStatus(true);
			mHandler.sendEmptyMessage(STREAM_CHANNEL_SD_INSERTED);
			break;
		case STREAM_CHANNEL_WIFI_PASSWORD: // 设置密码结果
			int wifiState = (Integer) param;
			Message msgWifi = new Message();
			msgWifi.what = STREAM_CHANNEL_WIFI_PASSWORD;
			msgWifi.arg1 = wifiState;
			mHandler.sendMessage(msgWifi);
			break;
		case CMD_CHANNEL_EVENT_PUT_FILE_COMPLETE:
			mHandler.sendEmptyMessage(CMD_CHANNEL_EVENT_PUT_FILE_COMPLETE);
			break;
		case CMD_CHANNEL_EVENT_POWER_OFF:
			mHandler.sendEmptyMessage(CMD_CHANNEL_EVENT_POWER_OFF);
			break;
		case DATA_CHANNEL_EVENT_PUT_FILE_CANCEL:
			mHandler.sendEmptyMessage(DATA_CHANNEL_EVENT_PUT_FILE_CANCEL);
			break;
		case DATA_CHANNEL_EVENT_PUT_FILE_ERROE:
			// A null payload becomes code 0.
			int state = 0;
			if (param != null) {
				state = (Integer) param;
			}
			Message msgState = new Message();
			msgState.what = DATA_CHANNEL_EVENT_PUT_FILE_ERROE;
			msgState.arg1 = state;
			mHandler.sendMessage(msgState);
			break;
		default:
			break;
		}
	}

	private void handleCmdChannelEvent(int type, Object param,
			String... array) {
		// Only ever called for the start-session event, so that event's code must stay below 80 or
		// session replies would be dropped. A session id above 0 means success; otherwise
		// sessionState is set to false and the failure toast is shown.
		if (type < 1 * 80) {
			/**
			 * 低于80
			 */
			switch (type) {
			case CMD_CHANNEL_EVENT_START_SESSION:
				mSessionId = (Integer) param;
				if (mSessionId > 0) {
					mHandler.sendEmptyMessage(CMD_CHANNEL_EVENT_START_SESSION);
				} else {
					setSessionState(false);
					mHandler.sendEmptyMessage(START_SESSION_ERROR);
				}
				break;
			default:
				break;
			}
		}
	}

	public void setOnMsgEventListenerConnect(OnMsgEventListener onMsgEventListenerConnect) {
		this.onMsgEventListenerConnect = onMsgEventListenerConnect;
	}

	public void setOnMsgEventListenerStreamVideo(OnMsgEventListener onMsgEventListenerStreamVideo) {
		this.onMsgEventListenerStreamVideo = onMsgEventListenerStreamVideo;
	}

	public void setOnMsgEventListenerSettingActivity(OnMsgEventListener onMsgEventListenerSettingActivity) {
		this.onMsgEventListenerSettingActivity = onMsgEventListenerSettingActivity;
	}

	public void setOnMsgEventListenerFormatSDCard(OnMsgEventListener onMsgEventListenerFormatSDCard) {
		this.onMsgEventListenerFormatSDCard = onMsgEventListenerFormatSDCard;
	}

	public void setOnMsgEventListenerRestoreFcatory(
			OnMsgEventListener onMsgEventListenerRestoreFcatory) {
		this.onMsgEventListenerRestoreFcatory = onMsgEventListenerRestoreFcatory;
	}

	public void setOnWifiPasswordListener(OnWifiPasswordListener onWifiPasswordListener) {
		this.onWifiPasswordListener = onWifiPasswordListener;
	}

	// videoPlayer activity 回调
	public void setOnMsgEventListenerVideoPlayer(OnMsgEventListener onMsgEventListenerVideoPlayer) {
		this.onMsgEventListenerVideoPlayer = onMsgEventListenerVideoPlayer;
	}

	// Photo videoActivity 回调
	public void setOnMsgEventListenerPhoto(OnMsgEventListener onMsgEventListenerPhoto) {
		this.onMsgEventListenerPhoto = onMsgEventListenerPhoto;
	}

	public boolean isLoad_NormalVideos_End() {
		return load_NormalVideos_End;
	}

	public void setLoad_NormalVideos_End(boolean load_NormalVideos_End) {
		this.load_NormalVideos_End = load_NormalVideos_End;
	}

	/**
	 * Builds the thumbnail, main and secondary stream URLs and the title from the camera's file
	 * name with MontageFilePath. Event videos use the same flags except the fourth, which is true.
	 */
	private void addNormalVideo(String file) {
		String videoThumbPath = MontageFilePath.getUrlNormalThumb(file);
		String videoPath_M = MontageFilePath.getUrlNormalVideo_M(file);
		String videoPath_S = MontageFilePath.getUrlNormalVideo_S(file);
		String title = MontageFilePath.getTitleTime(file);
		PathEntity pathEntity = new PathEntity(title, false, true, false, null,
				videoThumbPath, videoPath_M, videoPath_S);
		addNormalVideosPath(pathEntity);
	}

	private void addUrgentVideo(String file) {
		String videoThumbPath = MontageFilePath.getUrlEventThumb(file);
		String videoPath_M = MontageFilePath.getUrlEventVideo_M(file);
		String videoPath_S = MontageFilePath.getUrlEventVideo_S(file);
		String title = MontageFilePath.getTitleTime(file);
		PathEntity pathEntity = new PathEntity(title, false, true, true, null,
				videoThumbPath, videoPath_M, videoPath_S);
		addUrgentVideosPath(pathEntity);
	}

	/**
	 * Returns early when an entry with the same main path exists, so a repeated photo-add event
	 * for the same file produces one entry.
	 */
	private void addDvrPhoto(String file) {
		String photoThumbPath = MontageFilePath.getUrlPhotoThumb(file);
		String photoPath_M = MontageFilePath.getUrlPhotoPath(file);
		String title = MontageFilePath.getTitleTime(file);
		for (int i = 0; i < dvrPhotosPath.size(); i++) {
			if (photoPath_M.equals(dvrPhotosPath.get(i).getFilepath_M())) {
				return;
			}
		}
		PathEntity pathEntity = new PathEntity(title, false, false, false,
				null, photoThumbPath, photoPath_M, photoPath_M);
		addDvrPhotosPath(pathEntity);
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public String getPhoneFwVersion() {
		return phoneFwVersion;
	}

	public void setPhoneFwVersion(String phoneFwVersion) {
		this.phoneFwVersion = phoneFwVersion;
	}

	public String getDvrFwVersion() {
		return dvrFwVersion;
	}

	public void setDvrFwVersion(String dvrFwVersion) {
		this.dvrFwVersion = dvrFwVersion;
	}

	public String getHttpFwVersion() {
		return httpFwVersion;
	}

	public void setHttpFwVersion(String httpFwVersion) {
		this.httpFwVersion = httpFwVersion;
	}

	public String getApkPhoneVersion() {
		return apkPhoneVersion;
	}

	public void setApkPhoneVersion(String apkPhoneVersion) {
		this.apkPhoneVersion = apkPhoneVersion;
	}

	public String getApkNetVersion() {
		return apkNetVersion;
	}

	public void setApkNetVersion(String apkNetVersion) {
		this.apkNetVersion = apkNetVersion;
	}

	public String getApkLocalVersion() {
		return apkLocalVersion;
	}

	public void setApkLocalVersion(String apkLocalVersion) {
		this.apkLocalVersion = apkLocalVersion;
	}

	public boolean isSDCardInsert() {
		return isSDCardInsert;
	}

	public void setIsSDCardInsert(boolean isSDCardInsert) {
		this.isSDCardInsert = isSDCardInsert;
	}

	public boolean isSdCardError() {
		return sdCardError;
	}

	public void setSdCardError(boolean sdCardError) {
		this.sdCardError = sdCardError;
	}

	@SuppressLint("Wakelock")
	public boolean isScreenAutoOffLight() {
		return isScreenAutoOffLight;
	}

	@SuppressLint("Wakelock")
	public void setIsScreenAutoOffLight(boolean isScreenAutoOffLight) {
		// Besides storing the flag, this method takes or releases the wake lock created in
		// onCreate.
		this.isScreenAutoOffLight = isScreenAutoOffLight;
		// false keeps the screen bright by acquiring the wake lock once, however often it is called.
		// true releases the lock only if it is held, so a second release does nothing.
		if (!isScreenAutoOffLight) {
			if (!mWakeLock.isHeld()) {
				mWakeLock.acquire();
			}
		} else {
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
	}

	public void clearFwSavePaths() {
		fwSavePaths.clear();
	}

	/**
	 * Linear scan with equals, so each path is stored at most once, in first-added order.
	 */
	public void addFwSavePath(String path) {
		for (int i = 0; i < fwSavePaths.size(); i++) {
			if (path.equals(fwSavePaths.get(i)))
				return;
		}
		fwSavePaths.add(path);
	}

	public List<String> getFwSavePaths() {
		return fwSavePaths;
	}

	public boolean isSmallPhoto() {
		return isSmallPhoto;
	}

	public void setSmallPhoto(boolean smallPhoto) {
		isSmallPhoto = smallPhoto;
	}

	public boolean isMicRecording() {
		return isMicRecording;
	}

	public boolean isUpLoading() {
		return isUpLoading;
	}

	public void setIsUpLoading(boolean isUpLoading) {
		this.isUpLoading = isUpLoading;
	}

	/**
	 * Only the onUploadEventListener slot is told; the settings upload listener is not.
	 */
	public void notifyConnetActivityCancelUL() {
		if (onUploadEventListener != null) {
			onUploadEventListener.onCancel();
		}
	}

	public boolean isAppNeetUpdata() {
		return isAppNeetUpdata;
	}

	public void setIsAppNeetUpdata(boolean isAppNeetUpdata) {
		this.isAppNeetUpdata = isAppNeetUpdata;
	}

	public String getApkUpdataUrl() {
		return apkUpdataUrl;
	}

	public void setApkUpdataUrl(String apkUpdataUrl) {
		this.apkUpdataUrl = apkUpdataUrl;
	}

	/**
	 * Passes DATA_APK_UPDATA straight to the connect listener on the caller's thread, without
	 * going through mHandler.
	 */
	public void notityApkUpdataData() {
		if (onMsgEventListenerConnect != null) {
			onMsgEventListenerConnect.onMsgEvent(DATA_APK_UPDATA);
		}
	}

	public int getApkCode() {
		return apkCode;
	}

	public void setApkCode(int apkCode) {
		this.apkCode = apkCode;
	}

	public int getNetCode() {
		return netCode;
	}

	public void setNetCode(int netCode) {
		this.netCode = netCode;
	}

	public boolean isLookPassWord() {
		return isLookPassWord;
	}

	public void setLookPassWord(boolean lookPassWord) {
		isLookPassWord = lookPassWord;
	}

	public boolean isbStopLoadNormalSource() {
		return bStopLoadNormalSource;
	}

	public void setbStopLoadNormalSource(boolean bStopLoadNormalSource) {
		this.bStopLoadNormalSource = bStopLoadNormalSource;
	}

	public boolean isbStopLoadEventSource() {
		return bStopLoadEventSource;
	}

	public void setbStopLoadEventSource(boolean bStopLoadEventSource) {
		this.bStopLoadEventSource = bStopLoadEventSource;
	}

	public boolean isbStopLoadPhotoSource() {
		return bStopLoadPhotoSource;
	}

	public void setbStopLoadPhotoSource(boolean bStopLoadPhotoSource) {
		this.bStopLoadPhotoSource = bStopLoadPhotoSource;
	}

	public boolean isEnterLiveStatus() {
		return enterLiveStatus;
	}

	public void setEnterLiveStatus(boolean enterLiveStatus) {
		this.enterLiveStatus = enterLiveStatus;
	}

}
