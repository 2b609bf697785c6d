/*
 * Shows a screen whose one action restores the camera's factory defaults after a confirmation
 * dialog. Confirming builds a command from "default_setting" and "on" through
 * LetvApplication.MontageSetMsg and sends it with setSetting. The activity also registers with the
 * application for device messages. When the device reports a reboot, it disconnects Wi-Fi, clears
 * the agree-to-connect flag and starts the application's timer.
 */
package com.zalvenix.wificam;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisavio.remotecamera.IChannelListener;
import com.zalvenix.wificam.widget.ConfirmDialog;
import com.zalvenix.wificam.widget.CustomToast;

public class RestoreFactoryActivity extends AppCompatActivity implements LetvApplication.OnMsgEventListener{

    private LinearLayout restore_factory_back;
    private TextView restore_factory_text;
    private LetvApplication letvApplication;
    private ConfirmDialog mTipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_factory);
        letvApplication = (LetvApplication) getApplication();
        letvApplication.setOnMsgEventListenerRestoreFcatory(this);
        restore_factory_back = (LinearLayout) findViewById(R.id.restore_factory_back);
        restore_factory_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The dialog is built before the text's listener is set, so mTipsDialog exists by the
        // first tap.
        tipsDialog(this);

        restore_factory_text = (TextView) findViewById(R.id.restore_factory_text);
        restore_factory_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTipsDialog.show();
            }
        });
    }


    public void tipsDialog(Context context) {

        mTipsDialog = new ConfirmDialog(context, "是否要恢复出厂设置？", "确定", "取消");

        mTipsDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

            @Override

            public void doConfirm() {
                // The toast is shown before the command is built and sent.
                CustomToast.showToast(RestoreFactoryActivity.this, "正在恢复出厂设置", 2000);
                String cmd = LetvApplication.MontageSetMsg("default_setting", "on");
                letvApplication.setSetting(cmd);
                mTipsDialog.dismiss();

            }



            @Override

            public void doCancel() {
                mTipsDialog.dismiss();

            }

        });
    }

    @Override
    public void onMsgEvent(int msgId) {
        switch (msgId){
            // Only the reboot message is handled; every other message id is ignored.
            case IChannelListener.CMD_CHANNLE_DVR_REBOOT:
                letvApplication.disConnectWifi();
                letvApplication.setAgreeConWifi(false);
                letvApplication.startAgreeConWifiTimer();
                break;
            default:
                break;
        }
    }
}
