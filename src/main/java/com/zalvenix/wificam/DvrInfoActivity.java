/*
 * Shows the camera's device information in a set of text views, read once at creation from the
 * JSON string kept by LetvApplication. The back button closes the screen, and so does a dropped
 * camera connection, which is checked in onResume.
 */
package com.zalvenix.wificam;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * DVR信息
 */
public class DvrInfoActivity extends AppCompatActivity {

    private LinearLayout btnBack;
    /**
     * Holds the object parsed by the last updateDvrInfo call.
     */
    private JSONObject dvrInfo_JSONObject;
    private LetvApplication letvApplication;
    //DVR信息显示
    private TextView dvr_wifi_mac;
    private TextView dvr_name;
    private TextView dvr_model;
    private TextView dvr_fw_ver;
    private TextView dvr_updater_ver;
    private TextView dvr_hw_ver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvr_info);

        letvApplication = (LetvApplication) getApplication();

        //DVR信息
        dvr_name = (TextView) findViewById(R.id.dvr_name);
        dvr_model = (TextView) findViewById(R.id.dvr_model);
        dvr_fw_ver = (TextView) findViewById(R.id.dvr_fw_ver);
        dvr_updater_ver = (TextView) findViewById(R.id.dvr_updater_ver);
        dvr_hw_ver = (TextView) findViewById(R.id.dvr_hw_ver);
        // Needs the text views found above; the info is read only here and is not refreshed in
        // onResume.
        updateDvrInfo(letvApplication.getmDvrInfo());
        //返回
        btnBack = (LinearLayout)findViewById(R.id.btn_dvr_info_back);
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
        // If the camera connection was dropped while the screen was away, it closes as soon as it
        // returns to the front.
        if (letvApplication.isDisConnectWifi()){
            finish();
        }
    }

    /**
     * Each field present in the info is shown; an absent key leaves its view as it is. Info that is
     * not a JSON object (none yet) throws, and the catch leaves every view as it is.
     */
    public void updateDvrInfo(String info) {
        try {
            dvrInfo_JSONObject = new JSONObject(info);

            // The "brand" value is the one shown in the dvr_name view; the other shown keys go to
            // the view of the same name.
            if(dvrInfo_JSONObject.has("brand")){
                String brand = dvrInfo_JSONObject.getString("brand");
                dvr_name.setText(brand);
            }

            if(dvrInfo_JSONObject.has("model")){
                String model = dvrInfo_JSONObject.getString("model");
                dvr_model.setText(model);
            }

            if(dvrInfo_JSONObject.has("fw_ver")){
                String fw_ver = dvrInfo_JSONObject.getString("fw_ver");
                dvr_fw_ver.setText(fw_ver);
            }


            if(dvrInfo_JSONObject.has("hw_ver")){
                String hw_ver = dvrInfo_JSONObject.getString("hw_ver");
                dvr_hw_ver.setText(hw_ver);
            }

            if(dvrInfo_JSONObject.has("updater_ver")){
                String updater_ver = dvrInfo_JSONObject.getString("updater_ver");
                dvr_updater_ver.setText(updater_ver);
            }

            if(dvrInfo_JSONObject.has("WiFi-MAC")){
                dvrInfo_JSONObject.getString("WiFi-MAC");
            }

            if(dvrInfo_JSONObject.has("BT-MAC")){
                dvrInfo_JSONObject.getString("BT-MAC");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
