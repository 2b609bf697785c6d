/*
 * Shows the camera memory card's total, used and free space. onCreate registers this activity for
 * message events, clears any stored space values and, if a card is inserted, asks for the total
 * and free space. The replies come back through onMsgEvent, which fills the three text views once
 * both values are stored in the application.
 */
package com.zalvenix.wificam;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisavio.remotecamera.IChannelListener;
import com.zalvenix.wificam.widget.CustomToast;

import java.text.DecimalFormat;

public class LocalSdcardInfoActivity extends AppCompatActivity implements
		LetvApplication.OnMsgEventListener {

	private TextView dvr_total_space, dvr_used_space, dvr_free_space;
	private LinearLayout btnBack; //返回按钮

	private LetvApplication letvApplication;

	private final String TAG = "LocalSdcardInfoActivity";

	// 该TF卡的总容量，可用空间
	private String totalSpace_S,freeSpace_S;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_sdcard_info);

		letvApplication = (LetvApplication) getApplication();
		// The listener is registered and the old values cleared before the two requests go out, so
		// values from an earlier visit never count toward the two expected.
		letvApplication.setOnMsgEventListenerDvrSpaceInfo(this);
		letvApplication.clearDvrSpaces();

		if (letvApplication.isSDCardInsert()) { // TF卡存在，获取TF卡信息
			letvApplication.getTotalDiskSpace();
			letvApplication.getTotalFreeSpace();
		} else {
			// With no card, no request is sent and the text views keep their layout text.
			CustomToast.showToast(getApplicationContext(), "TF卡不存在", 1000);
		}

		dvr_total_space = (TextView) findViewById(R.id.dvr_total_space);
		dvr_used_space = (TextView) findViewById(R.id.dvr_used_space);
		dvr_free_space = (TextView) findViewById(R.id.dvr_free_space);
		btnBack = (LinearLayout) findViewById(R.id.btn_local_sdcard_info_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LocalSdcardInfoActivity.this.finish();
			}
		});

	}

	private void initDvrSpaceInfo() { // 初始化dvr存储容量详细信息

		DecimalFormat df = new DecimalFormat("0.00");

		// Both strings must hold decimal integers, because Long.parseLong throws on anything else.
		long totalSpaceInt = Long.parseLong(totalSpace_S);
		long freeSpaceInt = Long.parseLong(freeSpace_S);
		long usedSpaceInt = totalSpaceInt - freeSpaceInt;

		// Dividing by 1024 twice and labelling the result GB treats the values as kilobytes.
		// Example: a total of 31116288 and a free value of 10485760 give a used value of 20630528,
		// shown as 29.67GB, 10.00GB and 19.67GB.
		float totalSpaceFloat = (float) (totalSpaceInt / 1024.0 / 1024.0);
		float freeSpaceFloat = (float) (freeSpaceInt / 1024.0 / 1024.0);
		float usedSpaceFloat = (float) (usedSpaceInt / 1024.0 / 1024.0);
		String totalSpace = df.format(totalSpaceFloat) + "GB";
		String freeSpace = df.format(freeSpaceFloat) + "GB";
		String usedSpace = df.format(usedSpaceFloat) + "GB";
		dvr_total_space.setText(totalSpace);
		dvr_free_space.setText(freeSpace);
		dvr_used_space.setText(usedSpace);
	}

	@Override
	public void onMsgEvent(int msg) {

		switch (msg) {
		// 有关DVR存储空间信息
		case IChannelListener.CMD_CHANNEL_EVENT_GET_SPACE:
			// This runs on every space event, but the views are filled only once the application
			// holds exactly two values, with index 0 as total and index 1 as free.
			if (letvApplication.getDvrSpaces().size() == 2) {
				totalSpace_S = letvApplication.getDvrSpaces().get(0);
				freeSpace_S = letvApplication.getDvrSpaces().get(1);

				initDvrSpaceInfo();
			}

			break;
		}
	}

}
