/*
 * Drives the app's update flow end to end under Robolectric. Each test starts a
 * StandInUpdateServer, points the app's static info URLs at it, and brings ConnectActivity to the
 * foreground. It then clicks through the AllDownloadDialog, TipsInfoDialog and confirm dialog that
 * the activity keeps in private fields, which `field` reads by reflection. setUp empties the
 * UpdataInfo table, the TF003 firmware folder and the downloaded apk, so every test starts with
 * nothing on the phone. The firmware tests first run a camera session so the app knows the
 * camera's model and version, and only then bring the network up. Downloads run on the activity's
 * thread pool while results land on the main looper, so every check waits with waitFor or
 * runUntil.
 */
package com.zalvenix.wificam;

import static com.zalvenix.wificam.StandInCameraRun.field;
import static com.zalvenix.wificam.StandInCameraRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvenix.wificam.entity.UpdataInfo;
import com.zalvenix.wificam.stub.StandInCamera;
import com.zalvenix.wificam.stub.StandInUpdateServer;
import com.zalvenix.wificam.utils.UpdataInfoDBUtils;
import com.zalvenix.wificam.widget.AllDownloadDialog;
import com.zalvenix.wificam.widget.TipsInfoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.DbManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** App and firmware updates from the stand-in update server, the firmware going to the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    /**
     * The two files that firmware TF003-1.0.2 is served in, matching the last argument 2 of serve.
     * The firmware test expects both in the phone's TF003 folder and both burned by the camera.
     */
    private static final String FW1 = "TF003-1.0.2_1.bin", FW2 = "TF003-1.0.2_2.bin";
    private LetvApplication app;
    private StandInUpdateServer server;
    private StandInCamera camera;
    /**
     * Folder the server serves from. Tests read its files to compare against downloads, and
     * rewrite them to append a byte or to enlarge them.
     */
    private File served;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        app = (LetvApplication) RuntimeEnvironment.getApplication();
        // the app's paths are static: keep external storage where they point, and empty it
        ShadowEnvironment.setExternalStorageDirectory(new File(LetvApplication.ROOT_PATH).getParentFile().toPath());
        // creatUpdataDB sets up the static dbManager that the next lines reach by reflection.
        // Deleting every UpdataInfo row matters because later assertions read the TF003 row and
        // expect, for example, an empty phone version after a rejected download.
        UpdataInfoDBUtils.creatUpdataDB();
        Field db = UpdataInfoDBUtils.class.getDeclaredField("dbManager");
        db.setAccessible(true);
        ((DbManager) db.get(null)).delete(UpdataInfo.class);
        // Removes both the firmware folder and the apk, so no test finds a download on the phone
        // before making one. The checksum test asserts that the folder ends empty.
        deleteAll(new File(LetvApplication.apkDir, "TF003"));
        deleteAll(new File(LetvApplication.apkDir, "WifiCam_1.2.apk"));
        served = tmp.newFolder("update-server");
    }

    @After
    public void tearDown() {
        // server is set in every test through serve. The app's socket is closed before the camera
        // stops, and only in tests that started a camera.
        server.stop();
        if (camera != null) {
            app.closeSocket();
            camera.stop();
        }
    }

    /**
     * Deletes depth-first, because File.delete does not remove a non-empty directory. listFiles
     * returns null for a plain file or a missing path, so the same call deletes files and passes
     * over absent ones.
     */
    private static void deleteAll(File file) {
        File[] files = file.listFiles();
        if (files != null) for (File f : files) deleteAll(f);
        file.delete();
    }

    /** The server offers app WifiCam_1.(code) and firmware TF003-1.0.2 in two files. */
    private void serve(int appVerCode) throws Exception {
        // The version code also forms the name. serve(2) offers WifiCam_1.2 against the installed
        // 1.0. serve(1) gives the code 1 that the installed app reports (see VersionUtilsTest),
        // and that test deals only with firmware.
        server = new StandInUpdateServer(served, "WifiCam_1." + appVerCode, appVerCode, "TF003", "TF003-1.0.2", 2);
        server.start(0);
    }

    /** ConnectActivity in front; if online, the phone's network comes up and it asks the server. */
    private ConnectActivity connectActivity(boolean online) {
        // These URLs are static fields on LetvApplication. They must be set before the activity
        // starts and before the network broadcast makes the app ask the server.
        LetvApplication.updataInfoPath = server.getAppInfoUrl();
        LetvApplication.updataFwInfoPath = server.getFwInfoUrl();
        // Registers a single foreground process entry for this pid in the ActivityManager shadow.
        // The home-key test in WifiConnectTest sets a cached entry instead, so that the app counts
        // as behind.
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), null);
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        front.processState = 2;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(front));
        ConnectActivity activity = Robolectric.setupActivity(ConnectActivity.class);
        // CONNECTIVITY_ACTION is what sets off the server check. Passing false lets
        // onlineAfterACameraSession run a camera session first and send the broadcast itself.
        if (online) app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return activity;
    }

    /** The camera has been connected once (its model and firmware are known); then the phone goes online. */
    private ConnectActivity onlineAfterACameraSession() throws Exception {
        // The camera starts with an empty temporary card folder.
        camera = StandInCameraRun.start(tmp.newFolder("card"));
        ConnectActivity activity = connectActivity(false);
        app.startSession();
        // The session must have read the camera's firmware, TF003-1.0.0, before the broadcast.
        // Otherwise the server's 1.0.2 has nothing to compare against.
        waitFor(() -> "TF003-1.0.0".equals(app.getDvrFwVersion()));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return activity;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private byte[] servedFile(String name) throws Exception {
        return Files.readAllBytes(new File(served, name).toPath());
    }

    /**
     * Checks that the installer is opened through the app's FileProvider URI with read permission,
     * which the installer needs to open the file. It also checks that the apk under apkDir matches
     * the served file byte for byte, so a truncated download fails here.
     */
    private void assertInstallerOpens(Intent install) throws Exception {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.zalvenix.wificam.fileprovider/updateApk/WifiCam_1.2.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // apkDir is joined by plain concatenation, here and for the TF003 folder, so it must end
        // with a separator.
        assertArrayEquals(servedFile("WifiCam_1.2.apk"),
                Files.readAllBytes(new File(LetvApplication.apkDir + "WifiCam_1.2.apk").toPath()));
    }

    @Test
    public void aNewerAppIsDownloadedThroughTheServiceWithProgressAndInstalled() throws Exception {
        serve(2);
        ConnectActivity activity = connectActivity(true);
        // The offer dialog shows only after the app info has been fetched off the main thread,
        // hence the wait.
        AllDownloadDialog dialog = field(activity, "allDownloadDialog");
        waitFor(dialog::isShowing);
        assertEquals("最新：WifiCam_1.2", text(dialog, R.id.apk_version_net));

        // the system binds the service
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
        // The click's bindService connects to the binder registered just above, and the download
        // runs inside DownloadService.
        dialog.findViewById(R.id.updata).performClick();
        TipsInfoDialog tips = field(activity, "tipsInfoDialog");
        waitFor(tips::isShowing);
        assertEquals("下载成功，请安装程序。", text(tips, R.id.dialog_tips_info));
        // A progress report logged under WifiStatusReceiver part way through shows that progress
        // arrived during the download and not only at its end.
        assertTrue(ShadowLog.getLogsForTag("WifiStatusReceiver").stream().anyMatch(l -> l.msg.equals("apk:50")));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.apk_download_progress)).getProgress());
        // The service's notification, looked up by id 0, carries the finished text once the
        // download ends.
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals("下载完成", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With isDownload back to false, the same update button now opens the installer instead of
        // downloading again.
        assertFalse(app.isDownload());

        dialog.findViewById(R.id.updata).performClick();
        assertInstallerOpens(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void appInfoShowsBothVersionsAndInstallsTheNewApp() throws Exception {
        serve(2);
        // Waiting for and dismissing the automatic offer means the server's app info is already
        // fetched when AppInfoActivity is created. That is why it can show 1.2.
        AllDownloadDialog offer = field(connectActivity(true), "allDownloadDialog");
        waitFor(offer::isShowing);
        offer.dismiss();

        AppInfoActivity info = Robolectric.setupActivity(AppInfoActivity.class);
        assertEquals("当前版本：1.0", ((TextView) info.findViewById(R.id.tx_now_version)).getText().toString());
        assertEquals("最新版本：1.2", ((TextView) info.findViewById(R.id.tx_new_version)).getText().toString());
        // Visible here because the newest 1.2 is above the installed 1.0.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tx_new).getVisibility());
        info.findViewById(R.id.updata_app).performClick();
        AllDownloadDialog dialog = field(info, "allDownloadDialog");
        assertTrue(dialog.isShowing());
        // This download also runs off the main thread, so the test polls for the installer intent
        // instead of reading it right after the click.
        dialog.findViewById(R.id.updata).performClick();
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertInstallerOpens(shadowOf(info).getNextStartedActivity());
        // The app now records the apk on the phone as WifiCam_1.2.
        assertEquals("WifiCam_1.2", app.getApkPhoneVersion());
    }

    @Test
    public void newerFirmwareIsDownloadedCheckedRecordedThenUploadedAndBurned() throws Exception {
        serve(1);
        ConnectActivity activity = onlineAfterACameraSession();
        // Only the firmware is offered here, so one click downloads both files.
        AllDownloadDialog dialog = field(activity, "allDownloadDialog");
        waitFor(dialog::isShowing);
        dialog.findViewById(R.id.updata).performClick();
        TipsInfoDialog tips = field(activity, "tipsInfoDialog");
        waitFor(tips::isShowing);
        // This tip differs from the app download's tip, because the files still have to reach the
        // camera.
        assertEquals("下载成功，请连接录像仪。", text(tips, R.id.dialog_tips_info));
        String folder = LetvApplication.apkDir + "TF003/";
        for (String name : new String[]{FW1, FW2}) {
            assertArrayEquals(servedFile(name), Files.readAllBytes(new File(folder + name).toPath()));
        }
        // After the download, both getHttp_ver and getPho_ver hold the server's 1.0.2 and
        // getDvr_ver holds the camera's 1.0.0. fwlist names each file by its full path in quotes.
        UpdataInfo row = UpdataInfoDBUtils.getUpdataInfoByModel("TF003");
        assertEquals("TF003-1.0.2", row.getHttp_ver());
        assertEquals("TF003-1.0.2", row.getPho_ver());
        assertEquals("TF003-1.0.0", row.getDvr_ver());
        assertTrue(row.getFwlist().contains("\"" + folder + FW1 + "\"") && row.getFwlist().contains("\"" + folder + FW2 + "\""));
        tips.dismiss();

        // connected to the camera again: the firmware on the phone is newer than the camera's
        app.startSession();
        waitFor(dialog::isShowing);
        dialog.findViewById(R.id.updata).performClick();
        // burned lists the files the camera received. Waiting for two ensures both uploads ended
        // before the tip and the progress bar are read.
        waitFor(() -> camera.burned().size() == 2);
        waitFor(tips::isShowing);
        assertEquals("正在升级，请稍后...", text(tips, R.id.dialog_tips_info));
        assertTrue(camera.burned().containsAll(Arrays.asList(FW1, FW2)));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.fw_upload_progress)).getProgress());
    }

    /** Runs the main looper's tasks one at a time, as they come, until done holds. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Ten seconds of wall time bound the loop, and the assert fails the test instead of
        // letting it hang. Sleeping while idle lets background threads post work. Running one task
        // at a time lets the condition be checked between tasks, so the test stops as soon as the
        // condition holds and later work stays queued.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
            assertTrue(System.currentTimeMillis() < end);
            if (main.isIdle()) Thread.sleep(1);
            else main.runOneTask();
        }
    }

    private static boolean logged(String message) {
        // Matched by prefix, because the logged messages go on past the text given.
        return ShadowLog.getLogsForTag("ConnectActivity").stream().anyMatch(l -> l.msg.startsWith(message));
    }

    @Test
    public void aWrongMd5IsRefusedAndRemovedAndACancelRemovesTheDownload() throws Exception {
        serve(2);
        // Appending one byte after the server has started makes the downloaded second file fail
        // the app's MD5 check.
        Files.write(new File(served, FW2).toPath(), new byte[]{1}, StandardOpenOption.APPEND);
        ConnectActivity activity = onlineAfterACameraSession();
        // a newer app is offered, then the firmware, before the user has answered
        runUntil(() -> logged("NetWorkUtils: "));
        for (int i = 0; i < 1000 && !logged("sendEmptyMessage(4): "); i++) Thread.sleep(10);
        AllDownloadDialog dialog = field(activity, "allDownloadDialog");
        waitFor(dialog::isShowing);
        dialog.findViewById(R.id.updata).performClick();
        // confirmDialog_1 is the activity's yes/no dialog. After the failed check it asks about
        // downloading again.
        Dialog question = field(activity, "confirmDialog_1");
        waitFor(question::isShowing);
        assertEquals("固件校验出错，是否重新下载?", text(question, R.id.dialog_tips_info_1));
        File folder = new File(LetvApplication.apkDir + "TF003");
        // The rejected download leaves no file in the folder, and the phone version stays empty.
        assertEquals(0, folder.list().length);
        assertEquals("", UpdataInfoDBUtils.getUpdataInfoByModel("TF003").getPho_ver());

        // "否", then "是" to the firmware alone: downloaded again, larger now, and cancelled
        // while both files are coming in
        byte[] big = new byte[8 << 20];
        Files.write(new File(served, FW1).toPath(), big);
        Files.write(new File(served, FW2).toPath(), big);
        // "No" turns the same dialog into the plain firmware offer; the "yes" that follows starts
        // a firmware-only download.
        question.findViewById(R.id.dialog_no).performClick();
        assertEquals("有新的固件是否下载？", text(question, R.id.dialog_tips_info_1));
        question.findViewById(R.id.dialog_yes).performClick();
        File part1 = new File(folder, FW1), part2 = new File(folder, FW2);
        // Both parts must have data and the progress dialog must be showing, so the close below
        // lands on two running downloads.
        runUntil(() -> part1.length() > 0 && part2.length() > 0 && dialog.isShowing());
        assertTrue(((ProgressBar) dialog.findViewById(R.id.fw_download_progress)).getProgress() < 100);
        // Closing the dialog cancels the downloads. Once the pool has no active threads, the
        // partly written files must be gone.
        dialog.findViewById(R.id.updata_close).performClick();
        ThreadPoolExecutor downloads = field(activity, "fixedThreadExecutor");
        waitFor(() -> downloads.getActiveCount() == 0);
        assertEquals(0, folder.list().length);
    }
}
