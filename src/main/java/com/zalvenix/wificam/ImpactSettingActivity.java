/*
 * Picks the collision sensitivity from three image options: off, low and high. Each option's click
 * stores the application's current sensitivity as the pre-change value, then writes the new code
 * as both the setting status and the current sensitivity, and redraws. initViewData translates the
 * application's code into a local option and highlights only that image. Redraws also happen on
 * each resume, unless the application reports Wi-Fi disconnected, which closes the screen. They
 * also happen whenever the application calls onNotifyRecy, registered in onCreate.
 */
package com.zalvenix.wificam;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

/**
 * Summary :碰撞灵敏度设置
 */
public class ImpactSettingActivity extends AppCompatActivity implements LetvApplication.OnNotifyRecyListener {

    /**
     * These local option codes are separate from the application's sensitivity codes; initViewData
     * maps one to the other.
     */
    private static final int IMPACT_LOWER = 1;// 碰撞
    private static final int IMPACT_HEIGHT = 2;// 重碰撞
    private static final int IMPACT_CLOSE = 0;// 关闭碰撞

    private LetvApplication letvApplication;

    private LinearLayout btnBack;
    private RadioGroup radioGroup;

    private ImageView btnLower;
    private ImageView btnHeight;
    private ImageView btnClose;

    /**
     * Starts at off. Because unmatched sensitivity codes leave it unchanged, the first draw shows
     * off unless the code is one of the three known ones.
     */
    private int swithSelected = IMPACT_CLOSE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impact_setting);

        letvApplication = (LetvApplication) getApplication();

        // After this call, the application can trigger a redraw through onNotifyRecy.
        letvApplication.setOnNotifyRecyListenerImpact(this);

        btnLower = (ImageView) findViewById(R.id.btn_impact_lower);
        btnHeight = (ImageView) findViewById(R.id.btn_impact_height);
        btnClose=(ImageView)findViewById(R.id.btn_impact_close);
        btnHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old value must be read before setEvent_sensitivity overwrites it. Example:
                // current LOW, tap high: saved becomes LOW, status and sensitivity become HIGH,
                // and the high image is highlighted.
                letvApplication.setSaveBeforeSetStatus(letvApplication.getEvent_sensitivity());
                letvApplication
                        .setSettingStatus(LetvApplication.EVENT_SENSITIVITY_HIGH);
                letvApplication.setEvent_sensitivity(LetvApplication.EVENT_SENSITIVITY_HIGH);
                // The highlight moves immediately from the value just stored, without waiting for
                // any reply.
                initViewData();
            }
        });
        btnLower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                letvApplication.setSaveBeforeSetStatus(letvApplication.getEvent_sensitivity());
                letvApplication
                        .setSettingStatus(LetvApplication.EVENT_SENSITIVITY_LOW);
                letvApplication.setEvent_sensitivity(LetvApplication.EVENT_SENSITIVITY_LOW);
                initViewData();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                letvApplication.setSaveBeforeSetStatus(letvApplication.getEvent_sensitivity());
                letvApplication
                        .setSettingStatus(LetvApplication.EVENT_SENSITIVITY_OFF);
                letvApplication.setEvent_sensitivity(LetvApplication.EVENT_SENSITIVITY_OFF);
                initViewData();
            }
        });

        btnBack = (LinearLayout) findViewById(R.id.btn_impact_back);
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

        // If the connection is gone, the screen closes instead of showing a stale choice.
        if (letvApplication.isDisConnectWifi()) {
            finish();
        } else {
            initViewData();
        }
    }

    private void initViewData() {
        // map the device's sensitivity code to the selected option
        switch (letvApplication.getEvent_sensitivity()) {
            // A code matching none of these cases leaves swithSelected at its previous value, so
            // the last highlight stays.
            case LetvApplication.EVENT_SENSITIVITY_LOW:
                swithSelected = IMPACT_LOWER;
                break;
            case LetvApplication.EVENT_SENSITIVITY_OFF:
                swithSelected = IMPACT_CLOSE;
                break;
            case LetvApplication.EVENT_SENSITIVITY_HIGH:
                swithSelected = IMPACT_HEIGHT;
                break;
        }

        // Exactly one image gets the selected drawable and the other two get the unselected one,
        // so the highlight never shows two options at once.
        switch (swithSelected) {
            case IMPACT_CLOSE:
                btnClose.setBackgroundResource(R.mipmap.xuanzhang_d);
                btnLower.setBackgroundResource(R.mipmap.xuanzhang_u);
                btnHeight.setBackgroundResource(R.mipmap.xuanzhang_u);
                break;
            case IMPACT_LOWER:
                btnClose.setBackgroundResource(R.mipmap.xuanzhang_u);
                btnLower.setBackgroundResource(R.mipmap.xuanzhang_d);
                btnHeight.setBackgroundResource(R.mipmap.xuanzhang_u);
                break;
            case IMPACT_HEIGHT:
                btnClose.setBackgroundResource(R.mipmap.xuanzhang_u);
                btnLower.setBackgroundResource(R.mipmap.xuanzhang_u);
                btnHeight.setBackgroundResource(R.mipmap.xuanzhang_d);
                break;
        }
    }

    @Override
    public void onNotifyRecy() {
        initViewData();
    }
}
