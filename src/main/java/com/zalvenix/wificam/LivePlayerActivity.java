/*
 * Runs a live RTSP view of the camera at CommonUtility.CAMERA_IP and puts photo, microphone,
 * settings, photo-list and disconnect controls around it. onResume sets bActivityRun and arms
 * delayLiveTimer; the timer posts HANDLER_MSG_DELAY_LIVE to mHandler, and the handler calls
 * startLive, which creates the player on the thread that owns mHandler. VideoViewer reports its
 * state to the same handler through arg1, and a stop while the activity runs releases the player
 * and arms the timer again. LetvApplication pushes device events through onMsgEvent and photo
 * download steps through OnGetTakePhotoListener. ScreenSwitchUtils and onConfigurationChanged
 * switch the layout between portrait and full screen.
 */
package com.zalvenix.wificam;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brisavio.remotecamera.CommonUtility;
import com.brisavio.remotecamera.IChannelListener;
import com.zalvenix.wificam.utils.ScreenSwitchUtils;
import com.zalvenix.wificam.widget.ConfirmDialog;
import com.zalvenix.wificam.widget.CustomToast;
import com.zalvenix.wificam.widget.VideoViewer;

import java.util.Timer;
import java.util.TimerTask;

public class LivePlayerActivity extends AppCompatActivity implements LetvApplication.OnMsgEventListener, ScreenSwitchUtils.OnRoundListener {
    /**
     * tipsDialog compares these two strings with equals against the dialog's current title. Only
     * the second title makes Confirm open DvrPhotosActivity; every other title match just
     * dismisses.
     */
    private final String TIP_DIALOG_CONTENT_ONE = "紧急录像中，请勿操作";
    private final String TIP_DIALOG_CONTENT_TWO = "查看回放录像会停止录像";
    private static final String TAG="LivePlayerActivity";
    /**
     * Must differ from 0, which the small-photo timer's message and the VideoViewer state messages
     * use as what, so that the first switch in mHandler can tell the delayed start apart.
     */
    private static final int HANDLER_MSG_DELAY_LIVE = 106497;
    private LetvApplication letvApplication;
    private Timer delayLiveTimer;
    /**
     * True only between onResume and onPause. startLive and the VideoViewer stop handler both
     * check it, so a timer that fires after onPause starts nothing.
     */
    private boolean bActivityRun;
    private VideoViewer mVideoView;
    /**
     * Built once, when the field is initialised, from the camera address constant; startLive
     * passes it to createPlayer.
     */
    private String playUrl = "rtsp://" + CommonUtility.CAMERA_IP + "/live";
    private AnimationDrawable animationDrawable; // 取得AnimationDrawable实例，显示帧动画（拍照时的等待动画）
    private LinearLayout setting_Linear, localPhoto_Linear, disconnect_Linear, btn_general_setting, waitPhoto, layoutSmallPhoto, layoutTitle,layoutBottom,layoutXiabanbufeng,fullSreen;
    private ProgressBar wait_live_play_anim;
    private TextView photograph_Text, micphoto_Text, dvr_Time_Text, record_Text, dvrPhoto_Text, tvWait, fullSreen_photograph_Text, fullSreen_record_Text;
    private ImageView ivLu, eventRecord, ivSmallPhoto, ivLuYin;
    private Animation animation;
    /**
     * Created once by tipsDialog in onCreate; its button handlers read its title when they run.
     */
    private ConfirmDialog mTipsDialog;
    private int mReconnectNum = 0;
    /**
     * portrait stores the current orientation here, and onKeyUp reads it to decide whether Back
     * leaves the activity.
     */
    private boolean isPortrait = true;
    private TextView txAppUpdataFlag;

    private Timer smallPhotoTimer = null; //小图
    /**
     * While this is non-null, both photo buttons show a wait toast instead of calling takePhoto;
     * the task started by startCanPhotographTimer sets it back to null after 2000 ms.
     */
    private Timer canPhotographTimer = null; //非空时不允许拍照
    /**
     * Started in onStart and stopped in onStop, unless the small-photo flag is set by then; it
     * reports to this activity through OnRoundListener.
     */
    private ScreenSwitchUtils instance;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity. So
     * messages posted from Timer threads run this code on that thread, where views and the player
     * may be touched.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_MSG_DELAY_LIVE:
                    Log.i(TAG, "handleMessage: HANDLER_MSG_DELAY_LIVE");
                    startLive();
                    break;
                case 0:
                    // The preview timer's message; VideoViewer states also come with what 0,
                    // but always with their code in arg1.
                    if (msg.arg1 == 0) {
                        layoutSmallPhoto.setVisibility(View.GONE);
                        ivSmallPhoto.setVisibility(View.GONE);
                    }
                    break;
            }

            // VideoViewer 状态消息
            switch (msg.arg1) {
                case VideoViewer.MSG_VIDEOVIEWER_STOP:
                    Log.i(TAG, "handleMessage: MSG_VIDEOVIEWER_STOP");
                    if (bActivityRun) {
                        releasePlayer();
                        // Each stop seen while the activity runs releases the player and tries
                        // again after 3000 ms. The delay timer posts HANDLER_MSG_DELAY_LIVE, which
                        // calls startLive, and this repeats until onPause clears bActivityRun.
                        startDelayLiveTimer(3000);
                    }
                    break;
                case VideoViewer.MSG_VIDEOVIEWER_START:
                    Log.i(TAG, "handleMessage: MSG_VIDEOVIEWER_START");
                    break;
                case VideoViewer.MSG_VIDEOVIEWER_BUFFERING:
                    Log.i(TAG, "handleMessage: MSG_VIDEOVIEWER_BUFFERING");
                    // arg2 of 0 shows the spinner and 100 hides it; any other value leaves the
                    // spinner as it is.
                    if (msg.arg2 == 0) {
                        wait_live_play_anim.setVisibility(View.VISIBLE);
                    }
                    if (msg.arg2 == 100) {
                        wait_live_play_anim.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_player);
        // Takes the application context; the same object is later started with the activity in
        // onStart.
        instance = ScreenSwitchUtils.init(getApplicationContext());
        instance.setOnRoundListener(this);
        // Builds the dialog before the views so that mTipsDialog exists for any later title check.
        tipsDialog(LivePlayerActivity.this);

        layoutTitle = (LinearLayout) findViewById(R.id.my_dvr_title);
        layoutBottom = (LinearLayout) findViewById(R.id.my_dvr_bottom);
        layoutXiabanbufeng = (LinearLayout) findViewById(R.id.my_dvr_xiabanbufeng);
        fullSreen = (LinearLayout)findViewById(R.id.layout_full_screen_btn);
        txAppUpdataFlag = (TextView) findViewById(R.id.tx_updata_flag);
        letvApplication = (LetvApplication) getApplication();
        // Registers for onMsgEvent; letvApplication must be assigned before this call and before
        // initTextView, which reads it.
        letvApplication.setOnMsgEventListenerStreamVideo(this);

        // takePhoto gives no result of its own; its outcome comes back through this listener's
        // download callbacks.
        letvApplication.setOnGetTakePhotosListener(new OnGetTakePhotoListener());
        wait_live_play_anim = (ProgressBar) findViewById(R.id.wait_live_play_anim);
        mVideoView = (VideoViewer) findViewById(R.id.vLive);
        // Must come before any createPlayer call, because VideoViewer reports its states through
        // this handler. The first start comes later, from the timer armed in onResume.
        mVideoView.setHandler(mHandler);
        setting_Linear = (LinearLayout) findViewById(R.id.btn_setting);
        setting_Linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the application to fetch the device settings before the settings list
                // opens.
                letvApplication.getAllSetting();
                Intent intent = new Intent(LivePlayerActivity.this, SettingListActivity.class);
                LivePlayerActivity.this.startActivity(intent);
            }
        });
        localPhoto_Linear = (LinearLayout) findViewById(R.id.btn_local_photos);
        localPhoto_Linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LivePlayerActivity.this, LocalPhotosActivity.class);
                LivePlayerActivity.this.startActivity(intent);
            }
        });
        disconnect_Linear = (LinearLayout) findViewById(R.id.btn_disconnect);
        disconnect_Linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player is released here: onPause releases it only while the session flag,
                // cleared below, is still set.
                releasePlayer();
                letvApplication.setSessionState(false);
                letvApplication.stopSession();
                letvApplication.disConnectWifi();
                LivePlayerActivity.this.finish();
            }
        });

        btn_general_setting = (LinearLayout) findViewById(R.id.dvr_general_setting);
        btn_general_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LivePlayerActivity.this, GeneralActivity.class);
                LivePlayerActivity.this.startActivity(intent);
            }
        });
        tvWait = (TextView) findViewById(R.id.tv_wait);
        waitPhoto = (LinearLayout) findViewById(R.id.wait_photo);
        layoutSmallPhoto = (LinearLayout) findViewById(R.id.small_photo_layout);
        ivSmallPhoto = (ImageView) findViewById(R.id.small_photo);
        ivSmallPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LivePlayerActivity.this, PhotoActivity.class);
                intent.putExtra("Choose", 1);
                intent.putExtra("PhotoIndex", 0);
                LivePlayerActivity.this.startActivity(intent);
            }
        });
        // The background of tv_wait must be an AnimationDrawable, or this cast throws. The photo
        // listener starts the animation when a download begins and stops it when the download ends
        // or the photo finishes.
        animationDrawable = (AnimationDrawable) tvWait.getBackground();

        // Must run before the recording checks below, because it assigns ivLu and eventRecord;
        // calling them earlier would throw a NullPointerException.
        initTextView();

        // 加载闪烁动画
        animation = AnimationUtils.loadAnimation(LivePlayerActivity.this,
                R.anim.flicker);
        // The flicker is started by onCreate, by onMsgEvent on the record and SD-inserted events,
        // and again by this listener after each run.
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting from onAnimationEnd loops the flicker while recording is on. When
                // recording stops, 158 ends the flicker and the icon hides here.
                if (letvApplication.isRecordStatus() == true) {
                    System.gc();
                    ivLu.startAnimation(animation);
                } else {
                    ivLu.setVisibility(View.GONE);
                }
            }

        });
        // If the device is already recording when the activity is created, the flicker starts at
        // once instead of waiting for a record event.
        if (letvApplication.isRecordStatus() == true) {
            ivLu.startAnimation(animation);
        }

        if (letvApplication.isRecordStatus() == true) {
            Log.e("LivePlayerActivity", "record = true");
            ivLu.setVisibility(View.VISIBLE);
        } else {
            Log.e("LivePlayerActivity", "record = false");
            ivLu.setVisibility(View.GONE);
        }

        // Event recording has its own indicator, separate from the normal recording icon;
        // onMsgEvent shows and hides it on the event start and stop codes.
        if (letvApplication.isEventRecordStatus() == true) {
            eventRecord.setVisibility(View.VISIBLE);
        } else {
            eventRecord.setVisibility(View.GONE);
        }
    }

    private void initTextView() {
        photograph_Text = (TextView) findViewById(R.id.photo_graph);
        photograph_Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SD card is checked first; only with a card present does the 2000 ms
                // initialisation guard decide between the wait toast and takePhoto.
                if (!letvApplication.isSDCardInsert()) {
                    CustomToast.showToast(LivePlayerActivity.this,"TF卡不存在", 2000);
                } else {
                    if(canPhotographTimer != null){
                        CustomToast.showToast(LivePlayerActivity.this, "正在初始化，请稍后", 1000);
                    }else {
                        letvApplication.takePhoto();
                    }
                }
            }
        });
        micphoto_Text = (TextView) findViewById(R.id.record_Tex);
        micphoto_Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!letvApplication.isSDCardInsert()) {
                    CustomToast.showToast(LivePlayerActivity.this.getApplicationContext(),"TF卡不存在，操作失败", 1000);
                } else {
                    // While the application reports a microphone recording in progress, a tap only
                    // shows a toast and changes nothing.
                    if (letvApplication.isMicRecording()) {
                        CustomToast.showToast(LivePlayerActivity.this.getApplicationContext(),"频繁操作，无效", 1000);
                    } else {
                        // Flips the microphone state: it sends MICPHONE_STATE_OFF or
                        // MICPHONE_STATE_ON, stores the new flag and repaints both the portrait
                        // button and the full-screen button. ivLuYin changes only when onMsgEvent
                        // gets code 10.
                        if (letvApplication.isMicphotoStatus()) {
                            letvApplication.setSettingStatus(LetvApplication.MICPHONE_STATE_OFF);
                            letvApplication.setMicphotoStatus(false);
                            CustomToast.showToast(LivePlayerActivity.this.getApplicationContext(),"关闭录音", 1000);
                            micphoto_Text.setBackgroundResource(R.drawable.luyin_icon);
                            fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon);
                        } else {
                            letvApplication.setSettingStatus(LetvApplication.MICPHONE_STATE_ON);
                            letvApplication.setMicphotoStatus(true);
                            CustomToast.showToast(LivePlayerActivity.this.getApplicationContext(),"打开录音", 1000);
                            micphoto_Text.setBackgroundResource(R.drawable.luyin_icon2);
                            fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon2);
                        }
                    }
                }
            }
        });
        dvrPhoto_Text = (TextView) findViewById(R.id.tv_dvr_photos);
        dvrPhoto_Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LivePlayerActivity.this, DvrPhotosActivity.class);
                LivePlayerActivity.this.startActivity(intent);
            }
        });

        //全屏的拍照录像
        fullSreen_photograph_Text = (TextView) findViewById(R.id.full_sreen_photo_graph);
        fullSreen_record_Text = (TextView) findViewById(R.id.full_sreen_record_Tex);
        if (letvApplication.isMicphotoStatus()) {
            fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon2);
        } else {
            fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon);
        }

        // Same checks and action as the portrait photo button, so both layouts behave alike.
        fullSreen_photograph_Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!letvApplication.isSDCardInsert()) {
                    CustomToast.showToast(LivePlayerActivity.this,"TF卡不存在", 2000);
                } else {
                    if(canPhotographTimer != null){
                        CustomToast.showToast(LivePlayerActivity.this,"正在初始化，请稍后", 1000);
                    }else {
                        letvApplication.takePhoto();
                    }
                }
            }
        });
        // Mirrors the portrait microphone button and repaints both buttons, so whichever layout
        // shows next has the right icon.
        fullSreen_record_Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!letvApplication.isSDCardInsert()) {
                    CustomToast.showToast(LivePlayerActivity.this.getApplicationContext(),"TF卡不存在，操作失败", 1000);
                } else {
                    if (letvApplication.isMicRecording()) {
                        CustomToast.showToast(LivePlayerActivity.this.getApplicationContext(),"频繁操作，无效", 1000);
                    } else {
                        if (letvApplication.isMicphotoStatus()) {
                            letvApplication.setSettingStatus(LetvApplication.MICPHONE_STATE_OFF);
                            letvApplication.setMicphotoStatus(false);
                            CustomToast.showToast(LivePlayerActivity.this.getApplicationContext(),"关闭录音", 1000);
                            fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon);
                            micphoto_Text.setBackgroundResource(R.drawable.luyin_icon);
                        } else {
                            letvApplication.setSettingStatus(LetvApplication.MICPHONE_STATE_ON);
                            letvApplication.setMicphotoStatus(true);
                            CustomToast.showToast(LivePlayerActivity.this.getApplicationContext(),"打开录音", 1000);
                            fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon2);
                            micphoto_Text.setBackgroundResource(R.drawable.luyin_icon2);
                        }
                    }
                }
            }
        });
        // Both full-screen buttons are drawn at 40% opacity.
        fullSreen_photograph_Text.setAlpha(0.4f);
        fullSreen_record_Text.setAlpha(0.4f);

        // These indicators are assigned only here, so onCreate and onMsgEvent depend on this
        // method having run.
        ivLu = (ImageView) findViewById(R.id.iv_lu);
        eventRecord = (ImageView) findViewById(R.id.iv_jinjiluxiang);
        ivLuYin = (ImageView) findViewById(R.id.iv_luyin);
        // Uses the same mapping as onMsgEvent code 10. Microphone on gives luyin_icon2 and
        // xiaoluying_d; off gives luyin_icon and xiaoluying_u.
        if (letvApplication.isMicphotoStatus()) {
            micphoto_Text.setBackgroundResource(R.drawable.luyin_icon2);
            fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon2);
            ivLuYin.setBackgroundResource(R.mipmap.xiaoluying_d);
        } else {
            micphoto_Text.setBackgroundResource(R.drawable.luyin_icon);
            fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon);
            ivLuYin.setBackgroundResource(R.mipmap.xiaoluying_u);
        }
    }

    /**
     * 创建提示对话框，按对话框标题处理确定/取消
     */
    public void tipsDialog(Context context) {
        // Both buttons act according to whatever title the dialog holds when they are clicked.
        // With a title equal to neither constant, neither button dismisses the dialog.
        mTipsDialog = new ConfirmDialog(context, "", "确定", "取消");
        mTipsDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                String dialogTitle = mTipsDialog.getTitle();
                if (TIP_DIALOG_CONTENT_ONE.equals(dialogTitle)) {
                    mTipsDialog.dismiss();
                }
                if (TIP_DIALOG_CONTENT_TWO.equals(dialogTitle)) {
                    mTipsDialog.dismiss();
                    Intent intent = new Intent(LivePlayerActivity.this, DvrPhotosActivity.class);
                    LivePlayerActivity.this.startActivity(intent);
                }
            }

            @Override
            public void doCancel() {
                String dialogTitle = mTipsDialog.getTitle();
                if (TIP_DIALOG_CONTENT_ONE.equals(dialogTitle)) {
                    mTipsDialog.dismiss();
                }
                if (TIP_DIALOG_CONTENT_TWO.equals(dialogTitle)) {
                    mTipsDialog.dismiss();
                }
            }
        });
    }

    /**
     * Cancels any pending start and clears the field, so repeated calls do nothing and
     * startDelayLiveTimer can always create a fresh timer.
     */
    private void stopDelayLiveTimer() {
        if (delayLiveTimer != null) {
            delayLiveTimer.cancel();
            delayLiveTimer = null;
        }
    }

    /**
     * Only one start is ever pending, because the old timer is cancelled first. The Timer thread
     * only posts the message, so createPlayer still runs on the handler's thread. onResume and
     * ENTER_LIVE_STATUS pass 1000 ms; a player stop passes 3000 ms.
     */
    private void startDelayLiveTimer(int time) {
        mVideoView.setVisibility(View.VISIBLE);
        wait_live_play_anim.setVisibility(View.VISIBLE);
        stopDelayLiveTimer();
        delayLiveTimer = new Timer();
        delayLiveTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(HANDLER_MSG_DELAY_LIVE);
            }
        }, time);
    }

    /**
     * The bActivityRun check drops a start whose timer was already queued when onPause ran.
     */
    private void startLive() {
        if (bActivityRun) {
            Log.i(TAG, "startLive: " + playUrl);
            mVideoView.createPlayer(playUrl, 200, "tcp");
        }
    }

    /**
     * Besides releasing the player, this hides the video view and the spinner; startDelayLiveTimer
     * makes both visible again.
     */
    private void releasePlayer() {
        if (mVideoView != null) {
            mVideoView.releasePlayer();
            mVideoView.setVisibility(View.GONE);
            wait_live_play_anim.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("123123123",".onResume: D");
        // Set before the timer is armed, so that the posted start passes the check in startLive.
        bActivityRun = true;
        if (letvApplication.isAppNeetUpdata()) {
            txAppUpdataFlag.setVisibility(View.VISIBLE);
        } else {
            txAppUpdataFlag.setVisibility(View.GONE);
        }
        // A dropped Wi-Fi link finishes the activity without scheduling a start. The session check
        // comes after the timer is scheduled. If it finishes the activity, the pending start does
        // nothing once onPause has cleared bActivityRun, and onDestroy cancels it.
        if (letvApplication.isDisConnectWifi()) {
            finish();
        } else {
            startDelayLiveTimer(1000);
            if (!letvApplication.isSessionState()) {
                finish();
            } else {
                // Records this screen's name in the application as the current activity.
                letvApplication.setCurrentActivity("DvrStreamVideo");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("123123123",".onPause: D");
        // Cleared first, so that a start message already queued finds the activity stopped.
        bActivityRun = false;
        // Without a session nothing is stopped here; onDestroy does that cleanup instead.
        if (letvApplication.isSessionState()) {
            stopDelayLiveTimer();
            releasePlayer();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("123123123",".onStart: D");
        // Resets the flag that onStop reads. ScreenSwitchUtils is then stopped on stop unless the
        // flag is set again while the activity is visible.
        letvApplication.setSmallPhoto(false);
        instance.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("123123123",".onStop: D");
        if (!letvApplication.isSmallPhoto()) {
            instance.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause leaves these once the session is closed (断开, 1031, a resume without one), and
        // the preview timer always.
        stopDelayLiveTimer();
        // The small-photo timer is never cancelled in onPause, so it is cancelled here before its
        // message can reach a destroyed activity.
        stopSmallPhotoTimer();
        releasePlayer();
    }

    @Override
    public void onMsgEvent(int msg) {
        // Codes are handled by matching; unknown codes are ignored. Code 10 refreshes all three
        // microphone icons from the application's flag.
        switch (msg) {
            case 10:
                if (letvApplication.isMicphotoStatus()) {
                    micphoto_Text.setBackgroundResource(R.drawable.luyin_icon2);
                    fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon2);
                    ivLuYin.setBackgroundResource(R.mipmap.xiaoluying_d);
                } else {
                    micphoto_Text.setBackgroundResource(R.drawable.luyin_icon);
                    fullSreen_record_Text.setBackgroundResource(R.drawable.luyin_icon);
                    ivLuYin.setBackgroundResource(R.mipmap.xiaoluying_u);
                }
                break;
            // A new recording shows both recording indicators and restarts the flicker; the
            // animation listener keeps it looping while isRecordStatus holds.
            case IChannelListener.CMD_CHANNLE_DVR_RECORD:
                ivLu.setVisibility(View.VISIBLE);
                ivLuYin.setVisibility(View.VISIBLE);
                ivLu.startAnimation(animation);
                break;
            // In the live state both recording indicators are hidden; the flicker animation itself
            // is not cleared.
            case IChannelListener.CMD_CHANNLE_DVR_LIVE:
                Log.e("LivePlayerActivity", "CMD_CHANNLE_DVR_LIVE");
                ivLu.setVisibility(View.GONE);
                ivLuYin.setVisibility(View.GONE);
                break;
            case IChannelListener.CMD_CHANNLE_DVR_EVENT_START:
                eventRecord.setVisibility(View.VISIBLE);
                break;
            case IChannelListener.CMD_CHANNLE_DVR_EVENT_STOP:
                eventRecord.setVisibility(View.GONE);
                break;
            // Stopping the recording also hides the event-recording icon when it shows.
            case IChannelListener.CMD_CHANNLE_DVR_STOP_RECORD:
                ivLu.clearAnimation();
                if (eventRecord.getVisibility() == View.VISIBLE) {
                    eventRecord.setVisibility(View.GONE);
                }
                break;
            // The device entering live state reconnects the stream after 1000 ms through the same
            // path as onResume.
            case IChannelListener.CMD_CHANNLE_ENTER_LIVE_STATUS:
                startDelayLiveTimer(1000);
                break;
            // When the SD card is removed, all three recording indicators are hidden, since
            // nothing can be recorded.
            case IChannelListener.STREAM_CHANNEL_SD_REMOVED:
                Log.e("LivePlayerActivity", "STREAM_CHANNEL_SD_REMOVED");
                ivLu.setVisibility(View.GONE);
                ivLuYin.setVisibility(View.GONE);
                eventRecord.setVisibility(View.GONE);
                break;
            case IChannelListener.STREAM_CHANNEL_SD_INSERTED:
                ivLu.setVisibility(View.VISIBLE);
                ivLuYin.setVisibility(View.VISIBLE);
                ivLu.startAnimation(animation);
                break;
            // Power-off closes the screen; onPause and onDestroy then release the player.
            case IChannelListener.CMD_CHANNEL_EVENT_POWER_OFF:
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        System.gc();
        // Only portrait and landscape change the layout; any other orientation value leaves it as
        // it is.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait(true);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portrait(false);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean res;
        // In full screen Back does not leave: it starts the screen-switch timer with 7 and
        // consumes the event. In portrait the normal handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && (!isPortrait)) {
            instance.startScreenSwitchTimer(7);
            res = true;
        } else {
            res = super.onKeyUp(keyCode, event);
        }
        return res;
    }

    /**
     *竖屏界面处理 统一
     */
    private void portrait(boolean isPortrait) {
        Log.e("LivePlayer","portrait = " + isPortrait);
        // Stored for onKeyUp before the layout is changed.
        this.isPortrait = isPortrait;
        if (isPortrait) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LivePlayerActivity.this.getWindow().setAttributes(attr);
            // Portrait shows the title, bottom and xiabanbufeng bars and hides the full-screen
            // button strip; landscape does the reverse.
            layoutBottom.setVisibility(View.VISIBLE);
            layoutXiabanbufeng.setVisibility(View.VISIBLE);
            layoutTitle.setVisibility(View.VISIBLE);
            fullSreen.setVisibility(View.GONE);

        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            LivePlayerActivity.this.getWindow().setAttributes(lp);
            layoutBottom.setVisibility(View.GONE);
            layoutXiabanbufeng.setVisibility(View.GONE);
            layoutTitle.setVisibility(View.GONE);
            fullSreen.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Required by OnRoundListener; this activity takes no action before a rotation.
     */
    @Override
    public void onRoundPrepare() {

    }

    /**
     * A download hides the previous preview and cancels its timer. A finished download shows the
     * new photo in the preview and starts the 4000 ms timer that hides it.
     */
    private class OnGetTakePhotoListener implements LetvApplication.OnGetTakePhotosListener{

        @Override
        public void onDownloadStart() {
            // Starts the wait frames, hides any preview still shown and cancels its timer. Without
            // the cancel, a timer from the previous photo could hide the new preview early.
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
        public void onDownloadEnd(String filePath) {
            Log.i("onDownloadEnd","onDownloadEnd: " + filePath);

            waitPhoto.setVisibility(View.GONE);
            animationDrawable.stop();
            // BitmapFactory.decodeFile returns null for a file it cannot decode, and the ImageView
            // then shows no image.
            ivSmallPhoto.setImageBitmap(BitmapFactory.decodeFile(filePath));
            layoutSmallPhoto.setVisibility(View.VISIBLE);
            ivSmallPhoto.setVisibility(View.VISIBLE);
            System.gc();
            // The preview stays up for 4000 ms unless another download starts first; for example,
            // a download that ends at time t is hidden at t+4000 by the what 0 message.
            startSmallPhotoTimer();
        }

        @Override
        public void onDownloadError() {
            // Only the wait layout is hidden here; the preview and its timer are left untouched.
            waitPhoto.setVisibility(View.GONE);

        }

        /**
         * Ends the wait state when the camera reports the photo as done, whether or not a download
         * follows.
         */
        @Override
        public void onTakePhotoFinish() {
            waitPhoto.setVisibility(View.GONE);
            animationDrawable.stop();
            System.gc();
        }
    }

    /**
     * Clears the field even if it was already null, which reopens the photo buttons at once.
     */
    private void stopCanPhotographTimer(){
        if(canPhotographTimer != null){
            canPhotographTimer.cancel();
        }
        canPhotographTimer = null;
    }

    /**
     * Blocks both photo buttons for 2000 ms. The task clears the field from the Timer thread, and
     * the click handlers read it on the UI thread.
     */
    private void startCanPhotographTimer(){
        stopCanPhotographTimer();
        canPhotographTimer = new Timer();
        canPhotographTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                canPhotographTimer = null;
            }
        }, 2000);
    }

    /**
     * Replaces any running timer, so only the newest preview's 4000 ms countdown can post. The
     * message has what 0 and arg1 0, which is the case that mHandler hides the preview on.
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

    /**
     * Cancels the pending hide and clears the field; it does nothing when no timer is set.
     */
    public void stopSmallPhotoTimer() {
        if (smallPhotoTimer != null) {
            smallPhotoTimer.cancel();
            smallPhotoTimer = null;
        }
    }
}
