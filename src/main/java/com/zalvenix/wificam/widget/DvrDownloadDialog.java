/*
 * Shows a download progress dialog with a title, a percentage label, a progress bar and a cancel
 * button. The constructor stores the title and starting progress and then calls init, so the views
 * exist before any setter runs. setTitle and setProgress update both the stored value and the
 * view. The cancel button and the back key both forward to the single callback registered through
 * setClicklistener, which is expected to be set before the dialog is shown.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvenix.wificam.R;

public class DvrDownloadDialog extends Dialog {
    private Context context;
    private TextView tvTitle;
    private TextView tvPercent;
    private ProgressBar downloadProgressbar;
    private Button btnCancel;

    private String title;
    private int progress;
    private ClickListenerInterface clickListenerInterface;

    /**
     * The callback the owner implements to react to a cancel request; doCancel is its only event.
     */
    public interface ClickListenerInterface {
        void doCancel();
    }

    /**
     * progress is shown as given in both the label and the bar; with the bar's default maximum of
     * 100, a value of 45 reads "45 %" and fills 45 of 100 units.
     */
    public DvrDownloadDialog(Context context, String title,int progress) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.title = title;
        this.progress = progress;
        // init runs inside the constructor, so the views are built before onCreate, and every
        // setter can rely on the fields init assigns.
        init();
    }

    /**
     * 创建对话框
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 布局文件与控件和监听事件结合
     */
    public void init() {
        //布局文件跟R.java产生关系
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips_download, null);
        setContentView(view);

        tvTitle = (TextView) view.findViewById(R.id.dialog_download_info);
        tvPercent = (TextView) view.findViewById(R.id.precent);
        downloadProgressbar = (ProgressBar) view.findViewById(R.id.dialog_download_progress);
        btnCancel = (Button) view.findViewById(R.id.dialog_cancel);

        tvTitle.setText(title);
        tvPercent.setText(progress + " %");
        downloadProgressbar.setProgress(progress);

        // 点击取消
        btnCancel.setOnClickListener(new clickListener());
        // Reads the window attributes and writes them back unchanged, so the window keeps the
        // layout that comes from the dialog style.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);								//将属性设置给窗体
    }
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public void setTitle(String title) {
        this.title = title;
        tvTitle.setText(title);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden button frees its layout space instead of
     * leaving a gap.
     */
    public void setBtnCancelVisibility(boolean bVisibity) {
        if (btnCancel != null) {
            if (bVisibity) {
                btnCancel.setVisibility(View.VISIBLE);
            } else {
                btnCancel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The label text is the raw value followed by " %", while the bar fills by progress over its
     * maximum, which setProgressMax can change.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        tvPercent.setText(progress + " %");
        downloadProgressbar.setProgress(progress);
    }

    public void setProgressMax(int max) {
        downloadProgressbar.setMax(max);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean bReturn = false;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            clickListenerInterface.doCancel();
            bReturn = true;
        } else {
            bReturn =  super.onKeyUp(keyCode, event);
        }
        return  bReturn;
    }

    /**
     * 点击监听
     */
    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Routes by view id; only the cancel button is wired to this listener.
            int id = v.getId();
            switch (id) {
                case R.id.dialog_cancel:
                    clickListenerInterface.doCancel();
                    break;
                default:
                    break;
            }
        }
    }
}
