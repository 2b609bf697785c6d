package com.zalvenix.wificam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvenix.wificam.stub.StandInCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.nio.file.Files;
import java.util.Collections;

/**
 * The app's start as its host makes it, under Robolectric: the permissions granted, the stand-in
 * camera running on this machine with the app pointed at it, and its "MyDVR-" network in the WiFi
 * scan. It launches StartActivity and follows each screen the app hands over to, printing the
 * screen and its visible texts. Run: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        StandInCamera camera = StandInCameraRun.start(Files.createTempDirectory("card").toFile());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((android.app.Application) app).grantPermissions(StartActivityTest.PERMISSIONS);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(camera.ssid(), "02:00:00:00:00:01", "[WPA2-PSK-CCMP]", -40, 2437)));

        Activity activity = Robolectric.setupActivity(StartActivity.class);
        for (int screens = 0; activity != null && screens < 5; screens++) {
            print(activity);
            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(50);
            }
            activity = next == null || next.getComponent() == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        camera.stop();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
