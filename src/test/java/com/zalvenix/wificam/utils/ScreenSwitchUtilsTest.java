/*
 * Opens VideoPlayerActivity on one registered local video and calls ScreenSwitchUtils' orientation
 * callback directly with sensor angles. A reading of 90° turns the player to landscape. Back in
 * landscape brings it to portrait without finishing the activity. A 270° reading right after that
 * is ignored, and the same reading after seven seconds of main-looper time turns the player to
 * landscape again.
 */
package com.zalvenix.wificam.utils;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.zalvenix.wificam.LetvApplication;
import com.zalvenix.wificam.VideoPlayerActivity;
import com.zalvenix.wificam.entity.PathEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The player turns with the phone; Back in landscape brings it to portrait and holds it there. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSwitchUtilsTest {
    @Test
    public void thePlayerTurnsWithThePhoneAndBackHoldsPortraitForSevenSeconds() {
        LetvApplication app = (LetvApplication) RuntimeEnvironment.getApplication();
        // The player needs a local video to open. The intent's VideoIndex 0 points at this single
        // entry.
        app.addLocalVideosPath(new PathEntity("2026_1218_101010", false, true, false, null, null,
                "/sdcard/WifiCam/DRF/2026_1218_101010.MP4", "/sdcard/WifiCam/DRF/2026_1218_101010.MP4"));
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("ChooseVideo", 3).putExtra("VideoIndex", 0)).setup();
        VideoPlayerActivity player = controller.get();
        ScreenSwitchUtils phone = ScreenSwitchUtils.init(app);

        phone.onOrientation(90); // on its side
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        Configuration landscape = new Configuration(player.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The activity is told it is now landscape, the state in which Back turns it instead of
        // finishing it.
        controller.configurationChange(landscape);

        player.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(player.isFinishing());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        // Inside the hold, a sideways reading leaves portrait in place.
        phone.onOrientation(270);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        // Seven seconds of looper time outlast the hold that Back set.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        phone.onOrientation(270);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }
}
