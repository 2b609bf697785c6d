/*
 * Shows an update panel with three progress rows: an app package download, a firmware download and
 * a firmware upload. Each row has version labels, a percent text, a progress bar and a pair of
 * size texts. Every value lives both in a field and in its view. The constructor fills all views
 * from the field defaults, and each setter stores, formats and pushes its value to the view at
 * once, so setters work before or after show(). The two buttons and the Back key report only
 * through ClickListenerInterface, which the caller supplies with setClicklistener.
 */
package com.zalvenix.wificam.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvenix.wificam.R;

import java.text.DecimalFormat;

public class AllDownloadDialog extends Dialog {

    /**
     * Views for one row: the two version labels, the percent text and the bar; the size labels are
     * declared below.
     */
    private TextView tvApkNew, tvApkNow , tvApkDnPercent;
    private ProgressBar apkDownloadProgressbar;
    private TextView tvFwNew, tvFwNow, tvFwDnPercent;
    private ProgressBar fwDownloadProgressbar;
    private TextView tvFwPhone, tvFwDvr, tvFwUpPercent;
    private ProgressBar fwUploadProgressbar;

    private TextView tvDnApk, tvDnTotleApk;
    private TextView tvDnFw, tvDnTotleFw;
    private TextView tvUlFw, tvUlTotleFw;

    private TextView btnUpdata;
    private TextView btnCancel;
    /**
     * Empty strings mean not yet known; the version formatters render them as a placeholder
     * instead of a blank version.
     */
    private String apkVersionNew = "" ,apkVersionNow = ""
            ,fwVersionNew = "", fwVersionNow = ""
            ,fwVersionPhone="" ,fwVersionDvr = "";
    private String dnApk = "" ,dnTotleApk ="", dnFw = "", dnTotleFw = "",
            ulFw = "" ,ulTotleFw = "";
    private Context context;
    /**
     * Percent values, shown as "N %" and passed to the bars without any range check.
     */
    private int apkDownloadProgress = 0,fwDownloadProgress = 0, fwUploadProgress=0;
    /**
     * Must be set before the user presses a button or Back, since both call it without a null
     * check.
     */
    private ClickListenerInterface clickListenerInterface;

    /**
     * doUpdata comes from the confirm button; doCancel from the close button and the Back key. The
     * dialog never dismisses itself, so the implementation decides whether to close it.
     */
    public interface ClickListenerInterface {

        void doUpdata();

        void doCancel();

    }

    public AllDownloadDialog(Context context) {
        // Field initializers have already run when init executes here, so the views start with
        // placeholders, 0 % and empty size text.
        super(context, R.style.MyDialog);
        this.context = context;
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing to set up here because init in the constructor has already installed the content
        // view.
        super.onCreate(savedInstanceState);
    }

    public void init() {
        // Inflated with no parent, so the layout root's own layout params are not applied before
        // setContentView.
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_all_download, null);

        setContentView(view);

        /*
         * 获取圣显示的控件
         */

        tvApkNew = (TextView) view.findViewById(R.id.apk_version_net);
        tvApkNow = (TextView) view.findViewById(R.id.apk_version_load);
        tvApkDnPercent = (TextView) view.findViewById(R.id.apk_down_precent);
        apkDownloadProgressbar = (ProgressBar) view.findViewById(R.id.apk_download_progress);

        tvFwNew = (TextView) view.findViewById(R.id.fw_version_net);
        tvFwNow = (TextView) view.findViewById(R.id.fw_version_load);
        tvFwDnPercent = (TextView) view.findViewById(R.id.fw_down_precent);
        fwDownloadProgressbar = (ProgressBar) view.findViewById(R.id.fw_download_progress);

        tvFwPhone = (TextView) view.findViewById(R.id.fw_version_phone);
        tvFwDvr = (TextView) view.findViewById(R.id.fw_version_dvr);
        tvFwUpPercent = (TextView) view.findViewById(R.id.fw_upload_precent);
        fwUploadProgressbar= (ProgressBar) view.findViewById(R.id.fw_upload_progress);

        tvDnApk = (TextView)view.findViewById(R.id.apk_dnsize_net);
        tvDnTotleApk = (TextView)view.findViewById(R.id.apk_totalsize_net);
        tvDnFw = (TextView)view.findViewById(R.id.fw_dnsize_net);
        tvDnTotleFw = (TextView)view.findViewById(R.id.fw_totalsize_net);
        tvUlFw = (TextView)view.findViewById(R.id.fw_ulsize_phone);
        tvUlTotleFw = (TextView)view.findViewById(R.id.fw_ultotalsize_phone);

        btnUpdata = (TextView) view.findViewById(R.id.updata);
        btnCancel = (TextView) view.findViewById(R.id.updata_close);

        //初始化界面数据
        tvApkNew.setText(getNewVersionText(apkVersionNew));
        tvApkNow.setText(getNowVersionText(apkVersionNow));
        tvApkDnPercent.setText(getProgressText(apkDownloadProgress));
        apkDownloadProgressbar.setProgress(apkDownloadProgress);

        tvFwNew.setText(getNewVersionText(fwVersionNew));
        tvFwNow.setText(getNowVersionText(fwVersionNow));
        tvFwDnPercent.setText(getProgressText(fwDownloadProgress));
        fwDownloadProgressbar.setProgress(fwDownloadProgress);

        tvFwPhone.setText(getNewVersionText(fwVersionPhone));
        tvFwDvr.setText(getNowVersionText(fwVersionDvr));
        tvFwUpPercent.setText(getProgressText(fwUploadProgress));
        fwUploadProgressbar.setProgress(fwUploadProgress);

        tvDnApk.setText(dnApk);
        tvDnTotleApk.setText(dnTotleApk);
        tvDnFw.setText(dnFw);
        tvDnTotleFw.setText(dnTotleFw);
        tvUlFw.setText(ulFw);
        tvUlTotleFw.setText(ulTotleFw);

        btnUpdata.setOnClickListener(new clickListener());
        btnCancel.setOnClickListener(new clickListener());

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
    }


    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public void setApkVersionNew(String apkVersionNew) {
        this.apkVersionNew = apkVersionNew;
        tvApkNew.setText(getNewVersionText(apkVersionNew));
    }

    public void setApkVersionNow(String apkVersionNow) {
        this.apkVersionNow = apkVersionNow;
        tvApkNow.setText(getNowVersionText(apkVersionNow));
    }

    public void setFwVersionNew(String fwVersionNew) {
        this.fwVersionNew = fwVersionNew;
        tvFwNew.setText(getNewVersionText(fwVersionNew));
    }

    public void setFwVersionNow(String fwVersionNow) {
        this.fwVersionNow = fwVersionNow;
        tvFwNow.setText(getNowVersionText(fwVersionNow));
    }

    public void setFwVersionPhone(String fwVersionPhone) {
        this.fwVersionPhone = fwVersionPhone;
        tvFwPhone.setText(getNewVersionText(fwVersionPhone));
    }

    public void setFwVersionDvr(String fwVersionDvr) {
        this.fwVersionDvr = fwVersionDvr;
        tvFwDvr.setText(getNowVersionText(fwVersionDvr));
    }

    /**
     * The bar and the text take the same value, but ProgressBar clamps to its range while the text
     * does not, so 120 shows a full bar and "120 %".
     */
    public void setApkDownloadProgress(int progress){
        apkDownloadProgress = progress;
        apkDownloadProgressbar.setProgress(progress);
        tvApkDnPercent.setText(getProgressText(apkDownloadProgress));
    }

    public void setFwDownloadProgress(int progress){
        fwDownloadProgress = progress;
        fwDownloadProgressbar.setProgress(fwDownloadProgress);
        tvFwDnPercent.setText(getProgressText(fwDownloadProgress));
    }

    public void setFwUploadProgress(int progress){
        fwUploadProgress = progress;
        fwUploadProgressbar.setProgress(fwUploadProgress);
        tvFwUpPercent.setText(getProgressText(fwUploadProgress));
    }

    /**
     * Size setters take raw byte counts and keep the formatted string in a field, matching what
     * init would show.
     */
    public void setDnApk(long size){
        dnApk = getFileSizeText(size);
        tvDnApk.setText(dnApk);
    }

    public void setDnTotleApk(long totle){
        dnTotleApk = getFileSizeText(totle);
        tvDnTotleApk.setText(dnTotleApk);
    }

    public void setDnFw(long size){
        dnFw = getFileSizeText(size);
        tvDnFw.setText(dnFw);
    }

    public void setDnTotleFw(long totle){
        dnTotleFw = getFileSizeText(totle);
        tvDnTotleFw.setText(dnTotleFw);
    }

    public void setUlFw(long size){
        ulFw = getFileSizeText(size);
        tvUlFw.setText(ulFw);
    }

    public void setUlTotleFw(long totle){
        ulTotleFw = getFileSizeText(totle);
        tvUlTotleFw.setText(ulTotleFw);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true skips the default Back handling, so the dialog stays open until the
        // listener's doCancel acts.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickListenerInterface.doCancel();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Each button gets its own instance; dispatch is by view id, and any other id is ignored.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.updata:
                    clickListenerInterface.doUpdata();
                    break;
                case R.id.updata_close:
                    clickListenerInterface.doCancel();
                    break;
            }
        }

    }

    private String getNewVersionText(String newVersion){
        // An empty string gives the label with the placeholder; any other value, null included, is
        // appended after the label, so "1.2.0" becomes "最新：1.2.0".
        return "".equals(newVersion)? "最新："+"尚未获取":"最新："+newVersion;
    }

    private String getNowVersionText(String nowVersion){
        // Same rule as getNewVersionText but wrapped in full-width parentheses, so "1.0" becomes
        // "（目前：1.0）".
        return "".equals(nowVersion)? "（"+"目前："+"尚未获取）":"（"+"目前："+nowVersion +"）";
    }

    private String getProgressText(int progress){
        // For example, 45 becomes "45 %"; the value is not clamped.
        return progress + " %";
    }

    private String getFileSizeText(long size){
        // Uses decimal megabytes of 1000 × 1000 bytes and two fixed decimals with DecimalFormat's
        // default half-even rounding. For example, 2,500,000 bytes gives "2.50MB" and 1,234,567
        // gives "1.23MB". The decimal separator follows the default locale.
        DecimalFormat decimalFormat=new DecimalFormat("0.00");
        float sizeMB = (float) (size / 1000.0 / 1000.0);
        return decimalFormat.format(sizeMB)+"MB" ;
    }
}
