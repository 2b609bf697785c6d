/*
 * Runs the app's camera jobs end to end. LetvApplication (app) talks to the camera object and the
 * card directory inherited from the superclass, while Robolectric drives the screens. Most tests
 * first open a session and wait until the card's three clips, two event clips and two photos are
 * listed. Results arrive from other threads, so checks on them poll with waitFor instead of
 * asserting at once. The tests then compare the app's lists, local files, dialogs and toasts with
 * what is on card for downloads, deletes, settings, format, uploads, refused sessions and the
 * order in which camera events reach the lists.
 */
package com.zalvenix.wificam;

import static com.zalvenix.wificam.StandInCameraRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalvenix.wificam.entity.PathEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each camera job through LetvApplication and its screens, on the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest extends StandInCameraRun {
    /**
     * The launch screen, set up before each test; the session starts the next screen from it, and
     * the tests read that start through its shadow.
     */
    private ConnectActivity connect;

    @Before
    public void setUp() throws Exception {
        connect = Robolectric.setupActivity(ConnectActivity.class);
    }

    /** The session is open and the card listed: 3 clips, 2 event clips, 2 photos. */
    private void session() throws Exception {
        app.startSession();
        // Polls because the listings arrive after startSession returns; checking the sizes at once
        // would find them still short.
        waitFor(() -> app.getNormalVideosPath().size() == 3 && app.getUrgentVideosPath().size() == 2
                && app.getDvrPhotosPath().size() == 2);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.setupActivity(screen);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // Uses only the newest dialog, so it must be the confirmation opened by the click just
        // before.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
    }

    private int files(String dir) {
        // Counts the entries directly inside a card folder; list() gives null for a missing
        // folder, so the folder must exist.
        return new File(card, dir).list().length;
    }

    @Test
    public void theSessionOpensTheLiveViewAndTheDvrInfoShowsTheCamera() throws Exception {
        session();
        assertTrue(app.isSessionState());
        // The live view is started off the test's thread, so the test waits until an intent is
        // queued before taking it.
        waitFor(() -> shadowOf(connect).peekNextStartedActivity() != null);
        assertEquals(LivePlayerActivity.class.getName(),
                shadowOf(connect).getNextStartedActivity().getComponent().getClassName());
        DvrInfoActivity info = open(DvrInfoActivity.class);
        assertEquals("TF003", text(info, R.id.dvr_model));
        assertEquals("TF003-1.0.0", text(info, R.id.dvr_fw_ver));
    }

    @Test
    public void theListingsAreTheCardsFilesWithTheirThumbnails() throws Exception {
        session();
        List<String> names = new ArrayList<>();
        for (PathEntity e : app.getDvrPhotosPath()) {
            // Keeps only the name after the last slash of the camera path, to compare with the
            // names in the card folder.
            names.add(e.getFilepath_M().substring(e.getFilepath_M().lastIndexOf('/') + 1));
            // Each thumbnail path is a URL that must open and decode to an image 160 pixels wide.
            try (InputStream in = new URL(e.getThunbPath()).openStream()) {
                assertEquals(160, BitmapFactory.decodeStream(in).getWidth());
            }
        }
        String[] onCard = new File(card, "PHO/M_photo").list();
        Arrays.sort(onCard);
        // Sorted ascending, the card's two names appear in reverse in the app's list: onCard[1]
        // must come before onCard[0].
        assertEquals(Arrays.asList(onCard[1], onCard[0]), names); // newest first
        assertTrue(app.getUrgentVideosPath().get(0).isEventVideo());
    }

    @Test
    public void aDownloadIsSavedLocallyAndAFailedOneIsDropped() throws Exception {
        session();
        DvrPhotosActivity dvr = open(DvrPhotosActivity.class);
        PathEntity clip = app.getNormalVideosPath().get(0);
        clip.setSelected(true);
        dvr.findViewById(R.id.btn_dvr_video_download).performClick();
        confirm();
        // The download lands in WifiCam/DRF on external storage, named by the clip's title plus
        // ".MP4".
        File local = new File(Environment.getExternalStorageDirectory(), "WifiCam/DRF/" + clip.getTitle() + ".MP4");
        waitFor(() -> app.getLocalVideosPath().size() == 1);
        assertEquals(local.getPath(), app.getLocalVideosPath().get(0).getFilepath_M());
        // 96 * 1024 = 98304 bytes, the whole clip, so a partial copy fails here.
        assertEquals(96 * 1024, local.length());

        // the camera no longer has the file: "下载失败", nothing kept, the dialog closed
        clip = app.getNormalVideosPath().get(1);
        clip.setSelected(true);
        String name = clip.getFilepath_M().substring(clip.getFilepath_M().lastIndexOf('/') + 1);
        // Removing the clip from the card makes the camera's copy fail; delete() returning true
        // shows the file was there.
        assertTrue(new File(card, "DRF/M_video/" + name).delete());
        dvr.findViewById(R.id.btn_dvr_video_download).performClick();
        confirm();
        waitFor(() -> ShadowToast.showedToast("下载失败"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "WifiCam/DRF/" + clip.getTitle() + ".MP4").exists());
        // The first download stays the only local video; the failed one adds no entry.
        assertEquals(1, app.getLocalVideosPath().size());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLongPressOnARowWhoseClipIsGoneIsIgnored() throws Exception {
        session();
        DvrPhotosActivity dvr = open(DvrPhotosActivity.class);
        RecyclerView urgent = dvr.findViewById(R.id.recy_nurgent_video);
        // Waits until both event rows are laid out before taking the second one.
        waitFor(() -> urgent.getChildCount() == 2);
        View row = urgent.getChildAt(1);
        app.clearUrlList(); // as the card's removal (1027) empties the camera's lists
        row.performLongClick(); // before the grid is laid out again
        // The selection label keeps its idle text: a long press on a row whose index no longer
        // exists in the emptied list must neither select anything nor throw.
        assertEquals("选择", text(dvr, R.id.tv_dvr_photos_selected));
    }

    private static String listing(String... names) {
        // Builds a listing body; e.g. listing("a", "b") gives
        // {"listing":[{"filename":"a"},{"filename":"b"}]}, because join puts the closing and
        // opening braces between names.
        return "{\"listing\":[{\"filename\":\"" + String.join("\"},{\"filename\":\"", names) + "\"}]}";
    }

    @Test
    public void theThumbnailLoaderTakesEachPageOnceAndStopsWhenAsked() throws Exception {
        String[] clips = new File(card, "DRF/M_video").list();
        LoadNetworkSource source = new LoadNetworkSource();
        source.getAllUrlPath(); // with no session, only the loader starts
        source.loadNormalBitmap(listing(clips[0], clips[1]));
        waitFor(() -> app.getNormalVideos().size() == 2);
        source.loadNormalBitmap(listing(clips[2])); // the next page
        waitFor(() -> app.getNormalVideos().size() >= 3);
        // Gives a repeated handling of a page time to appear; the count must still be 3, so each
        // page was loaded once.
        Thread.sleep(500);
        assertEquals(3, app.getNormalVideos().size());

        source.stopGetAllUrlPath();
        source.loadEventBitmap(listing(new File(card, "EVT/M_video").list()));
        Thread.sleep(500);
        // After the stop, a new event listing must add nothing, even after waiting.
        assertTrue(app.getUrgentVideos().isEmpty());
    }

    @Test
    public void aDeleteRemovesTheRecordingFromTheCameraAndTheList() throws Exception {
        session();
        DvrPhotosActivity dvr = open(DvrPhotosActivity.class);
        app.getNormalVideosPath().get(0).setSelected(true);
        dvr.findViewById(R.id.btn_dvr_video_delete).performClick();
        confirm();
        waitFor(() -> app.getNormalVideosPath().size() == 2);
        // The clip's main, small and thumbnail files are all removed, leaving two in each folder.
        assertEquals(Arrays.asList(2, 2, 2), Arrays.asList(files("DRF/M_video"), files("DRF/S_video"), files("DRF/Thumb")));
    }

    @Test
    public void settingsAreChangedOnTheCameraAndAFactoryResetRestoresThem() throws Exception {
        session();
        open(VideoQualityActivity.class).findViewById(R.id.btn_video_quality_lower).performClick();
        // Clears the local value, so the wait below can only pass once getAllSetting has read the
        // camera's value back.
        app.setVideo_resolution(0);
        app.getAllSetting(); // what the camera now holds
        waitFor(() -> app.getVideo_resolution() == LetvApplication.VIDEO_RESOLUTION_LOW);

        open(RestoreFactoryActivity.class).findViewById(R.id.restore_factory_text).performClick();
        confirm();
        waitFor(() -> !app.isAgreeConWifi()); // 157: the camera restarts, the app lets go of it
        app.getAllSetting();
        // The reset must bring the resolution read back from the camera to VIDEO_RESOLUTION_HIGH.
        waitFor(() -> app.getVideo_resolution() == LetvApplication.VIDEO_RESOLUTION_HIGH);
    }

    @Test
    public void formatEmptiesTheCardAndSpaceShowsItsSize() throws Exception {
        session();
        // The size text is filled in later, so waitText polls until it ends in "GB".
        assertEquals("8.00GB", waitText(open(LocalSdcardInfoActivity.class), R.id.dvr_total_space));
        open(FormatSDCardActivity.class).findViewById(R.id.format_tfcard_text).performClick();
        confirm();
        waitFor(() -> ShadowToast.showedToast("格式化TF卡成功"));
        assertTrue(app.getNormalVideosPath().isEmpty() && app.getDvrPhotosPath().isEmpty());
        // The main folders for clips, event clips and photos on the card are all empty after the
        // format.
        assertEquals(0, files("DRF/M_video") + files("EVT/M_video") + files("PHO/M_photo"));
    }

    @Test
    public void aFormatEndingAfterTheScreenWasRecreatedIsShownOnTheNewOne() throws Exception {
        session();
        // Built through a controller so that the same screen can be recreated while the format
        // runs.
        ActivityController<FormatSDCardActivity> format = Robolectric.buildActivity(FormatSDCardActivity.class).setup();
        format.get().findViewById(R.id.format_tfcard_text).performClick();
        synchronized (camera) { // the camera formats only once the screen is recreated (the phone turned)
            confirm();
            format.recreate();
        }
        // The success toast must still appear although the activity that asked for the format was
        // destroyed.
        waitFor(() -> ShadowToast.showedToast("格式化TF卡成功"));
    }

    private static String waitText(Activity a, int id) throws Exception {
        waitFor(() -> text(a, id).endsWith("GB"));
        return text(a, id);
    }

    @Test
    public void theCamerasEventsChangeTheListsOnlyOnTheMainThread() throws Exception {
        session();
        PathEntity newest = app.getNormalVideosPath().get(0);
        camera.startRecording();
        camera.stopRecording(); // 135: a new clip
        app.getDeviceInfo(); // 147: the lists are cleared and loaded again
        Thread.sleep(1000); // the events arrive while the main looper does not run
        // While the sleep blocks the main thread, the list keeps its three clips and the very same
        // first entry; only once the main looper runs does it reach four.
        assertEquals(3, app.getNormalVideosPath().size());
        assertSame(newest, app.getNormalVideosPath().get(0));
        waitFor(() -> app.getNormalVideosPath().size() == 4);
    }

    @Test
    public void theWifiPasswordIsReadWhenItsLineIsTheLast() throws Exception {
        List<String> got = new ArrayList<>();
        // Records each password the listener reports, to check both the value and how often it
        // arrives.
        app.setOnWifiPasswordListener(new LetvApplication.OnWifiPasswordListener() {
            public void onGetPassWord(String passWord) { got.add(passWord); }
            public void onChangePasswordSucess() { }
            public void onChangePasswordError() { }
        });
        app.onChannelEvent(41, "AP_SSID=MyDVR-1\nAP_PASSWD=12345678"); // no newline at the end
        // Runs the callback posted to the main looper before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("12345678"), got);
    }

    @Test
    public void aRefusedOrUnreachableSessionIsReported() throws Exception {
        // With an event clip under way, startSession must end in a new tips dialog that carries
        // the recording notice.
        camera.startEventClip();
        app.startSession();
        // The dialog showing before the session's answer; the wait needs a different one to appear
        // and show.
        Dialog tips = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != tips && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("正在录制紧急录像\n 请稍后连接",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips_info)).getText().toString());

        camera.powerOff();
        connect.OnWifiConnectCompleted(0); // joined the camera's WiFi, but the camera does not answer
        waitFor(() -> shadowOf(connect).peekNextStartedActivity() != null);
        // The failure toast is shown, and the app goes on to the WiFi list.
        assertTrue(ShadowToast.showedToast("连接录像仪失败"));
        assertEquals(WifiListActivity.class.getName(),
                shadowOf(connect).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCancelledUploadStoresNothing() throws Exception {
        session();
        File fw = tmp.newFile("TF003.bin");
        // 1 << 20 = 1,048,576 bytes of zeros to upload.
        java.nio.file.Files.write(fw.toPath(), new byte[1 << 20]);
        List<String> seen = new ArrayList<>();
        app.setOnUploadEventListener(new LetvApplication.OnUploadEventListener() {
            public void onUploadStart(String path) { seen.add("start"); }
            public void onUploadProgress(int progress) { }
            public void onUploadEnd() { seen.add("end"); }
            public void onPutFileComplete() { seen.add("complete"); }
            public void onCancel() { seen.add("cancel"); }
            public void onError(int code) { seen.add("error"); }
        });
        // The target /tmp/SD0/TF003.bin shows up as TF003.bin at the root of card, as the size
        // check below shows.
        app.putFile(fw.getPath(), "/tmp/SD0/TF003.bin");
        waitFor(() -> seen.contains("complete"));
        assertEquals(1 << 20, new File(card, "TF003.bin").length());
        // Removed so that the second, cancelled upload can be judged by whether the file comes
        // back.
        assertTrue(new File(card, "TF003.bin").delete());

        app.putFile(fw.getPath(), "/tmp/SD0/TF003.bin");
        app.cancelPutFile("/tmp/SD0/TF003.bin");
        waitFor(() -> seen.contains("cancel"));
        // the cancel comes before the upload begins, or stops it once it has: no second end
        assertEquals(Arrays.asList("start", "end", "complete"), seen.subList(0, 3));
        assertEquals(Arrays.asList("cancel"), seen.subList(seen.size() - 1, seen.size()));
        // Any events after the first three must hold no second "end".
        assertFalse(seen.subList(3, seen.size()).contains("end"));
        assertFalse(new File(card, "TF003.bin").exists());
    }
}
