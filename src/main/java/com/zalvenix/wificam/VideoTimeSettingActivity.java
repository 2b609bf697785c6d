/*
 * Lets the user choose a recorded clip length of one, three or five minutes and highlights the one
 * the application currently holds. Each of the three buttons saves the current duration with
 * setSaveBeforeSetStatus, records the new value through setSettingStatus and setClip_duration, and
 * then calls initViewData. initViewData maps the application's value to a local index and gives
 * exactly one button the selected drawable. The activity registers with LetvApplication for redraw
 * callbacks and, on resume, closes itself if isDisConnectWifi reports true.
 */
package com.zalvenix.wificam;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

public class VideoTimeSettingActivity extends AppCompatActivity implements LetvApplication.OnNotifyRecyListener{
    private RadioGroup radioGroup;
    private ImageView btnTimeOne;
    private ImageView btnTimeThree;
    private ImageView btnTimeFive;

    private static final int VIDEO_TIME_ONE = 0;
    private static final int VIDEO_TIME_THREE = 1;
    private static final int VIDEO_TIME_FIVE = 2;

    /**
     * Starts at VIDEO_TIME_THREE, so if the first call to initViewData finds an unrecognised
     * duration, the three-minute button is drawn as selected.
     */
    private int swithSelected = VIDEO_TIME_THREE;
    private LinearLayout btnBack;

    private LetvApplication letvApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_setting);

        letvApplication = (LetvApplication) getApplication();
        letvApplication.setOnNotifyRecyListenerVideoTime(this);

        btnTimeOne = (ImageView)findViewById(R.id.btn_video_time_setting_1);
        btnTimeThree = (ImageView)findViewById(R.id.btn_video_time_setting_3);
        btnTimeFive = (ImageView)findViewById(R.id.btn_video_time_setting_5);

        btnTimeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the current duration before setClip_duration replaces it; in the other
                // order the saved value would be the new one.
                letvApplication.setSaveBeforeSetStatus(letvApplication.getClip_duration());
                letvApplication.setSettingStatus(LetvApplication.CLIP_DURATION_ONE_MIN);
                letvApplication.setClip_duration(LetvApplication.CLIP_DURATION_ONE_MIN);
                initViewData();
            }
        });

        btnTimeThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                letvApplication.setSaveBeforeSetStatus(letvApplication.getClip_duration());
                letvApplication.setSettingStatus(LetvApplication.CLIP_DURATION_THREE_MIN);
                letvApplication.setClip_duration(LetvApplication.CLIP_DURATION_THREE_MIN);
                initViewData();
            }
        });

        btnTimeFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                letvApplication.setSaveBeforeSetStatus(letvApplication.getClip_duration());
                letvApplication.setSettingStatus(LetvApplication.CLIP_DURATION_FIVE_MIN);
                letvApplication.setClip_duration(LetvApplication.CLIP_DURATION_FIVE_MIN);
                initViewData();
            }
        });

        btnBack = (LinearLayout) findViewById(R.id.btn_video_time_setting_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the screen closes instead of drawing when the connection is
        // reported as lost.
        if (letvApplication.isDisConnectWifi()) {
            finish();
        } else {
            initViewData();
        }
    }

    private void  initViewData(){
        // A duration that matches none of the cases falls to the default case and keeps the
        // previous swithSelected. Example: the application holds an unlisted value after the
        // five-minute button was drawn, so the five-minute button stays highlighted.
        switch (letvApplication.getClip_duration()){
            case LetvApplication.CLIP_DURATION_ONE_MIN:
                swithSelected = VIDEO_TIME_ONE;
                break;
            case LetvApplication.CLIP_DURATION_THREE_MIN:
                swithSelected = VIDEO_TIME_THREE;
                break;
            case LetvApplication.CLIP_DURATION_FIVE_MIN:
                swithSelected = VIDEO_TIME_FIVE;
                break;
            default:
                break;
        }

        // Every case sets all three backgrounds, so exactly one button shows the selected
        // drawable, whatever was drawn before.
        switch (swithSelected){
            case VIDEO_TIME_ONE:
                btnTimeOne.setBackgroundResource(R.mipmap.xuanzhang_d);
                btnTimeThree.setBackgroundResource(R.mipmap.xuanzhang_u);
                btnTimeFive.setBackgroundResource(R.mipmap.xuanzhang_u);
                break;
            case VIDEO_TIME_THREE:
                btnTimeOne.setBackgroundResource(R.mipmap.xuanzhang_u);
                btnTimeThree.setBackgroundResource(R.mipmap.xuanzhang_d);
                btnTimeFive.setBackgroundResource(R.mipmap.xuanzhang_u);
                break;
            case VIDEO_TIME_FIVE:
                btnTimeOne.setBackgroundResource(R.mipmap.xuanzhang_u);
                btnTimeThree.setBackgroundResource(R.mipmap.xuanzhang_u);
                btnTimeFive.setBackgroundResource(R.mipmap.xuanzhang_d);
                break;
            default:
                break;
        }
    }
    @Override
    public void onNotifyRecy() {
        // Redraws from the application's current clip duration whenever the application invokes
        // this registered callback.
        initViewData();
    }
}
