package com.zalvenix.wificam;

import static com.zalvenix.wificam.StandInCameraRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenix.wificam.widget.ConfirmDialog;
import com.zalvenix.wificam.widget.VideoViewer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The live screen's photo jobs and its confirm questions, with the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class LiveScreenTest extends StandInCameraRun {
    /**
     * Controller of the screen from openLive; null when no test opened one or when the test has
     * already paused it itself, so tearDown never pauses it twice.
     */
    private ActivityController<LivePlayerActivity> live;

    @After
    public void tearDown() {
        if (live != null) live.pause(); // stops the live stream's start timer
    }

    /**
     * setup() takes the screen through create, start and resume, and the session state is set
     * before that, so the screen starts as if already connected.
     */
    private LivePlayerActivity openLive() {
        app.setSessionState(true); // as the connect screen sets it once the camera has answered
        live = Robolectric.buildActivity(LivePlayerActivity.class).setup();
        return live.get();
    }

    @Test
    public void aTakenPhotoShowsInThePreviewUntilItsTimerAndOpensInTheViewer() throws Exception {
        app.startSession();
        waitFor("the camera's card", app::isSDCardInsert);
        LivePlayerActivity screen = openLive();
        View preview = screen.findViewById(R.id.small_photo_layout);
        ImageView photo = screen.findViewById(R.id.small_photo);
        // The capture goes to the camera; the preview can only show after its reply and the
        // downloaded photo, which arrive while waitFor turns the looper.
        screen.findViewById(R.id.photo_graph).performClick();
        waitFor("the preview", () -> preview.getVisibility() == View.VISIBLE);
        // Start of the preview's time on screen, for the lower bound checked after it hides.
        long shown = System.currentTimeMillis();
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals(640, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth()); // the camera's photo
        assertTrue(ShadowToast.showedToast("拍照成功"));
        // the photo is on the camera and, under the same title, on the phone
        assertEquals(app.getDvrPhotosPath().get(0).getTitle(), app.getLocalPhotosPath().get(0).getTitle());

        // Choose 1 is the value the local gallery passes in PhotoActivityTest, so the viewer opens
        // on the phone's copy of the photo.
        photo.performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("Choose", 0));

        // The preview and the photo are hidden by their own timer; waitFor gives up after 15 s.
        waitFor("the preview to hide", () -> preview.getVisibility() == View.GONE && photo.getVisibility() == View.GONE);
        // the live stream's player messages, which come in between, leave it up for its 4 s (a
        // loaded machine may see it shown late, so the bound is below that)
        assertTrue(System.currentTimeMillis() - shown > 2500);
    }

    @Test
    public void theRecordingIconFlashesOnlyWhileTheCameraRecords() throws Exception {
        app.startSession();
        waitFor("the camera's card", app::isSDCardInsert);
        View icon = openLive().findViewById(R.id.iv_lu);
        // A non-null animation tells a flashing icon from one that is merely visible.
        waitFor("the flashing icon", () -> icon.getVisibility() == View.VISIBLE && icon.getAnimation() != null);
        camera.stopRecording();
        waitFor("the icon to hide", () -> icon.getVisibility() == View.GONE);
        camera.startRecording();
        waitFor("the icon again", () -> icon.getVisibility() == View.VISIBLE && icon.getAnimation() != null);
    }

    @Test
    public void disconnectReleasesTheLivePlayer() throws Exception {
        LivePlayerActivity screen = openLive();
        // isPlaying is static on VideoViewer, so it reports any viewer's player, not just this
        // screen's.
        waitFor("the live player", VideoViewer::isPlaying);
        screen.findViewById(R.id.btn_disconnect).performClick();
        // Paused here and set to null so that tearDown does not pause the screen a second time.
        live.pause();
        live = null;
        assertFalse(VideoViewer.isPlaying());
    }

    @Test
    public void aSecondViewersPlayerStopsTheFirstOnes() {
        List<Integer> first = new ArrayList<>();
        // Two viewers on one app: creating the second player must stop the first, which reports
        // this through its handler with the message kind in arg1.
        VideoViewer a = new VideoViewer(app), b = new VideoViewer(app);
        a.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                first.add(msg.arg1);
            }
        });
        a.createPlayer("rtsp://127.0.0.1/live", 200, "tcp");
        b.createPlayer("rtsp://127.0.0.1/live", 200, "tcp");
        // Delivers the stop message that was posted to the first viewer's handler.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.contains(VideoViewer.MSG_VIDEOVIEWER_STOP));
        assertTrue(VideoViewer.isPlaying());
        // Releases the second player so the static playing state does not carry into other tests.
        b.releasePlayer();
    }

    @Test
    public void theStreamScreenShowsATakenPhotoUntilItsTimer() throws Exception {
        app.startSession();
        waitFor("the camera's card", app::isSDCardInsert);
        ActivityController<DvrStreamVideo> stream = Robolectric.buildActivity(DvrStreamVideo.class).setup();
        View preview = stream.get().findViewById(R.id.small_photo_layout);
        ImageView photo = stream.get().findViewById(R.id.small_photo);
        stream.get().findViewById(R.id.photo_graph).performClick();
        waitFor("the preview", () -> preview.getVisibility() == View.VISIBLE && photo.getVisibility() == View.VISIBLE);
        assertEquals(640, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        waitFor("the preview to hide", () -> preview.getVisibility() == View.GONE);
        // This controller is not in live, so the test pauses it itself.
        stream.pause();
    }

    @Test
    public void aDroppedStreamIsRetriedWithoutHoldingTheScreen() throws Exception {
        app.startSession();
        waitFor("the camera's card", app::isSDCardInsert);
        app.setSessionState(true);
        ActivityController<DvrStreamVideo> stream = Robolectric.buildActivity(DvrStreamVideo.class).setup();
        camera.setBusy(true); // it refuses the retry with another 1026
        app.onChannelEvent(1026, null); // the camera drops the live stream
        long start = System.currentTimeMillis();
        // Runs everything queued on the main looper now; it must return well before the 3 s wait
        // before the retry.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - start < 2500); // not held through the 3 s wait
        // mLiveStreamNum is private and read by reflection; a value of 2 or more means the stream
        // was started again after the drop.
        waitFor("the retry", () -> (Integer) field(stream.get(), "mLiveStreamNum") >= 2);
        stream.pause();
    }

    @Test
    public void aBlankPhotoNameShowsTheFailureAndAddsNoPhoto() {
        // No session or screen is needed: the event goes straight to the app as if the camera had
        // sent it.
        app.onChannelEvent(145, " "); // the camera's answer to a capture that failed
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("拍照失败", ShadowToast.getTextOfLatestToast());
        // A blank name leaves the camera's photo list empty, so nothing was added.
        assertTrue(app.getDvrPhotosPath().isEmpty());
    }

    @Test
    public void confirmOpensThePlaybackOnlyForThePlaybackQuestion() throws Exception {
        LivePlayerActivity screen = openLive();
        // The screen's own dialog, taken by reflection; the same instance is reused below with two
        // different titles.
        ConfirmDialog dialog = field(screen, "mTipsDialog");

        dialog.setTitle("查看回放录像会停止录像");
        dialog.show();
        assertEquals("查看回放录像会停止录像", ((TextView) dialog.findViewById(R.id.dialog_tips_info_1)).getText());
        dialog.findViewById(R.id.dialog_yes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(DvrPhotosActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The dialog's button only opens the playback for its playback title; with this title both
        // buttons just close it.
        dialog.setTitle("紧急录像中，请勿操作");
        dialog.show();
        dialog.findViewById(R.id.dialog_yes).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.dialog_no).performClick();
        assertFalse(dialog.isShowing());
        // getNextStartedActivity removed the playback screen above, so null here means neither
        // later click started a screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
