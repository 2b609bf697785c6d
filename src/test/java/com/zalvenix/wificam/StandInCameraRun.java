package com.zalvenix.wificam;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brisavio.remotecamera.CommonUtility;
import com.zalvenix.wificam.stub.StandInCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test plumbing: the stand-in camera as the app's camera, and waiting for what it answers. A test
 * class that extends it has the camera running, its card in tmp, for each test.
 */
abstract class StandInCameraRun {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    StandInCamera camera;
    File card;
    LetvApplication app;

    @Before
    public void startTheCamera() throws IOException {
        card = tmp.newFolder("card");
        camera = start(card);
        app = (LetvApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopTheCamera() {
        app.closeSocket();
        camera.stop();
    }

    /** A stand-in camera on 127.0.0.1 with its card in the folder card; the app is pointed at it. */
    static StandInCamera start(File card) throws IOException {
        StandInCamera camera = new StandInCamera(card);
        camera.start(0, 0);
        CommonUtility.CAMERA_IP = "127.0.0.1";
        CommonUtility.CAMERA_CMD_PORT = camera.cmdPort();
        CommonUtility.CAMERA_HTTP_PORT = camera.httpPort();
        // no update server here: the update checks get a 404 from the camera, never the vendor
        LetvApplication.updataInfoPath = CommonUtility.cameraHttpRoot() + "/DVR_APP.txt";
        LetvApplication.updataFwInfoPath = CommonUtility.cameraHttpRoot() + "/TF003.txt";
        return camera;
    }

    /** The value of o's own field name, however it is declared. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor("a condition", done);
    }

    /**
     * Runs the main looper until done holds: the camera's replies and the app's timers come on
     * threads of their own and post to it.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
            // the looper's clock moves on with the real one (Picasso and the app's delays run on it)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
