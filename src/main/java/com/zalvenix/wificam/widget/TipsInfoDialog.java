/*
 * Shows a message and an OK button in a dialog styled by R.style.MyDialog. The constructor stores
 * the text and calls init, which inflates the layout, fills in the text and wires the button.
 * Because of that, setTipsInfo and setBtnOkVisibility work right after construction. Pressing OK
 * calls doOk on the callback registered with setClicklistener; the dialog never dismisses itself.
 */
package com.zalvenix.wificam.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalvenix.wificam.R;

public class TipsInfoDialog extends Dialog {
    private Context context;
    private TextView tvInfo;
    private Button btnOk;

    private String tipsInfo;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {

        public void doOk();
    }

    /**
     * tipsInfo is stored before init runs, since init copies it into the text view.
     */
    public TipsInfoDialog(Context context, String tipsInfo) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.tipsInfo = tipsInfo;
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
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips_info, null);
        setContentView(view);

        tvInfo = (TextView) view.findViewById(R.id.dialog_tips_info);
        btnOk = (Button) view.findViewById(R.id.dialog_ok);
        tvInfo.setText(tipsInfo);

        // 点击确定
        btnOk.setOnClickListener(new clickListener());

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);								//将属性设置给窗体
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Keeps the field and the view in step, so the shown text always matches the stored value.
     */
    public void setTipsInfo(String tipsInfo) {
        this.tipsInfo = tipsInfo;
        tvInfo.setText(tipsInfo);
    }

    /**
     * GONE removes the button from the layout, leaving a message-only dialog that the owner closes
     * in code.
     */
    public void setBtnOkVisibility(boolean isShow) {
        if (isShow) {
            btnOk.setVisibility(View.VISIBLE);
        } else {
            btnOk.setVisibility(View.GONE);
        }
    }

    /**
     * 点击监听
     */
    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.dialog_ok:
                    clickListenerInterface.doOk();
                    break;
                default:
                    break;
            }
        }
    }
}
