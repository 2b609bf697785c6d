/*
 * Lets the user format the recorder's storage card and waits for the device to confirm. onCreate
 * registers this activity with the application as the format listener, builds the confirmation
 * dialog, and wires the format label and back button. Confirming sends the format command, shows a
 * waiting overlay and starts its animation. The finished event comes back through onMsgEvent,
 * which reports success and hides the overlay.
 */
package com.zalvenix.wificam;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisavio.remotecamera.IChannelListener;
import com.zalvenix.wificam.widget.ConfirmDialog;
import com.zalvenix.wificam.widget.CustomToast;

/**
 * 格式化SD卡界面
 *
 */

public class FormatSDCardActivity extends AppCompatActivity implements
        LetvApplication.OnMsgEventListener {

    private LetvApplication letvApplication;
    private LinearLayout format_trcard_back;
    private LinearLayout waitFormatSD;
    private TextView wait_format_SD_Text;
    private TextView format_tfcard_text;
    private ConfirmDialog mTipsDialog;
    private AnimationDrawable animationDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_format_sdcard);

        letvApplication = (LetvApplication) getApplication();
        // From here on, device events for this screen reach onMsgEvent; nothing in this class
        // unregisters it.
        letvApplication.setOnMsgEventListenerFormatSDCard(this);

        format_trcard_back = (LinearLayout) findViewById(R.id.format_tfcard_back);
        waitFormatSD = (LinearLayout) findViewById(R.id.wait_formatSD);
        wait_format_SD_Text = (TextView) findViewById(R.id.tv_wait_format_sd);

        // This must run before the click listener below is used, because that listener shows
        // mTipsDialog, which only tipsDialog assigns.
        this.tipsDialog(this);
        format_tfcard_text = (TextView) findViewById(R.id.format_tfcard_text);
        format_tfcard_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens only when the application reports a card; otherwise a
                // one-second toast appears and nothing is sent.
                if (letvApplication.isSDCardInsert()) {
                    mTipsDialog.show();
                } else {
                    CustomToast.showToast(getApplicationContext(), "TF卡不存在",
                            1000);
                }
            }
        });

        format_trcard_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the yes/no dialog once and keeps it in mTipsDialog. Confirm starts formatting; cancel
     * only dismisses it.
     */
    public void tipsDialog(Context context) {
        mTipsDialog = new ConfirmDialog(context, "是否要格式化录像仪存储卡？", "确定",
                "取消");
        mTipsDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

            @Override
            public void doConfirm() {

                // The overlay appears right after the command is sent, without waiting for a
                // reply. Completion arrives later as CMD_CHANNEL_EVENT_FORMAT_SD.
                letvApplication.formatSD("C:");

                waitFormatSD.setVisibility(View.VISIBLE);
                // The cast requires the text view's background in the layout to be an animation
                // drawable; any other drawable throws ClassCastException here.
                animationDrawable = (AnimationDrawable) wait_format_SD_Text
                        .getBackground();
                animationDrawable.start();
                mTipsDialog.dismiss();
            }

            @Override
            public void doCancel() {
                mTipsDialog.dismiss();
            }
        });
    }

    @Override
    public void onMsgEvent(int msg) {
        // Only the format-finished event is handled; any other code falls through and is ignored.
        switch (msg) {

            // format finished
            case IChannelListener.CMD_CHANNEL_EVENT_FORMAT_SD:
                CustomToast.showToast(getApplicationContext(), "格式化TF卡成功", 1000);
                // Stops the animation started in doConfirm before hiding the overlay that holds
                // it; a screen recreated while formatting never started one.
                if (animationDrawable != null)
                    animationDrawable.stop();
                waitFormatSD.setVisibility(View.GONE);
                break;
        }
    }
}
