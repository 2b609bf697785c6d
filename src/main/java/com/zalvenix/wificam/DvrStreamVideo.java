/*
 * Drives the live-preview screen for a camera that the application object keeps a session with.
 * onCreate binds the views and registers this activity with the application for device messages,
 * photo-download callbacks and rotation callbacks. onResume starts the live stream when a session
 * is open and onPause stops it; the static mLiveState flag keeps startLiveStream from being called
 * twice in a row. Device events arrive through onMsgEvent. Timers post to mHandler, which then
 * restarts the stream or hides the photo thumbnail on the UI thread.
 */
package com.zalvenix.wificam;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisavio.remotecamera.IChannelListener;
import com.zalvenix.wificam.utils.ScreenSwitchUtils;
import com.zalvenix.wificam.widget.CustomToast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that shows the live stream, recording indicators and photo thumbnail, and that reacts
 * to device messages and screen rotation reported by ScreenSwitchUtils.
 */
public class DvrStreamVideo extends AppCompatActivity implements LetvApplication.OnMsgEventListener, ScreenSwitchUtils.OnRoundListener {

	private ImageView ivLu;
	private ImageView ivLuYin;
    private ImageView eventRecord;
	private ImageView ivSmallPhoto;
	private LetvApplication letvApplication;
	private LinearLayout setting_Linear;
	private LinearLayout disconnect_Linear;
	private LinearLayout localPhoto_Linear;
	private LinearLayout btn_general_setting;
	private TextView photograph_Text;
	private TextView micphoto_Text;
	private TextView fullSreen_record_Text;
	private TextView fullSreen_photograph_Text;
	private TextView dvr_Time_Text;
	private TextView dvrPhoto_Text;
	private Animation animation;
	private AnimationDrawable animationDrawable;
	private LinearLayout layoutBottom;
	private LinearLayout waitPhoto;
	private LinearLayout fullSreen;
	private LinearLayout layoutTitle;
	private LinearLayout layoutXiabanbufeng;
    private LinearLayout layoutSmallPhoto;
	/**
	 * Pending one-shot restart of the live stream, created by startStopLiveTimer and cancelled in
	 * onPause; null when nothing is scheduled.
	 */
	private Timer stopLiveTimer = null;
    private TextView txAppUpdataFlag;
    /**
     * Tracks the layout last applied by portrait(); onKeyUp reads it to decide whether Back leaves
     * the screen or only schedules a switch back.
     */
    private boolean isPortrait = true;
	/**
	 * Pending task that hides the thumbnail 4000 ms after a photo download; null when none is
	 * pending.
	 */
	private Timer smallPhotoTimer = null;
	private boolean dvrLiveStatus = false;
	private ScreenSwitchUtils instance;
	private TextView tvWait;
	/**
	 * Counts the reconnect attempts made after STREAM_CHANNEL_ERROR_PLAYING; only that case
	 * changes it.
	 */
	private int mLiveStreamNum = 0;
	/**
	 * The two values mLiveState can hold; they are compared only with each other, never sent to
	 * the device.
	 */
	private static final int LIVE_STATE_OFF = 0xA001;
	private static final int LIVE_STATE_ON = 0xA002;
	/**
	 * Static, so every instance of this activity in the process shares it. It is set to ON just
	 * before each startLiveStream call and to OFF before each stop, so any code that checks for
	 * OFF starts the stream at most once.
	 */
	private static int mLiveState = LIVE_STATE_OFF;
	/**
	 * True between onResume and onPause; the delayed reconnect in onMsgEvent reads it to skip a
	 * restart while the screen is not in the foreground.
	 */
	private boolean bDvrStreamVideoActivity = true;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dvr);

		//横竖屏切换监听
		instance = ScreenSwitchUtils.init(getApplicationContext());
		// The listener is registered here, but rotation events arrive only between instance.start
		// in onStart and instance.stop in onStop.
		instance.setOnRoundListener(this);
		//初始化控件.
		layoutTitle = (LinearLayout) findViewById(R.id.my_dvr_title);
		layoutBottom = (LinearLayout) findViewById(R.id.my_dvr_bottom);
		layoutXiabanbufeng = (LinearLayout) findViewById(R.id.my_dvr_xiabanbufeng);
		fullSreen = (LinearLayout) findViewById(R.id.layout_full_screen_btn);
        txAppUpdataFlag = (TextView) findViewById(R.id.tx_updata_flag);

		//获取LetvApplication实例
		letvApplication = (LetvApplication) getApplication();
		// From here on, device events reach onMsgEvent, and photo-capture progress reaches the
		// inner OnGetTakePhotoListener.
		letvApplication.setOnMsgEventListenerStreamVideo(this);
		letvApplication.setOnGetTakePhotosListener(new OnGetTakePhotoListener());
		//初始化按钮并添加监听事件
		setting_Linear = (LinearLayout) findViewById(R.id.btn_setting);
		setting_Linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Asks the device for its current settings before the settings list opens.
				letvApplication.getAllSetting();
				Intent intent = new Intent(DvrStreamVideo.this, SettingListActivity.class);
				startActivity(intent);
			}
		});

		localPhoto_Linear = (LinearLayout) findViewById(R.id.btn_local_photos);
		localPhoto_Linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(DvrStreamVideo.this, LocalPhotosActivity.class);
				startActivity(intent);
			}
		});

		disconnect_Linear = (LinearLayout) findViewById(R.id.btn_disconnect);
		// Disconnect order: stop the stream, mark the session closed, stop the session, drop the
		// Wi-Fi link, then close the screen. onResume also closes the screen when the session flag
		// is false.
		disconnect_Linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 关闭视频
				clearStream();
				letvApplication.setSessionState(false);
				// 关闭会话
				letvApplication.stopSession();
				letvApplication.disConnectWifi();
				finish();
			}
		});

		btn_general_setting = (LinearLayout)findViewById(R.id.dvr_general_setting);
		btn_general_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(DvrStreamVideo.this,GeneralActivity.class);
				startActivity(intent);
			}
		});
		tvWait = (TextView) findViewById(R.id.tv_wait);
		waitPhoto = (LinearLayout) findViewById(R.id.wait_photo);
		layoutSmallPhoto = (LinearLayout) findViewById(R.id.small_photo_layout);
		ivSmallPhoto = (ImageView) findViewById(R.id.small_photo);
		// Opens the photo viewer with Choose = 1 and PhotoIndex = 0, the same extras on every tap.
		ivSmallPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(DvrStreamVideo.this, PhotoActivity.class);
				intent.putExtra("Choose",1);
				intent.putExtra("PhotoIndex",0);
				startActivity(intent);
			}
		});
		// The cast assumes the tv_wait background is an AnimationDrawable; any other drawable
		// throws ClassCastException while onCreate runs.
		animationDrawable = (AnimationDrawable) tvWait.getBackground();
		//initStreamVideo、initTextView方法
		initStreamVideo();
		// This call must run before the code below, because it assigns ivLu, ivLuYin and
		// eventRecord; without it those fields are still null there.
		initTextView();
		//录像闪烁动画效果
		animation = AnimationUtils.loadAnimation(this, R.anim.flicker);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The flicker replays itself while recording is on. Once recording stops, 158 ends
				// the flicker and this end hides the icon.
				if (letvApplication.isRecordStatus()) {
					System.gc();
					ivLu.startAnimation(animation);
				} else {
					ivLu.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		// When recording is already on as the screen opens, the indicator starts flickering at
		// once instead of waiting for a device message.
		if (letvApplication.isRecordStatus()) {
			ivLu.startAnimation(animation);
		}

		if (letvApplication.isRecordStatus()) {
			ivLu.setVisibility(View.VISIBLE);
			ivLuYin.setVisibility(View.VISIBLE);
		} else {
			ivLu.setVisibility(View.GONE);
			ivLuYin.setVisibility(View.GONE);
		}
        // The event-recording icon copies the application's current flag, because the start
        // message may have arrived before this screen registered.
        if (letvApplication.isEventRecordStatus()) {
            eventRecord.setVisibility(View.VISIBLE);
        } else {
            eventRecord.setVisibility(View.GONE);
        }
	}

	/**
	 * 读取屏幕尺寸
	 */
	private void initStreamVideo() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	}

	/**
	 * 初始化 textView
	 */
	private void initTextView() {
		photograph_Text = (TextView) findViewById(R.id.photo_graph);
		// A photo is requested only with an SD card present. The result arrives later through
		// OnGetTakePhotoListener, not as the return value of takePhoto.
		photograph_Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!letvApplication.isSDCardInsert()) {
					CustomToast.showToast(DvrStreamVideo.this, "TF卡不存在", 2000);
				}else {
					letvApplication.takePhoto();
				}
			}
		});
		micphoto_Text = (TextView) findViewById(R.id.record_Tex);
		// Toggles microphone recording. It does nothing but show a toast when there is no card or
		// a toggle is still in progress. Otherwise it flips the flag in the application, sends the
		// matching setting and repaints both the bar button and the full-screen button so the two
		// stay alike. The small ivLuYin icon is repainted later, in onMsgEvent case 10.
		micphoto_Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!letvApplication.isSDCardInsert()) {
					CustomToast.showToast(getApplicationContext(), "TF卡不存在，操作失败", 1000);
				}else if (letvApplication.isMicRecording()){
                    CustomToast.showToast(getApplicationContext(), "频繁操作，无效", 1000);
                }else {
					if (letvApplication.isMicphotoStatus()) {
						letvApplication.setSettingStatus(LetvApplication.MICPHONE_STATE_OFF);
						letvApplication.setMicphotoStatus(false);
						CustomToast.showToast(getApplicationContext(), "关闭录音", 1000);
						micphoto_Text.setBackgroundResource(R.drawable.luyin_icon);
						fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon);
					}else {
						letvApplication.setSettingStatus(LetvApplication.MICPHONE_STATE_ON);
						letvApplication.setMicphotoStatus(true);
						CustomToast.showToast(getApplicationContext(), "打开录音", 1000);
						micphoto_Text.setBackgroundResource(R.drawable.luyin_icon2);
						fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon2);
					}
				}
			}
		});
		dvrPhoto_Text = (TextView) findViewById(R.id.tv_dvr_photos);
		dvrPhoto_Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(DvrStreamVideo.this,DvrPhotosActivity.class);
				startActivity(intent);
			}
		});
		// The full-screen buttons do the same work as the bar buttons, for use while the bars are
		// hidden in landscape.
		fullSreen_photograph_Text = (TextView) findViewById(R.id.full_sreen_photo_graph);
		fullSreen_record_Text = (TextView) findViewById(R.id.full_sreen_record_Tex);
		if (letvApplication.isMicphotoStatus()) {
			fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon2);
		}else {
			fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon);
		}
		fullSreen_photograph_Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!letvApplication.isSDCardInsert()) {
					CustomToast.showToast(DvrStreamVideo.this, "TF卡不存在", 2000);
				}else {
					letvApplication.takePhoto();
				}
			}
		});

		fullSreen_record_Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!letvApplication.isSDCardInsert()) {
					CustomToast.showToast(getApplicationContext(), "TF卡不存在，操作失败", 1000);
				}else if(letvApplication.isMicRecording()) {
                    CustomToast.showToast(getApplicationContext(), "频繁操作，无效", 1000);
                }else {
					if (letvApplication.isMicphotoStatus()) {
						letvApplication.setSettingStatus(LetvApplication.MICPHONE_STATE_OFF);
						letvApplication.setMicphotoStatus(false);
						CustomToast.showToast(getApplicationContext(), "关闭录音", 1000);
						fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon);
						micphoto_Text.setBackgroundResource(R.drawable.luyin_icon);
					}else {
						letvApplication.setSettingStatus(LetvApplication.MICPHONE_STATE_ON);
						letvApplication.setMicphotoStatus(true);
						CustomToast.showToast(getApplicationContext(), "打开录音", 1000);
						fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon2);
						micphoto_Text.setBackgroundResource(R.drawable.luyin_icon2);
					}
				}
			}
		});
		// Semi-transparent, so the full-screen controls cover little of the video.
		fullSreen_photograph_Text.setAlpha(0.4f);
		fullSreen_record_Text.setAlpha(0.4f);
		ivLu = (ImageView) findViewById(R.id.iv_lu);
		eventRecord = (ImageView) findViewById(R.id.iv_jinjiluxiang);
		ivLuYin = (ImageView) findViewById(R.id.iv_luyin);
		// Paints the microphone state once at start-up; after that, the click handlers and
		// onMsgEvent case 10 keep it current.
		if (letvApplication.isMicphotoStatus()) {
			micphoto_Text.setBackgroundResource(R.drawable.luyin_icon2);
			fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon2);
			ivLuYin.setBackgroundResource(R.mipmap.xiaoluying_d);
		}else {
			micphoto_Text.setBackgroundResource(R.drawable.luyin_icon);
			fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon);
			ivLuYin.setBackgroundResource(R.mipmap.xiaoluying_u);
		}
	}

	/**
	 * Sets the state to OFF at once, so a start check made right after this call already sees OFF.
	 * The blocking stop call then runs on its own thread, off the UI thread.
	 */
	public void clearStream(){
		mLiveState = LIVE_STATE_OFF;
		new Thread(new Runnable() {
			@Override
			public void run() {
				letvApplication.stopLiveStream();
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bDvrStreamVideoActivity = true;
		Log.i("123123123", ".onResume: D");
        if (letvApplication.isAppNeetUpdata()) {
            txAppUpdataFlag.setVisibility(View.VISIBLE);
        } else {
            txAppUpdataFlag.setVisibility(View.GONE);
        }
		// Leaves the screen when Wi-Fi was dropped or the session has closed, so the stream is
		// never started without a session.
		if (letvApplication.isDisConnectWifi()) {
			finish();
		} else {
			if (!letvApplication.isSessionState()) {
				finish();
			} else {
				isPortrait = true;
				letvApplication.setCurrentActivity("DvrStreamVideo");
				// Starts the stream only from OFF. Returning to this screen after onPause, which
				// called clearStream, therefore starts exactly one stream.
				if (mLiveState == LIVE_STATE_OFF) {
					mLiveState = LIVE_STATE_ON;
					letvApplication.startLiveStream();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		bDvrStreamVideoActivity = false;
		// The stream is stopped and a pending delayed restart cancelled on every pause, also when
		// the session has just been closed; onResume starts the stream again.
		clearStream();
		stopStopLiveTimer();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("123123123", ".onStart: D");
		// The flag is reset on each start; while it is true, onStop leaves rotation tracking
		// running.
		letvApplication.setSmallPhoto(false);
		instance.start(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("123123123", ".onStop: D");
		if (!letvApplication.isSmallPhoto()) {
			instance.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopSmallPhotoTimer();
	}

	@Override
	public void onMsgEvent(int msg) {
		// Runs for each message the application passes to this screen. The code updates views
		// directly, so the messages must be delivered on the UI thread.
		switch (msg) {
			// Message 10 repaints every microphone control, including ivLuYin, from the flag in
			// the application.
			case 10:
				if (letvApplication.isMicphotoStatus()) {
					micphoto_Text.setBackgroundResource(R.drawable.luyin_icon2);
					fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon2);
					ivLuYin.setBackgroundResource(R.mipmap.xiaoluying_d);
				}else {
					micphoto_Text.setBackgroundResource(R.drawable.luyin_icon);
					fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon);
					ivLuYin.setBackgroundResource(R.mipmap.xiaoluying_u);
				}
				break;
            // Recording has started: show the recording icons and start the flicker, which repeats
            // until recording stops.
            case IChannelListener.CMD_CHANNLE_DVR_RECORD:
                ivLu.setVisibility(View.VISIBLE);
                ivLuYin.setVisibility(View.VISIBLE);
                ivLu.startAnimation(animation);
                break;
            case IChannelListener.CMD_CHANNLE_DVR_LIVE:
                ivLu.setVisibility(View.GONE);
                ivLuYin.setVisibility(View.GONE);
                break;
            case IChannelListener.CMD_CHANNLE_DVR_EVENT_START:
                eventRecord.setVisibility(View.VISIBLE);
                break;
            case IChannelListener.CMD_CHANNLE_DVR_EVENT_STOP:
                eventRecord.setVisibility(View.GONE);
                break;
            // Clearing the animation ends the flicker; the end listener then finds recording off
            // and hides ivLu.
            case IChannelListener.CMD_CHANNLE_DVR_STOP_RECORD:
                ivLu.clearAnimation();
                if (eventRecord.getVisibility() == View.VISIBLE) {
                    eventRecord.setVisibility(View.GONE);
                }
                break;

			// Removing or inserting the SD card resets the stream: clearStream now, then a restart
			// about 1000 ms later through startStopLiveTimer, but only while this screen is the
			// current one.
			case IChannelListener.STREAM_CHANNEL_SD_REMOVED:
				ivLu.setVisibility(View.GONE);
				ivLuYin.setVisibility(View.GONE);
				eventRecord.setVisibility(View.GONE);
				startStopLiveTimer();
				break;
			case IChannelListener.STREAM_CHANNEL_SD_INSERTED:
				ivLu.setVisibility(View.VISIBLE);
				ivLuYin.setVisibility(View.VISIBLE);
				ivLu.startAnimation(animation);
				startStopLiveTimer();
				break;
			case IChannelListener.STREAM_CHANNEL_ERROR_PLAYING:
				// 断流后最多重连3次
				if (mLiveStreamNum < 3) {
					// First error: the counter goes from 0 to 1, the stream stops, and a start
					// follows 3000 ms later. Once the counter reaches 3, later errors take no
					// action.
					mLiveStreamNum++;
					mLiveState = LIVE_STATE_OFF;
					letvApplication.stopLiveStream();

					// The retry is posted, so the UI thread, and onPause, run during the wait.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// onPause clears this flag. If the screen has left the foreground during
							// the wait, the stream is left stopped; a resume has started it already.
							if (!bDvrStreamVideoActivity || mLiveState != LIVE_STATE_OFF) {
								return;
							}
							mLiveState = LIVE_STATE_ON;
							letvApplication.startLiveStream();
						}
					}, 3000);
				}
				break;
			// The device has powered off, so the stream stops and the screen closes.
			case IChannelListener.CMD_CHANNEL_EVENT_POWER_OFF:
				clearStream();
				finish();
				break;
			// Once playback starts, the indicators are set again from the application's recording
			// flags.
			case IChannelListener.STREAM_CHANNEL_EVENT_PLAYING:
				if (letvApplication.isRecordStatus()) {
					ivLu.setVisibility(View.VISIBLE);
					ivLuYin.setVisibility(View.VISIBLE);
					ivLu.startAnimation(animation);
				}
                if (letvApplication.isEventRecordStatus()) {
                    eventRecord.setVisibility(View.VISIBLE);
                }
            break;
            // Starts or stops the stream on the application's Wi-Fi messages, with the same OFF
            // check as onResume.
            case LetvApplication.WIFI_RESSI_MSG_START_LIVE:
                if (mLiveState == LIVE_STATE_OFF) {
                    mLiveState = LIVE_STATE_ON;
                    letvApplication.startLiveStream();
                }
				break;
            case LetvApplication.WIFI_RESSI_MSG_STOP_LIVE:
                clearStream();
				break;
			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.gc();
		// Orientations other than portrait and landscape leave the layout unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
			portrait(true);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
			portrait(false);
		}
	}

	@Override
	public void onRoundPrepare() {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In landscape, Back is consumed and only starts the switch timer with the value 7;
			// the activity closes on Back only in portrait.
			if(!isPortrait) {
				instance.startScreenSwitchTimer(7);
				consumed = true;
			}else{
				consumed = super.onKeyUp(keyCode,event);
			}
		} else {
			consumed = super.onKeyUp(keyCode, event);
		}
		return consumed;
	}

	/**
	 * 根据横竖屏确定显示的内容
	 */
	private void portrait(boolean isPortrait) {
		this.isPortrait = isPortrait;
		if (isPortrait) {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			layoutBottom.setVisibility(View.VISIBLE);
			layoutXiabanbufeng.setVisibility(View.VISIBLE);
			layoutTitle.setVisibility(View.VISIBLE);
			fullSreen.setVisibility(View.GONE);
		} else {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			layoutBottom.setVisibility(View.GONE);
			layoutXiabanbufeng.setVisibility(View.GONE);
			layoutTitle.setVisibility(View.GONE);
			fullSreen.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The Handler is built without a Looper, so it attaches to the thread that creates the
	 * activity, the UI thread. Timer tasks run on the Timer's own thread, so they send messages
	 * here instead of touching views.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// what 0 comes from the thumbnail timer and hides the thumbnail; what 1 comes from
				// the restart timer and starts the stream if it is still OFF.
				case 0:
					layoutSmallPhoto.setVisibility(View.GONE);
					ivSmallPhoto.setVisibility(View.GONE);
					break;
				case 1:
					if (mLiveState == LIVE_STATE_OFF) {
						mLiveState = LIVE_STATE_ON;
						letvApplication.startLiveStream();
					}
					break;
			}
		}
	};

	/**
	 * Cancels a pending restart. onPause calls it, so a restart never fires after the screen has
	 * paused.
	 */
	public void stopStopLiveTimer() {
		if (stopLiveTimer != null) {
			stopLiveTimer.cancel();
			stopLiveTimer = null;
		}
	}

	public void startStopLiveTimer() {
		// Does nothing unless the application names this screen as current; onResume sets that
		// name.
		if (letvApplication.getCurrentActivity().equals("DvrStreamVideo")) {
			clearStream();
			// Any earlier timer is cancelled first, so at most one restart is pending however many
			// card events arrive.
			if (stopLiveTimer != null) {
				stopLiveTimer.cancel();
			}
			stopLiveTimer = null;
			stopLiveTimer = new Timer();
			TimerTask stopLiveTask = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(1);
				}
			};
			stopLiveTimer.schedule(stopLiveTask, 1000);
		}
	}

	/**
	 * Each call replaces any pending hide, so the thumbnail stays visible for 4000 ms after the
	 * most recent download.
	 */
	public void startSmallPhotoTimer() {
		if (smallPhotoTimer != null) {
			smallPhotoTimer.cancel();
		}
		smallPhotoTimer = null;
		smallPhotoTimer = new Timer();
		TimerTask smallPhotoTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		};
		smallPhotoTimer.schedule(smallPhotoTask, 4000);
	}

	public void stopSmallPhotoTimer() {
		if (smallPhotoTimer != null) {
			smallPhotoTimer.cancel();
			smallPhotoTimer = null;
		}
	}

	/**
	 * Receives photo-capture callbacks from the application and drives the wait animation and the
	 * thumbnail.
	 */
	private class OnGetTakePhotoListener implements LetvApplication.OnGetTakePhotosListener {
		@Override
		public void onDownloadStart() {
			// A new download hides the previous thumbnail and cancels its hide timer, so the old
			// timer cannot hide the new photo.
			animationDrawable.start();
			waitPhoto.setVisibility(View.VISIBLE);
			layoutSmallPhoto.setVisibility(View.GONE);
			ivSmallPhoto.setVisibility(View.GONE);
			stopSmallPhotoTimer();
		}

		@Override
		public void onUpdateProgress(int progress) {
		}

		@Override
		public void onDownloadEnd(String srcDstPath) {
			Log.i("onDownloadEnd", "onDownloadEnd: " + srcDstPath);
			waitPhoto.setVisibility(View.GONE);
			animationDrawable.stop();
			ivSmallPhoto.setImageBitmap(BitmapFactory.decodeFile(srcDstPath));
			layoutSmallPhoto.setVisibility(View.VISIBLE);
			ivSmallPhoto.setVisibility(View.VISIBLE);
			System.gc();
			startSmallPhotoTimer();
		}

		@Override
		public void onDownloadError() {
			// On error only the wait panel is hidden; the wait animation keeps running until the
			// next onDownloadEnd or onTakePhotoFinish.
			waitPhoto.setVisibility(View.GONE);
		}

		@Override
		public void onTakePhotoFinish() {
			waitPhoto.setVisibility(View.GONE);
			animationDrawable.stop();
			System.gc();
		}
	}
}
