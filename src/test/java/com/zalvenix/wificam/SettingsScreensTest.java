/*
 * Checks the settings screens against both the app's stored values and the camera's settings
 * reply, checks that a password the camera accepts is what the app reconnects with, and that
 * turning auto-off back on releases the screen lock. chosen tells whether a screen shows a button
 * as chosen by the resource its background came from. The screens stay open while the session's
 * replies arrive, so the tests also check that open screens update.
 */
package com.zalvenix.wificam;

import static com.zalvenix.wificam.StandInCameraRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/** The settings screens with the stand-in camera: its settings reply, a password change, the auto-off switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends StandInCameraRun {

    /**
     * A button counts as chosen when its background was created from R.mipmap.xuanzhang_d.
     */
    private static boolean chosen(Activity screen, int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId()
                == R.mipmap.xuanzhang_d;
    }

    @Test
    public void openSettingScreensShowTheCameraSettingsOfANewSession() throws Exception {
        // Set before the screens open, so they first show these values.
        app.setVideo_resolution(LetvApplication.VIDEO_RESOLUTION_LOW);
        app.setClip_duration(LetvApplication.CLIP_DURATION_ONE_MIN);
        app.setEvent_sensitivity(LetvApplication.EVENT_SENSITIVITY_HIGH);
        Activity quality = Robolectric.setupActivity(VideoQualityActivity.class);
        Activity time = Robolectric.setupActivity(VideoTimeSettingActivity.class);
        Activity impact = Robolectric.setupActivity(ImpactSettingActivity.class);
        assertTrue(chosen(quality, R.id.btn_video_quality_lower) && chosen(time, R.id.btn_video_time_setting_1)
                && chosen(impact, R.id.btn_impact_height));

        app.startSession(); // the camera's 1920x1080, 3min and low come in its settings reply
        // The screens opened above are not reopened: they must take up the camera's values while
        // open.
        waitFor("camera settings on the open screens", () -> chosen(quality, R.id.btn_video_quality_heigh)
                && chosen(time, R.id.btn_video_time_setting_3) && chosen(impact, R.id.btn_impact_lower));
    }

    @Test
    public void theCamerasMiddleResolutionLeavesNeitherQualityChosen() throws Exception {
        VideoQualityActivity quality = Robolectric.setupActivity(VideoQualityActivity.class);
        app.startSession();
        waitFor("the camera's 1920x1080", () -> chosen(quality, R.id.btn_video_quality_heigh));
        app.setSettingStatus(LetvApplication.VIDEO_RESOLUTION_MIDDLE); // 1280x720 60P, as another phone may set it
        // Reads the camera's settings again, after the change that setSettingStatus sent.
        app.getAllSetting();
        waitFor("the camera's 1280x720 60P", () -> app.getVideo_resolution() == LetvApplication.VIDEO_RESOLUTION_MIDDLE);
        // The middle resolution matches neither button, so neither is shown as chosen.
        assertFalse(chosen(quality, R.id.btn_video_quality_heigh) || chosen(quality, R.id.btn_video_quality_lower));
    }

    @Test
    public void turningAutoOffBackOnReleasesTheScreenLockHoweverOftenTheConnectScreenOpened() {
        // Auto-off stored as off in the preferences named by ConnectActivity.FW_VERSION, so the
        // connect screen holds the screen lock.
        app.getSharedPreferences(ConnectActivity.FW_VERSION, Context.MODE_PRIVATE).edit()
                .putString("AutoOffLight", "OFF").commit();
        Robolectric.setupActivity(ConnectActivity.class);
        Robolectric.setupActivity(ConnectActivity.class); // as after a return to it with CLEAR_TOP
        // Only the lock from the second connect screen is at hand; the test still needs it
        // released after one switch click.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        SettingListActivity settings = Robolectric.setupActivity(SettingListActivity.class);
        settings.findViewById(R.id.screen_close_switchCompat).performClick();
        assertTrue(app.isScreenAutoOffLight());
        assertFalse(lock.isHeld());
    }

    @Test
    public void anAcceptedPasswordIsTheOneToReconnectWith() throws Exception {
        app.setConWifiSSID(camera.ssid()); // as the connect screen left them
        app.setConWifiPW(camera.wifiPassword());
        app.startSession();
        ChangeWifiPasswordActivity screen = Robolectric.setupActivity(ChangeWifiPasswordActivity.class);
        EditText pw1 = screen.findViewById(R.id.tx_wifi_password1);
        EditText pw2 = screen.findViewById(R.id.tx_wifi_password2);
        // The first field is filled with the password the camera reports.
        waitFor("the camera's password", () -> pw1.getText().toString().equals(camera.wifiPassword()));

        pw1.setText("newpass88");
        pw2.setText("newpass88");
        screen.findViewById(R.id.save_wifi_password).performClick();
        // The camera takes the new password; then the app's value, the stored WifiPW and the
        // return to ConnectActivity are checked.
        waitFor("the camera's Wi-Fi restart", () -> camera.wifiPassword().equals("newpass88"));
        assertEquals("newpass88", app.getConWifiPW());
        assertEquals("newpass88", app.getSharedPreferences(ConnectActivity.FW_VERSION, Context.MODE_PRIVATE)
                .getString("WifiPW", ""));
        assertEquals(ConnectActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
