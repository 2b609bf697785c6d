/*
 * Shows download progress: a title, a count text, a percentage label with a progress bar, and a
 * cancel area. The views are inflated and looked up in onCreate, which Dialog runs when it is
 * first shown, so setProgressBar needs the dialog to have been shown, since the fields it uses are
 * assigned there. Neither the back key nor a touch outside closes the dialog; cancellation is
 * reported through OnCancelDownloadListener.
 */
package com.zalvenix.wificam.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvenix.wificam.R;

public class DownloadDialog extends Dialog{

    private static final String TAG = "DownloadDialog";
    private ProgressBar download_ProgressBar;
    private String title;
    private String downloadnum;
    private TextView title_Text;
    private TextView progress_num_Text;
    private TextView download_num_Text;
    private LinearLayout cancel_download_Linear;
    private Context context;

    public DownloadDialog(Context context, String title ,String downloadnum) {
        super(context, R.style.MyProgressDialog);
        this.context = context;
        this.title = title;
        this.downloadnum = downloadnum;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.download_dialog_tips, null);
        this.setContentView(view);
        // Outside touches are ignored so only the cancel area or calling code can end the dialog.
        this.setCanceledOnTouchOutside(false);



        title_Text = findViewById(R.id.download_title);
        title_Text.setText(title);

        progress_num_Text = findViewById(R.id.progress_num);
        download_num_Text = findViewById(R.id.download_num);
        download_num_Text.setText(downloadnum);

        cancel_download_Linear = findViewById(R.id.cancel_download);

        // The listener is optional: a click before setOnCancelDownloadListener does nothing, and
        // the click itself does not dismiss the dialog.
        cancel_download_Linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelDownloadListener != null) {
                    onCancelDownloadListener.onCancelDownload();
                }
            }
        });
        download_ProgressBar = findViewById(R.id.download_progress);

    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isconsumed;
        switch (keyCode) {
            // Back is consumed and only shows a toast asking the user not to operate while the
            // download runs.
            case KeyEvent.KEYCODE_BACK:
                isconsumed = true;
                CustomToast.showToast(context, "下载中勿操作", 2000);
                break;

            default:
                isconsumed = super.onKeyUp(keyCode, event);
                break;
        }
        return isconsumed;
    }

    public void setProgressBar(int val) {
        // These checks only write a log entry; the method goes on to use both views either way.
        if (progress_num_Text == null) {
            Log.i(TAG, "setProgressBar: ");
        }

        if (download_ProgressBar == null) {
            Log.i(TAG, "download_ProgressBar: ");
        }

        // Example: 42 shows "42%" and moves the bar to 42.
        progress_num_Text.setText(val + "%");


      download_ProgressBar.setProgress(val);

    }

    public void setOnCancelDownloadListener(OnCancelDownloadListener onCancelDownloadListener) {
        this.onCancelDownloadListener = onCancelDownloadListener;
    }

    private OnCancelDownloadListener onCancelDownloadListener;

    /*** 内部接口  */
    public interface OnCancelDownloadListener {
        void onCancelDownload();
    }
}
