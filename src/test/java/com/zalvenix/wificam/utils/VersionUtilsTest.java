/*
 * Checks VersionUtils against the test manifest's version name 1.0 and code 1, and checks that its
 * app and firmware comparators return 1, -1 or 0.
 */
package com.zalvenix.wificam.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VersionUtilsTest {

    @Test
    public void installedVersionComesFromTheManifest() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1.0", VersionUtils.getVerName(context));
        assertEquals(1, VersionUtils.getVerCode(context));
    }

    @Test
    public void appVersionsCompareByNumberNotText() {
        // 1.12 beats 1.9 because the parts compare as numbers, 12 > 9, whereas text order would
        // put 1.9 first.
        assertEquals(1, VersionUtils.compareApkVersion("WifiCam_v1.12", "WifiCam_v1.9"));
        assertEquals(-1, VersionUtils.compareApkVersion("WifiCam_v1.0", "WifiCam_v2.0"));
        assertEquals(0, VersionUtils.compareApkVersion("WifiCam_v2.3", "WifiCam_v2.3"));
        // A blank second version loses to a real one.
        assertEquals(1, VersionUtils.compareApkVersion("WifiCam_v1.0", " "));
    }

    @Test
    public void firmwareVersionsCompareTheirLastDashedPart() {
        // Compares what follows the last dash part by part: 1.2.10 against 1.2.9 comes down to 10
        // > 9.
        assertEquals(1, VersionUtils.compareFwVersion("TF003-1.2.10", "TF003-1.2.9"));
        assertEquals(-1, VersionUtils.compareFwVersion("TF003-1.2.3", "TF003-1.3.0"));
        assertEquals(0, VersionUtils.compareFwVersion("TF003-1.2.3", "TF003-1.2.3"));
        // An empty version counts as older.
        assertEquals(-1, VersionUtils.compareFwVersion("", "TF003-1.2.3"));
        assertEquals(0, VersionUtils.compareFwVersion("TF003-1.2", "TF003-1.2.3")); // one dot: not comparable
    }
}
