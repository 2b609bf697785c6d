/*
 * Shows a styled confirm dialog with two messages and two buttons and forwards the user's choice
 * to a ClickListenerInterface. Its content is inflated in the constructor, so the text setters and
 * setVisibityForTips1 work before show is called. Both buttons share one listener class that picks
 * an action by view id, and the back key also leads to doCancel. setClicklistener must be called
 * before either can fire, since the listener is used without a null check.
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
import android.widget.TextView;

import com.zalvenix.wificam.R;

public class ConfirmDialog_1 extends Dialog {
    private String tips, tips_1;
    private String confirmButtonText, cacelButtonText;
    private TextView tvConfirm,tvCancel, tvTips, tvTips_1;
    private ClickListenerInterface clickListenerInterface;
    private Context context;

    public interface ClickListenerInterface {
        void doConfirm();
        void doCancel();
    }

    public ConfirmDialog_1(Context context, String tips, String tips_1, String confirmButtonText, String cacelButtonText){
        super(context, R.style.MyDialog);
        this.context = context;
        this.tips = tips;
        this.tips_1 = tips_1;
        this.confirmButtonText = confirmButtonText;
        this.cacelButtonText = cacelButtonText;
        init();
    }

    /**
     * Nothing is built here because init has already run in the constructor.
     */
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    public void init(){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips_1, null);
        this.setContentView(view);

        tvTips = view.findViewById(R.id.dialog_tips_info_1);
        tvTips_1 = view.findViewById(R.id.dialog_tips_info_1_1);
        tvConfirm = view.findViewById(R.id.dialog_yes);
        tvCancel = view.findViewById(R.id.dialog_no);

        tvTips.setText(tips);
        tvTips_1.setText(tips_1);
        tvConfirm.setText(confirmButtonText);
        tvCancel.setText(cacelButtonText);

        tvConfirm.setOnClickListener(new clickListener());
        tvCancel.setOnClickListener(new clickListener());

        // The window attributes are read and written back unchanged.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * The confirm button maps to doConfirm and the cancel button to doCancel; any other id does
     * nothing.
     */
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

    public void setTips(String tips){
        this.tips = tips;
        tvTips.setText(tips);
    }

    public void setTips_1(String tips_1){
            this.tips_1 = tips_1;
            tvTips_1.setText(tips_1);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden message also gives up its space in the layout.
     */
    public void setVisibityForTips1(boolean visible){
        if(visible){
            tvTips_1.setVisibility(View.VISIBLE);
        }else{
            tvTips_1.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isconsumed;
        switch (keyCode) {
            // Back is consumed instead of going to Dialog's own key handling, so the key by itself
            // does not close the dialog; whether it closes depends on what doCancel does.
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
