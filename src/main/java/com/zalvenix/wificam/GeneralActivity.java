/*
 * Shows a general settings menu of rows that close the screen or open other screens. onCreate
 * looks up the views and then makes this activity the click listener for seven rows. onClick
 * routes by view id. onResume refreshes state each time the screen returns: the DVR row is enabled
 * and recolored from the application's session state. The two update badges are shown or hidden
 * together from the application's update flag.
 */
package com.zalvenix.wificam;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GeneralActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout btnBack;
    private LinearLayout btnHelp;
    private LinearLayout btnUserAgreement;
    private LinearLayout btnDisclaimer;
    private LinearLayout btnAppInfo;
    private TextView txAppUpdataFlag;

    private LinearLayout btnDVR;
    private LinearLayout btnLocalPhoto;
    private TextView txBottonUpdataFlag;

    private ImageView dvr_Image;
    private TextView dvr_Text;

    private LetvApplication letvApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);

        letvApplication = (LetvApplication) getApplication();

        // The order matters: setListener dereferences the fields findById fills, so swapping these
        // calls would throw NullPointerException.
        findById();
        setListener();
    }

    private void findById() {
        btnBack = (LinearLayout) findViewById(R.id.btn_general_setting_back);
        btnHelp = (LinearLayout) findViewById(R.id.btn_general_help);
        btnUserAgreement = (LinearLayout) findViewById(R.id.btn_user_agreement);
        btnDisclaimer = (LinearLayout) findViewById(R.id.btn_disclaimer);
        btnAppInfo = (LinearLayout) findViewById(R.id.btn_app_info);
        txAppUpdataFlag = (TextView) findViewById(R.id.tx_app_neet_updata);
        btnDVR = (LinearLayout) findViewById(R.id.btn_general_dvr);
        btnLocalPhoto = (LinearLayout) findViewById(R.id.btn_general_local_photos);
        txBottonUpdataFlag = (TextView) findViewById(R.id.tx_general_updata_flag);
        dvr_Image = (ImageView) findViewById(R.id.iv_general_dvr);
        dvr_Text = (TextView) findViewById(R.id.tx_general_dvr);
    }

    private void setListener() {
        btnBack.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        btnUserAgreement.setOnClickListener(this);
        btnDisclaimer.setOnClickListener(this);
        btnAppInfo.setOnClickListener(this);
        btnDVR.setOnClickListener(this);
        btnLocalPhoto.setOnClickListener(this);


    }

    /**
     * 初始化按键状态
     */
    public void initButtonStatus() {

        // With no active session, the DVR row is disabled so taps do not reach onClick. Its icon
        // and text colors switch to the unavailable look. With a session, both are restored.
        if (letvApplication.isSessionState()) {
            this.btnDVR.setEnabled(true);
            this.dvr_Image.setBackgroundResource(R.drawable.my_general_dvr);
            // The color resource is a state list, so the text color can follow the row's state
            // rather than staying fixed.
            ColorStateList csl = getBaseContext().getResources().getColorStateList(
                    R.color.tx_dvr_or_localphotos);
            if(csl!=null)
                this.dvr_Text.setTextColor(csl);
        } else {
            this.btnDVR.setEnabled(false);
            this.dvr_Image.setBackgroundResource(R.mipmap.luxiang_o);
            ColorStateList csl = getBaseContext().getResources().getColorStateList(
                    R.color.useless_dvr_text);
            if (csl!=null)
                this.dvr_Text.setTextColor(csl);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One intent is built per click and used by whichever branch matches. The back and default
        // branches leave it unused.
        Intent intent = new Intent();
        // With FLAG_ACTIVITY_CLEAR_TOP, if the target screen is already in the task, the screens
        // above it are closed instead of another copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switch (id) {
            case R.id.btn_general_setting_back:
                finish();
                break;
            case R.id.btn_general_help:
                intent.setClass(this, HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_user_agreement:
                intent.setClass(this, UserAgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_disclaimer:
                intent.setClass(this, DisclaimerActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_app_info:
                intent.setClass(this, AppInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_general_dvr:
                intent.setClass(this, LivePlayerActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_general_local_photos:
                intent.setClass(this, LocalPhotosActivity.class);
                startActivity(intent);
                break;
            // Ids not listed here, including rows without a listener, do nothing.
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this on resume rather than once in onCreate lets session changes made while
        // another screen was on top appear on return.
        initButtonStatus();
        // Both badges follow the same flag, so they are always visible or hidden together.
        if (letvApplication.isAppNeetUpdata()) {
            txAppUpdataFlag.setVisibility(View.VISIBLE);
            txBottonUpdataFlag.setVisibility(View.VISIBLE);
        } else {
            txAppUpdataFlag.setVisibility(View.GONE);
            txBottonUpdataFlag.setVisibility(View.GONE);
        }


    }
}
