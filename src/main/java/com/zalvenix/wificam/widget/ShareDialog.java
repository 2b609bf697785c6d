/*
 * Shows a share panel with four tappable rows, each mapped to its own method on one callback
 * interface. The constructor calls init, which inflates the layout and gives every row a click
 * listener, so the dialog can be used as soon as it is built. The owner registers the callback
 * with setClicklistener and shows the dialog. A click looks up the tapped row's id and calls the
 * matching method; the dialog never dismisses itself.
 */
package com.zalvenix.wificam.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zalvenix.wificam.R;

public class ShareDialog extends Dialog {
    private Context context;
    private LinearLayout btnFriend;
    private LinearLayout btnWeiXin;
    private LinearLayout btnQQ;
    private LinearLayout btnWeiBo;
    private ClickListenerInterface clickListenerInterface;

    /**
     * One method per share row; the implementer decides what sharing does and whether to close the
     * dialog.
     */
    public interface ClickListenerInterface {

        public void shareFriend();

        public void shareWeiXin();

        public void shareQQ();

        public void shareWeiBo();

    }

    public ShareDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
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
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        setContentView(view);


        btnFriend = (LinearLayout) view.findViewById(R.id.share_friend);
        btnWeiXin = (LinearLayout) view.findViewById(R.id.share_weixin);
        btnQQ = (LinearLayout) view.findViewById(R.id.share_qq);
        btnWeiBo = (LinearLayout) view.findViewById(R.id.share_weibo);

        // Each row gets its own listener instance, but all of them route by view id, so one shared
        // instance would behave the same.
        btnFriend.setOnClickListener(new clickListener());
        btnWeiXin.setOnClickListener(new clickListener());
        btnQQ.setOnClickListener(new clickListener());
        btnWeiBo.setOnClickListener(new clickListener());
        // Reads the window attributes and writes them back unchanged, so the window keeps the
        // layout that comes from the dialog style.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);								//将属性设置给窗体
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * 点击监听
     */
    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Any id outside the four cases is ignored; init attaches the listener only to those
            // four rows.
            switch (id) {
                case R.id.share_friend:
                    clickListenerInterface.shareFriend();
                    break;
                case R.id.share_weixin:
                    clickListenerInterface.shareWeiXin();
                    break;
                case R.id.share_qq:
                    clickListenerInterface.shareQQ();
                    break;
                case R.id.share_weibo:
                    clickListenerInterface.shareWeiBo();
                    break;
                default:
                    break;
            }
        }
    }
}
