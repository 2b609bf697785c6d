package com.zalvenix.wificam;

import static com.zalvenix.wificam.StandInCameraRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.zalvenix.wificam.stub.StandInCamera;
import com.zalvenix.wificam.widget.DownloadDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Downloading the camera's files on DvrPhotosActivity, with the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class DvrPhotosScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aFailedLastDownloadClosesItsDialog() throws Exception {
        StandInCamera camera = StandInCameraRun.start(tmp.newFolder("card"));
        try {
            // the camera lists a photo that is gone from its card when it is fetched
            ((LetvApplication) RuntimeEnvironment.getApplication()).onChannelEvent(155,
                    "{\"listing\":[{\"filename\":\"DVR_20260101_120000_999A.JPG\"}]}");
            DvrPhotosActivity screen = Robolectric.setupActivity(DvrPhotosActivity.class);
            for (int id : new int[]{R.id.btn_dvr_photos, R.id.btn_dvr_photos_selected,
                    R.id.btn_dvr_photos_all_select, R.id.btn_dvr_video_download})
                screen.findViewById(id).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals("下载选中的照片？", ((TextView) ask.findViewById(R.id.dialog_tips_info)).getText());
            ask.findViewById(R.id.dialog_yes).performClick();

            waitFor("下载失败", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof DownloadDialog);
            assertFalse(progress.isShowing());
        } finally {
            camera.stop();
        }
    }
}
