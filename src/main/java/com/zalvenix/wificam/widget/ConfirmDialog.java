package com.zalvenix.wificam.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvenix.wificam.R;

/**
 * One-line confirm or cancel dialog; the sibling of ConfirmDialog_1. Its views are built in the
 * constructor, so the setters work right after construction, even before show().
 */
public class ConfirmDialog extends Dialog {
    private String title;
    private String confirmButtonText, cacelButtonText;
    private TextView tvTitle, tvConfirm, tvCancel;
    private ClickListenerInterface clickListenerInterface;
    private Context context;

    public interface ClickListenerInterface {
        void doConfirm();
        void doCancel();
    }

    public ConfirmDialog(Context context, String title, String confirmButtonText, String cacelButtonText) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.title = title;
        this.confirmButtonText = confirmButtonText;
        this.cacelButtonText = cacelButtonText;
        init();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips, null);
        this.setContentView(view);

        tvTitle = view.findViewById(R.id.dialog_tips_info);
        tvConfirm = view.findViewById(R.id.dialog_yes);
        tvCancel = view.findViewById(R.id.dialog_no);

        tvTitle.setText(title);
        tvConfirm.setText(confirmButtonText);
        tvCancel.setText(cacelButtonText);

        tvConfirm.setOnClickListener(new clickListener());
        tvCancel.setOnClickListener(new clickListener());
    }

    /**
     * Must be set before any button tap or Back press.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.dialog_yes:
                    clickListenerInterface.doConfirm();
                    break;
                case R.id.dialog_no:
                    clickListenerInterface.doCancel();
                    break;
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
        tvTitle.setText(title);
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isconsumed;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                isconsumed = true;
                clickListenerInterface.doCancel();
                break;
            default:
                isconsumed = super.onKeyUp(keyCode, event);
                break;
        }
        return isconsumed;
    }
}
