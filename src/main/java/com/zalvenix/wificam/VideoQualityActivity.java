/*
 * Lets the user choose a low or a high recording resolution and highlights whichever one the
 * application currently holds. Each button click saves the current resolution with
 * setSaveBeforeSetStatus, records the new value with setSettingStatus and setVideo_resolution, and
 * redraws. The activity registers with LetvApplication for redraw callbacks. On each resume it
 * closes itself if isDisConnectWifi reports true.
 */
package com.zalvenix.wificam;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class VideoQualityActivity extends AppCompatActivity implements LetvApplication.OnNotifyRecyListener{
    private ImageView btnMiddle;
    private ImageView btnLower;
    private ImageView btnHeight;

    private static final int VIDEO_QUALITY_MIDDLE = 0;
    private static final int VIDEO_QUALITY_LOWER = 1;
    private static final int VIDEO_QUALITY_HEIGHT = 2;

    /**
     * Index of the highlighted option, derived from the application's resolution in initViewData;
     * it starts at 0, which is VIDEO_QUALITY_MIDDLE.
     */
    private int swithSelected;

    private LinearLayout btnBack;

    private LetvApplication letvApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_quality);
        letvApplication = (LetvApplication) getApplication();
        letvApplication.setOnNotifyRecyListenerVideoQuality(this);

        btnLower = (ImageView)findViewById(R.id.btn_video_quality_lower);
        btnHeight = (ImageView)findViewById(R.id.btn_video_quality_heigh);

        btnLower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old resolution must be read and saved before setVideo_resolution overwrites
                // it two lines below; reversing the order would save the new value instead.
                letvApplication.setSaveBeforeSetStatus(letvApplication.getVideo_resolution());
                letvApplication.setSettingStatus(LetvApplication.VIDEO_RESOLUTION_LOW);
                letvApplication.setVideo_resolution(LetvApplication.VIDEO_RESOLUTION_LOW);
                initViewData();
            }
        });

        btnHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                letvApplication.setSaveBeforeSetStatus(letvApplication.getVideo_resolution());
                letvApplication.setSettingStatus(LetvApplication.VIDEO_RESOLUTION_HIGH);
                letvApplication.setVideo_resolution(LetvApplication.VIDEO_RESOLUTION_HIGH);
                initViewData();
            }
        });

        btnBack = (LinearLayout) findViewById(R.id.btn_video_quality_back);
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
        // Checked on every resume, so returning to this screen after the connection has dropped
        // closes it without drawing.
        if (letvApplication.isDisConnectWifi()) {
            finish();
        } else {
            initViewData();
        }
    }

    private void initViewData(){
        // This switch has no default: a resolution that matches none of the three cases leaves
        // swithSelected at its previous value, so the last drawn choice stays highlighted.
        switch (letvApplication.getVideo_resolution()){
            case LetvApplication.VIDEO_RESOLUTION_HIGH:
                swithSelected = VIDEO_QUALITY_HEIGHT;
                break;
            case LetvApplication.VIDEO_RESOLUTION_MIDDLE:
                swithSelected = VIDEO_QUALITY_MIDDLE;
                break;
            case LetvApplication.VIDEO_RESOLUTION_LOW:
                swithSelected = VIDEO_QUALITY_LOWER;
                break;
        }

        switch (swithSelected){
            // VIDEO_QUALITY_MIDDLE, which is also the initial value, has no button of its own, so
            // neither button is drawn selected.
            case VIDEO_QUALITY_MIDDLE:
                btnLower.setBackgroundResource(R.mipmap.xuanzhang_u);
                btnHeight.setBackgroundResource(R.mipmap.xuanzhang_u);
                break;
            case VIDEO_QUALITY_LOWER:
                btnLower.setBackgroundResource(R.mipmap.xuanzhang_d);
                btnHeight.setBackgroundResource(R.mipmap.xuanzhang_u);
                break;
            case VIDEO_QUALITY_HEIGHT:
                btnHeight.setBackgroundResource(R.mipmap.xuanzhang_d);
                btnLower.setBackgroundResource(R.mipmap.xuanzhang_u);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNotifyRecy() {
        // Redraws from the application's current resolution whenever the application invokes this
        // registered callback.
        initViewData();
    }
}
