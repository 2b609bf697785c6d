package com.brisavio.remotecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.zalvenix.wificam.stub.StandInCamera;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** RemoteCam against the stand-in camera, through a listener that records its events. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteCamTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    private StandInCamera camera;
    private RemoteCam cam;
    private volatile boolean cancelUpload;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(tmp.newFolder("card"));
        camera.start(0, 0);
        CommonUtility.CAMERA_IP = "127.0.0.1";
        CommonUtility.CAMERA_CMD_PORT = camera.cmdPort();
        CommonUtility.CAMERA_HTTP_PORT = camera.httpPort();
        cam = new RemoteCam(RuntimeEnvironment.getApplication());
        cam.setChannelListener((event, data, message) -> {
            events.add(new Object[]{event, data});
            if (event == 515 && cancelUpload) cam.cancelPutFile("/tmp/SD0/TF003.bin");
        });
        cam.setQuerySessionFlag(true);
    }

    @After
    public void tearDown() {
        cam.closeSocket();
        camera.stop();
    }

    /** The parameter of the next event numbered event; other events on the way are skipped. */
    private Object await(int event) throws InterruptedException {
        while (true) {
            Object[] e = events.poll(15, TimeUnit.SECONDS);
            if (e == null) throw new AssertionError("no event " + event);
            if ((Integer) e[0] == event) return e[1];
        }
    }

    private void startSession() throws InterruptedException {
        cam.reset();
        cam.setWifiSSID(camera.ssid());
        cam.startSession();
        assertEquals(1, await(23));
    }

    @Test
    public void sessionInfoListingsAndSettings() throws Exception {
        startSession();
        cam.appStatus();
        cam.getDevInfo();
        cam.requestFolder("normal");
        cam.setSetting("\"type\":\"micphone\",\"param\":\"off\"");
        cam.getAllSettings();
        await(148);
        await(160);
        JSONObject info = new JSONObject((String) await(147));
        assertEquals(1, info.getInt("SD"));
        assertEquals(3, new JSONObject((String) await(153)).getJSONArray("listing").length());
        JSONObject set = (JSONObject) await(12);
        assertEquals("micphone", set.getString("type"));
        assertEquals(0, set.getInt("rval"));
        JSONObject all = (JSONObject) await(10);
        assertTrue(all.getJSONArray("param").toString().contains("{\"micphone\":\"Off\"}"));
        cam.getTotalDiskSpace();
        cam.getTotalFreeSpace();
        assertTrue(Long.parseLong((String) await(15)) > Long.parseLong((String) await(15)));
        cam.stopSession();
        assertEquals(0, await(24));
    }

    @Test
    public void refusedAndUnreachableSessions() throws Exception {
        camera.startEventClip();
        cam.startSession();
        assertNull(await(48));
        camera.stop();
        cam.reset();
        cam.startSession();
        assertNull(await(4));
    }

    @Test
    public void downloadSavesUnderTheTitleAndReportsFailures() throws Exception {
        startSession();
        cam.requestFolder("event");
        String name = new JSONObject((String) await(154)).getJSONArray("listing")
                .getJSONObject(0).getString("filename");
        cam.getFile("/tmp/SD0/EVT/M_video/" + name);
        assertEquals(100, await(512));
        String path = (String) await(514);
        String title = name.substring(name.indexOf('_') + 1, name.length() - 5);
        assertEquals(Environment.getExternalStorageDirectory() + "/WifiCam/EVT/" + title + ".MP4",
                path);
        assertArrayEquals(Files.readAllBytes(new File(tmp.getRoot(), "card/EVT/M_video/" + name)
                .toPath()), Files.readAllBytes(new File(path).toPath()));
        cam.getFile("/tmp/SD0/PHO/M_photo/DVR_19990101_000000_999A.JPG");
        assertTrue(((String) await(520)).endsWith("/WifiCam/PHO/19990101_000000_999.JPG"));
    }

    @Test
    public void uploadReportsProgressAndCancel() throws Exception {
        startSession();
        File fw = tmp.newFile("TF003.bin");
        Files.write(fw.toPath(), new byte[100 * 1024]);
        cam.cutDir("/tmp/SD0");
        cam.putFile(fw.getPath(), "/tmp/SD0/TF003.bin");
        assertEquals(fw.getPath(), await(515));
        int sent = 0;
        Object[] e;
        while ((Integer) (e = events.poll(15, TimeUnit.SECONDS))[0] == 516) sent += (Integer) e[1];
        assertEquals(100 * 1024, sent);
        assertEquals(517, e[0]);
        await(1030);
        assertEquals(100 * 1024, new File(tmp.getRoot(), "card/TF003.bin").length());
        cam.burnFW("/tmp/SD0/");
        cam.getDevInfo();
        await(147);
        assertEquals("[TF003.bin]", camera.burned().toString());

        cancelUpload = true; // as soon as it starts
        cam.putFile(fw.getPath(), "/tmp/SD0/TF003.bin");
        await(515);
        Object[] next = events.poll(15, TimeUnit.SECONDS);
        assertEquals(1032, next[0]);
        assertTrue(!new File(tmp.getRoot(), "card/TF003.bin").exists());
    }
}
