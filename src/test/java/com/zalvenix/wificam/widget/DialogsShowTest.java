package com.zalvenix.wificam.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvenix.wificam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogsShowTest {

    private final StringBuilder calls = new StringBuilder();

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void tap(Dialog d, int id) {
        assertTrue(d.findViewById(id).performClick());
    }

    @Test
    public void dialogsShowTheirViewsAndPassTapsOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        TipsInfoDialog tips = new TipsInfoDialog(activity, "连接失败");
        tips.setClicklistener(() -> calls.append("ok "));
        tips.show();
        assertEquals("连接失败", text(tips, R.id.dialog_tips_info));
        tap(tips, R.id.dialog_ok);

        ConfirmDialog_1 confirm = new ConfirmDialog_1(activity, "发现旧版本程序", "是否卸载？", "确定", "取消");
        confirm.setClicklistener(new ConfirmDialog_1.ClickListenerInterface() {
            public void doConfirm() { calls.append("yes "); }
            public void doCancel() { calls.append("no "); }
        });
        confirm.show();
        assertEquals("是否卸载？", text(confirm, R.id.dialog_tips_info_1_1));
        tap(confirm, R.id.dialog_yes);
        tap(confirm, R.id.dialog_no);

        DvrDownloadDialog download = new DvrDownloadDialog(activity, "固件下载中...", 0);
        download.setClicklistener(() -> calls.append("cancel "));
        download.show();
        download.setProgress(40);
        assertEquals("40 %", text(download, R.id.precent));
        assertEquals(40, ((ProgressBar) download.findViewById(R.id.dialog_download_progress)).getProgress());
        tap(download, R.id.dialog_cancel);

        AllDownloadDialog all = new AllDownloadDialog(activity);
        all.setClicklistener(new AllDownloadDialog.ClickListenerInterface() {
            public void doUpdata() { calls.append("updata "); }
            public void doCancel() { calls.append("close "); }
        });
        all.show();
        all.setFwUploadProgress(100);
        assertEquals("最新：尚未获取", text(all, R.id.apk_version_net));
        assertEquals("100 %", text(all, R.id.fw_upload_precent));
        assertEquals(100, ((ProgressBar) all.findViewById(R.id.fw_upload_progress)).getProgress());
        tap(all, R.id.updata);
        tap(all, R.id.updata_close);

        ShareDialog share = new ShareDialog(activity);
        share.setClicklistener(new ShareDialog.ClickListenerInterface() {
            public void shareFriend() { calls.append("friend "); }
            public void shareWeiXin() { calls.append("weixin "); }
            public void shareQQ() { calls.append("qq "); }
            public void shareWeiBo() { calls.append("weibo"); }
        });
        share.show();
        tap(share, R.id.share_friend);
        tap(share, R.id.share_weixin);
        tap(share, R.id.share_qq);
        tap(share, R.id.share_weibo);

        ConfirmDialog ask = new ConfirmDialog(activity, "删除选中的视频？", "确定", "取消");
        ask.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            public void doConfirm() { calls.append(" " + ask.getTitle()); }
            public void doCancel() { calls.append(" keep"); }
        });
        ask.show();
        ask.setTitle("下载选中的照片？");
        assertEquals("下载选中的照片？", text(ask, R.id.dialog_tips_info));
        tap(ask, R.id.dialog_yes);
        tap(ask, R.id.dialog_no);

        DownloadDialog apk = new DownloadDialog(activity, "正在下载", "1/3");
        apk.setOnCancelDownloadListener(() -> calls.append(" stop"));
        apk.show();
        apk.setProgressBar(25);
        assertEquals("1/3", text(apk, R.id.download_num));
        assertEquals("25%", text(apk, R.id.progress_num));
        assertEquals(25, ((ProgressBar) apk.findViewById(R.id.download_progress)).getProgress());
        tap(apk, R.id.cancel_download);

        for (Dialog d : new Dialog[] {tips, confirm, download, all, share, ask, apk}) {
            assertTrue(d.isShowing());
        }
        assertEquals("ok yes no cancel updata close friend weixin qq weibo 下载选中的照片？ keep stop", calls.toString());
    }
}
