/*
 * Checks what StartActivity does with and without the runtime permissions in PERMISSIONS: with
 * them it registers the files found under WifiCam on external storage and hands over to
 * ConnectActivity; without them it finishes. Empty files stand for videos and photos, created by
 * touch.
 */
package com.zalvenix.wificam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * The full set a start needs; Launch grants this same array.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_MULTICAST_STATE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};

    /**
     * Creates an empty file, and any missing folders, under external storage.
     */
    private static void touch(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
    }

    @Test
    public void withPermissionsTheLocalFilesAreRegisteredAndConnectOpens() throws Exception {
        // Two videos, one each in DRF and EVT, and two photos in PHO, so each local list should
        // hold two.
        touch("WifiCam/DRF/2026_1218_101010.MP4");
        touch("WifiCam/EVT/2026_1218_101520.MP4");
        touch("WifiCam/PHO/2026_1218_102000.JPG");
        touch("WifiCam/PHO/2026_1218_103000.JPG");
        LetvApplication app = (LetvApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);

        final StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // gets it.
        StandInCameraRun.waitFor("ConnectActivity and the local lists", () -> shadowOf(activity).peekNextStartedActivity() != null
                && app.getLocalVideosPath().size() == 2 && app.getLocalPhotosPath().size() == 2);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The later photo comes first in the local list.
        assertEquals("2026_1218_103000", app.getLocalPhotosPath().get(0).getTitle());
    }

    @Test
    public void aRefusedPermissionFinishesTheApp() throws Exception {
        LetvApplication app = (LetvApplication) RuntimeEnvironment.getApplication();
        // Only one of the permissions is granted, so the screen has to ask for the others.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        // The user answers the system's permission dialog, which pauses and resumes the screen.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(controller.get().isFinishing());
        // The only screen started was the system's permission request, not ConnectActivity.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(controller.get()).getNextStartedActivity().getAction());
        // The permission request was removed from the queue above; null means nothing else,
        // ConnectActivity included, was started.
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }
}
