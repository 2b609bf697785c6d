/*
 * Builds the parameter string for the native tmpcUrlStart: the caller's parameters, then a fixed
 * block of application and server settings, then device brand, OS version, current time, OS
 * description and model. The other native declarations control and query the same native
 * component; Java passes values through and does not process their results.
 */
package com.dalretra.android.player;

import android.annotation.SuppressLint;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TmpcGetPlayUrl {

	/**
	 * The caller's string is joined to the fixed block with no separator, so a non-empty srcparam
	 * should end in "&". The result always ends in "&" after the phone model.
	 */
	public boolean J_tmpcUrlStart(String srcparam, String _url) {
		String trgParam = srcparam;
		String srcparam_ori = "appid=YOUR_APP_ID&channelid=0&drcode=123456789012345&version=1.0"
				+ "&UserType=uid"
				+ "&SessionId=0"
				+ "&Server_ip=203.0.113.10"
				+ "&Server_port=8282"
				+ "&Server_dir=/qrc/getVideoByContent.action"
				+ "&cdr_server_ip=203.0.113.10"
				+ "&cdr_server_port=2080"
				+ "&cdr_server_dir=/spi/addcdr.do&OSName=android";

		srcparam_ori = srcparam_ori + this.getbrand() + this.getosversion()
				+ this.geteventdate() + this.getopsystem()  + this.getphonemodel();

		trgParam = trgParam + srcparam_ori + "&";

		return tmpcUrlStart(trgParam, _url);
	}

	public String getphonemodel() {
		return "&phonemodel=" + Build.MODEL;
	}

	public String getopsystem() {
		return "&opsystem=android " + Build.VERSION.RELEASE;
	}

	@SuppressLint("SimpleDateFormat")
	public String geteventdate() {
		// Formats the current time in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String time = formatter.format(curDate);
		return "&EventDate=" + time;
	}

	public String getosversion() {
		return "&OSVersion=" + Build.VERSION.RELEASE;
	}

	public String getbrand() {
		return "&Brand=" + Build.BRAND;
	}

	/**
	 * The bodies of these methods are native, so the library that implements them must be loaded
	 * before any of them is called.
	 */
	public native boolean tmpcUrlStart(String srcparam, String _url);

	public native void tmpcUrlStop();

	public native String tmpcGetUrl();

	public native int tmpcUrlGetState();

	public native void tmpcUrlExit();

	public native void tmpcNotifyPlayinfo();
}
