/*
 * Tests joining the camera's WiFi under a ShadowWifiManager subclass that holds three scanned
 * networks: an unrelated one, the camera's WPA network, and a stronger WEP network named OTHER.
 * The list shows two rows, the camera networks. Screens are opened through open, which keeps each
 * controller so tearDown can pause them. A test types a password and taps a row or feeds a QR
 * result; radio then acts as the network, giving the connection an address only for the camera's
 * SSID and password and advancing the main looper one second. The tests follow the result into
 * ConnectActivity, the saved SSID and password, the camera session and the live view. app, camera
 * and waitFor come from StandInCameraRun.
 */
package com.zalvenix.wificam;

import static com.zalvenix.wificam.StandInCameraRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Joining the camera's WiFi from the list, by QR code and by the quick connect. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiConnectTest.Radio.class)
public class WifiConnectTest extends StandInCameraRun {
    /** Scan results as the platform gives them, a new list each time (WifiListActivity clears the last one). */
    @Implements(WifiManager.class)
    public static class Radio extends ShadowWifiManager {
        @Implementation
        protected List<ScanResult> getScanResults() {
            // super returns the shadow's stored list. Handing out a copy keeps the results for the
            // next scan after the activity clears its list.
            return new ArrayList<>(super.getScanResults());
        }
    }

    private static final String OTHER = "MyDVR-0B02"; // a stronger camera network, listed first

    private WifiManager wifi;
    /**
     * Every activity opened through open, in order. tearDown pauses them all, and the home-key
     * test pauses and resumes the first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // ScanResult.level is in dBm, so higher is stronger. OTHER at -30 beats the camera's -50
        // and becomes the list's first row and its initial selection.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
                scan("HomeNet", "[WPA2-PSK-CCMP][ESS]", -20), scan(camera.ssid(), "[WPA2-PSK-CCMP][ESS]", -50),
                scan(OTHER, "[WEP][ESS]", -30))));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause(); // stops WifiListActivity's scan timer
    }

    private static ScanResult scan(String ssid, String capabilities, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.capabilities = capabilities;
        r.level = level;
        return r;
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass retargets the given intent and returns it, so a request captured from
        // ConnectActivity opens WifiListActivity with its own extras. setup runs the activity
        // through to resumed.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup();
        opened.add(c);
        return c.get();
    }

    /** The WiFi radio: the network last enabled is joined, with an address, only with the camera's password. */
    private WifiConfiguration radio() throws Exception {
        // first is the network id last passed to enableNetwork. Its configuration keeps SSID and
        // key wrapped in quotes, as WifiConfiguration stores them.
        WifiConfiguration c = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        // Only this pairing gets an address. Any other join stays without one, which the
        // wrong-password test relies on to run out of time.
        if (c.SSID.equals("\"" + camera.ssid() + "\"") && ("\"" + camera.wifiPassword() + "\"").equals(c.preSharedKey)) {
            WifiInfo info = wifi.getConnectionInfo();
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
            shadowOf(wifi).setConnectionInfo(info);
        }
        // One second of main-looper time lets the delayed work that follows a join run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return c;
    }

    /** WifiListActivity once its scan lists the two camera networks, with the password typed. */
    private WifiListActivity wifiList(Intent intent, String password) throws Exception {
        WifiListActivity list = open(WifiListActivity.class, intent);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.wifi_list_view);
        // The rows are filled from a scan that arrives after creation, hence the wait for two.
        waitFor(() -> rows.getChildCount() == 2);
        ((EditText) list.findViewById(R.id.wifi_password)).setText(password);
        return list;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listAndPasswordConnectReachesConnectActivityAndOpensTheLiveView() throws Exception {
        ConnectActivity connect = open(ConnectActivity.class, new Intent());
        connect.findViewById(R.id.tv_connect).performClick(); // nothing saved yet
        assertEquals("您还未连接过录像仪", ShadowToast.getTextOfLatestToast());
        // With nothing saved, the click both shows the toast and starts WifiListActivity for a
        // result; the same intent also appears among the started activities.
        Intent request = shadowOf(connect).getNextStartedActivityForResult().intent;
        assertEquals(request, shadowOf(connect).getNextStartedActivity());
        WifiListActivity list = wifiList(request, camera.wifiPassword());
        // Nothing has been tapped yet, so the title shows the first row.
        assertEquals(OTHER, text(list, R.id.wifi_title));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.wifi_list_view);
        assertEquals(camera.ssid(), ((TextView) rows.getChildAt(1).findViewById(R.id.tv_wifi_name)).getText());
        // Row 1 is the camera's network.
        rows.getChildAt(1).performClick();
        list.findViewById(R.id.wifi_add).performClick();

        // the cipher is the tapped row's (WPA), not the first row's (WEP)
        assertEquals(WifiConfiguration.KeyMgmt.WPA_PSK, radio().allowedKeyManagement.nextSetBit(0));
        assertTrue(list.isFinishing());
        // The list finishes with 99 after this join. Handing 99 back to ConnectActivity is what
        // starts the session.
        assertEquals(99, shadowOf(list).getResultCode());
        assertEquals(View.GONE, list.findViewById(R.id.wait_wifi_connecting).getVisibility());
        shadowOf(connect).receiveResult(request, 99, shadowOf(list).getResultIntent());
        assertEquals("正在连接...", text(connect, R.id.tv_connect));
        // The joined network is kept in the fw_version preferences, the same store the
        // quick-connect test seeds.
        assertEquals(camera.ssid(), app.getSharedPreferences("fw_version", 0).getString("WifiSSID", ""));
        assertEquals(camera.wifiPassword(), app.getSharedPreferences("fw_version", 0).getString("WifiPW", ""));
        // the session starts on the camera and the live view opens
        waitFor(() -> shadowOf(connect).peekNextStartedActivity() != null);
        assertEquals(LivePlayerActivity.class.getName(),
                shadowOf(connect).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.isSessionState());
    }

    @Test
    public void qrConnectJoinsAndStoresTheScannedNetwork() throws Exception {
        WifiListActivity list = wifiList(new Intent(), camera.wifiPassword());
        assertEquals(OTHER, text(list, R.id.wifi_title)); // the selected row is not the scanned one
        list.findViewById(R.id.wifi_scan).performClick();
        // wifi_scan opens the QR CaptureActivity for a result. The fed result carries the camera's
        // SSID as the scanned text, and the join uses the password typed earlier.
        Intent scan = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 0x01).putExtra("result_string", camera.ssid()));

        // WPA_PSK comes from the scanned SSID's own row, even though OTHER (WEP) stayed selected.
        assertEquals(WifiConfiguration.KeyMgmt.WPA_PSK, radio().allowedKeyManagement.nextSetBit(0));
        assertEquals(99, shadowOf(list).getResultCode());
        assertEquals(camera.ssid(), app.getConWifiSSID());
    }

    @Test
    public void quickConnectReusesTheSavedNetworkUntilTheAppGoesHome() throws Exception {
        // commit writes synchronously, so ConnectActivity reads the saved network when it starts.
        app.getSharedPreferences("fw_version", 0).edit().putString("WifiSSID", camera.ssid())
                .putString("WifiPW", camera.wifiPassword()).commit();
        ConnectActivity connect = open(ConnectActivity.class, new Intent());
        connect.findViewById(R.id.tv_connect).performClick();
        assertEquals("正在连接...", text(connect, R.id.tv_connect));
        // The join happens after the click returns, so radio can only run once a network has been
        // enabled.
        waitFor(() -> shadowOf(wifi).getLastEnabledNetwork() != null);

        assertEquals("\"" + camera.ssid() + "\"", radio().SSID);
        assertEquals("连接wifi成功", ShadowToast.getTextOfLatestToast());
        waitFor(app::isSessionState);

        // Home: the app is no longer in front, and 3 s later the camera's session ends
        opened.get(0).pause();
        ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), null);
        // IMPORTANCE_CACHED makes the process count as not in front.
        behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(behind));
        // The home key arrives as ACTION_CLOSE_SYSTEM_DIALOGS with the reason extra homekey.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        waitFor("the session to end", () -> !app.isSessionState());
        // After resume the button is back to its connect text and btn_dvr is disabled, as no
        // session is active.
        opened.get(0).resume();
        assertEquals("连接录像仪", text(connect, R.id.tv_connect));
        assertFalse(connect.findViewById(R.id.btn_dvr).isEnabled());
    }

    @Test
    public void aWrongPasswordFailsAndCancelAndTheHoldOffReportCancelled() throws Exception {
        ConnectActivity connect = open(ConnectActivity.class, new Intent());
        // dvr_setting_wifi is a second way into the list, also started for a result.
        connect.findViewById(R.id.dvr_setting_wifi).performClick();
        // Eight characters, enough to pass the length check, but not the camera's password.
        WifiListActivity list = wifiList(shadowOf(connect).getNextStartedActivityForResult().intent, "87654321");
        ((RecyclerView) list.findViewById(R.id.wifi_list_view)).getChildAt(1).performClick();

        // not joined within the time allowed: failed (1), the network is not kept
        list.findViewById(R.id.wifi_add).performClick();
        // The join is recorded without an address, so the waiting view stays up.
        radio();
        assertEquals(View.VISIBLE, list.findViewById(R.id.wait_wifi_connecting).getVisibility());
        // Twenty seconds of looper time run past the allowed time. The list then sets 98 and shows
        // a dialog, and ConnectActivity keeps its connect text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(98, shadowOf(list).getResultCode());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("连接录像仪", text(connect, R.id.tv_connect));
        // The failed network's configuration has been removed again.
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        ShadowDialog.getLatestDialog().dismiss();

        // cancelled (2) by the user; both screens hear it once
        list.findViewById(R.id.wifi_add).performClick();
        list.findViewById(R.id.wifi_connect_cancel).performClick();
        assertEquals("连接取消", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.findViewById(R.id.wait_wifi_connecting).getVisibility());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        // No further toast during the next 30 s shows that the cancelled join does not report a
        // second time, for example from its timer.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // within 15 s of a camera restart it does not join: cancelled (2)
        app.setAgreeConWifi(false);
        ((EditText) list.findViewById(R.id.wifi_password)).setText(camera.wifiPassword());
        // Even with the right password the join is refused at once. There is exactly one new
        // toast, no configuration is kept, and the list stays open.
        list.findViewById(R.id.wifi_add).performClick();
        // idle runs the tasks already posted without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.findViewById(R.id.wait_wifi_connecting).getVisibility());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("连接取消", ShadowToast.getTextOfLatestToast());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        assertFalse(list.isFinishing());
    }

    @Test
    public void aRowWithoutAPositionSelectsNothing() throws Exception {
        WifiListActivity list = wifiList(new Intent(), camera.wifiPassword());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.wifi_list_view);
        // NO_POSITION (-1) is what a holder that is not laid out reports. The click must select
        // nothing, so the title keeps OTHER.
        list.onItemClick(rows.getChildAt(1), RecyclerView.NO_POSITION); // its holder not laid out
        assertEquals(OTHER, text(list, R.id.wifi_title));
    }

    @Test
    public void aShortPasswordIsRefused() throws Exception {
        // Seven characters, one under the eight required. No network is added and the waiting view
        // stays hidden.
        WifiListActivity list = wifiList(new Intent(), "1234567");
        list.findViewById(R.id.wifi_add).performClick();
        assertEquals("密码长度至少8位", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.findViewById(R.id.wait_wifi_connecting).getVisibility());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }
}
