/*
 * Opens PhotoActivity from the camera's and the local photo lists and checks what it shows as the
 * user steps and wraps through them, hands a photo to BeautyActivity and pinches or pans it.
 * Unlike the other camera tests it does not extend StandInCameraRun: only the first test starts
 * the camera, and the others work from files written on the spot. tap clicks a list row and builds
 * the viewer from the intent that row started; shown and showsCameraPhoto read the viewer's
 * bitmap; touch and pinch build MotionEvents and dispatch them to the view.
 */
package com.zalvenix.wificam;

import static com.zalvenix.wificam.StandInCameraRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.zalvenix.wificam.entity.PathEntity;
import com.zalvenix.wificam.stub.StandInCamera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The photo viewer on the camera's and the local list, and its hand-over to the editor. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    /**
     * A folder of its own, since this class does not get the one from StandInCameraRun.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final LetvApplication app = (LetvApplication) RuntimeEnvironment.getApplication();

    /**
     * Returns null while the ImageView has no drawable yet, which lets waitFor keep polling
     * instead of failing.
     */
    private static Bitmap shown(PhotoActivity p) {
        BitmapDrawable d = (BitmapDrawable) ((android.widget.ImageView) p.findViewById(R.id.iv_photo)).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    /** The shown picture is the camera's photo at that URL: same size and the same colour at (8, 8). */
    private static boolean showsCameraPhoto(PhotoActivity p, BufferedImage photo) {
        Bitmap b = shown(p);
        if (b == null || b.getWidth() != photo.getWidth() || b.getHeight() != photo.getHeight()) return false;
        // Compares the blue, green and red bytes (shifts 0, 8 and 16), leaving alpha out, each
        // within 12 to allow for two different JPEG decoders: 0xFF804020 against 0xFF7F4622
        // differs by 2, 6 and 1, so it matches.
        int a = b.getPixel(8, 8), e = photo.getRGB(8, 8);
        for (int shift = 0; shift < 24; shift += 8)
            if (Math.abs((a >> shift & 0xff) - (e >> shift & 0xff)) > 12) return false;
        return true;
    }

    /**
     * Waits until the RecyclerView has laid out a holder at that position, clicks it and checks
     * the started intent; getNextStartedActivity removes that intent from the queue, and the
     * viewer is built from it.
     */
    private static PhotoActivity tap(android.app.Activity list, int recyclerId, int position) throws Exception {
        RecyclerView recy = (RecyclerView) list.findViewById(recyclerId);
        waitFor(() -> recy.findViewHolderForAdapterPosition(position) != null);
        recy.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(position, next.getIntExtra("PhotoIndex", -1));
        return Robolectric.buildActivity(PhotoActivity.class, next).setup().get();
    }

    @Test
    public void cameraPhotoOpensFromDvrPhotosMovesToItsNeighboursAndClosesWithTheCard() throws Exception {
        // The camera is started here and stopped in finally, even when the test fails.
        StandInCamera camera = StandInCameraRun.start(tmp.newFolder("card"));
        try {
            Robolectric.buildActivity(ConnectActivity.class).setup(); // it keeps the session state
            app.startSession();
            // Both the session state and the two photos on the camera's list come from its
            // replies.
            waitFor(() -> app.isSessionState() && app.getDvrPhotosPath().size() == 2);
            List<BufferedImage> photos = new ArrayList<>();
            // Each photo is fetched over HTTP from its getFilepath_M URL, as the reference
            // showsCameraPhoto compares the viewer's bitmap with.
            for (PathEntity e : app.getDvrPhotosPath()) photos.add(ImageIO.read(new URL(e.getFilepath_M())));

            DvrPhotosActivity dvr = Robolectric.buildActivity(DvrPhotosActivity.class).setup().get();
            PhotoActivity p = tap(dvr, R.id.recy_dvr_photos_video, 1);
            // A camera list's viewer gets Choose 0, and its edit button stays hidden.
            assertEquals(0, p.getIntent().getIntExtra("Choose", -1));
            assertTrue(p.findViewById(R.id.btn_photo_edit).getVisibility() != android.view.View.VISIBLE);
            waitFor(() -> showsCameraPhoto(p, photos.get(1)));
            p.findViewById(R.id.btn_photo_prev).performClick();
            waitFor(() -> showsCameraPhoto(p, photos.get(0)));
            p.findViewById(R.id.btn_photo_prev).performClick(); // wraps to the last
            waitFor(() -> showsCameraPhoto(p, photos.get(1)));
            p.findViewById(R.id.btn_photo_next).performClick(); // wraps to the first
            waitFor(() -> showsCameraPhoto(p, photos.get(0)));

            camera.removeCard(); // 1027: the camera's photos are gone
            waitFor(p::isFinishing);
        } finally {
            // Does what StandInCameraRun's @After would do, as this class does not extend it.
            app.closeSocket();
            camera.stop();
        }
    }

    @Test
    public void localPhotoOpensFromTheGalleryMovesToItsNeighboursAndASavedEditJoinsTheList() throws Exception {
        File pho = new File(Environment.getExternalStorageDirectory(), "WifiCam/PHO");
        // mkdirs must create the folder, so it must not exist before the test.
        assertTrue(pho.mkdirs());
        for (int i = 1; i <= 3; i++) {
            File jpg = new File(pho, "IMG_" + i + ".jpg");
            // Each photo is 20 px high and 30, 40 or 50 px wide, so the viewer's bitmap width
            // tells which one it shows.
            ImageIO.write(new BufferedImage(20 + 10 * i, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
            app.addLocalPhotosPath(new PathEntity("IMG_" + i, false, false, false, null, jpg.getPath(), jpg.getPath(), jpg.getPath()));
        }
        // the list is newest first: IMG_3 (50 px wide), IMG_2 (40), IMG_1 (30)
        LocalPhotosActivity gallery = Robolectric.buildActivity(LocalPhotosActivity.class).setup().get();
        // Position 1 of the newest-first list is IMG_2.
        PhotoActivity p = tap(gallery, R.id.recy_local_photos, 1);
        assertEquals(1, p.getIntent().getIntExtra("Choose", -1));
        assertEquals("PhotoActivity_Local", app.getCurrentActivity());
        List<Integer> widths = new ArrayList<>();
        widths.add(shown(p).getWidth());
        // From index 1 (40 px): prev gives index 0 (50), prev wraps to index 2 (30), next wraps to
        // index 0 (50), next gives index 1 (40), which is the list asserted below.
        for (int id : new int[] {R.id.btn_photo_prev, R.id.btn_photo_prev, R.id.btn_photo_next, R.id.btn_photo_next}) {
            p.findViewById(id).performClick();
            widths.add(shown(p).getWidth());
        }
        assertEquals(Arrays.asList(40, 50, 30, 50, 40), widths);

        // edit IMG_2: the editor opens on its file and its saved copy joins the local list
        p.findViewById(R.id.btn_photo_edit).performClick();
        // The editor is started for a result, so it is taken from the result queue.
        ShadowActivity.IntentForResult edit = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(BeautyActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(new File(pho, "IMG_2.jpg").getPath(), edit.intent.getStringExtra("imageUrl"));
        BeautyActivity beauty = Robolectric.buildActivity(BeautyActivity.class, edit.intent).setup().get();
        beauty.findViewById(R.id.btn_beauty_photos_save).performClick();
        // Robolectric does not pass the editor's result back by itself, so the test gives the
        // viewer BeautyActivity's result code and intent.
        shadowOf(p).receiveResult(edit.intent, shadowOf(beauty).getResultCode(), shadowOf(beauty).getResultIntent());
        List<String> titles = new ArrayList<>();
        for (PathEntity e : app.getLocalPhotosPath()) titles.add(e.getTitle());
        // The saved copy goes into the list right before the photo it was made from.
        assertEquals(Arrays.asList("IMG_3", "IMG_2_b1", "IMG_2", "IMG_1"), titles);
        assertEquals(new File(pho, "IMG_2_b1.jpg").getPath(), app.getLocalPhotosPath().get(1).getFilepath_M());
        assertTrue(new File(pho, "IMG_2_b1.jpg").isFile());
    }

    /** One finger at (x, y), or two with the second pair; a pointer action concerns finger 1. */
    private static void touch(View v, int action, float... xy) {
        // Coordinates come in x, y pairs; an odd last value is dropped by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // With two fingers the pointer index is 1, so a POINTER_DOWN or POINTER_UP concerns the
        // second finger.
        if (n == 2) action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Down and event time are 0; the precisions are 1 and every other field is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * The fingers sit from above and below y, then move to to, so the zoom is to over from: 50 to
     * 100 doubles it, and 100 to 40 takes it to 0.4 of that, 0.8 in all.
     */
    private static void pinch(View v, float x, float y, float from, float to) {
        touch(v, MotionEvent.ACTION_DOWN, x, y - from);
        touch(v, MotionEvent.ACTION_POINTER_DOWN, x, y - from, x, y + from);
        touch(v, MotionEvent.ACTION_MOVE, x, y - to, x, y + to);
        touch(v, MotionEvent.ACTION_POINTER_UP, x, y - to, x, y + to);
        touch(v, MotionEvent.ACTION_UP, x, y - to);
    }

    /**
     * In Matrix.getValues, index 2 is the x translation and index 5 the y translation.
     */
    private static float[] matrix(View v) {
        float[] m = new float[9];
        ((android.widget.ImageView) v).getImageMatrix().getValues(m);
        return m;
    }

    @Test
    public void aZoomedOutPhotoPansUpByTheFingersStepAndKeepsThePanWhenASecondFingerJoins() throws Exception {
        File jpg = tmp.newFile("IMG_1.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        app.addLocalPhotosPath(new PathEntity("IMG_1", false, false, false, null, jpg.getPath(), jpg.getPath(), jpg.getPath()));
        // Opened without a list tap, with Choose 1 for the local list, so no PhotoIndex is given.
        PhotoActivity p = Robolectric.buildActivity(PhotoActivity.class, new Intent().putExtra("Choose", 1)).setup().get();
        // Lets the layout run so that the view's width and height are known.
        shadowOf(Looper.getMainLooper()).idle();
        View v = p.findViewById(R.id.iv_photo);
        float w = v.getWidth(), h = v.getHeight();
        pinch(v, w - 20, h / 2, 50, 100); // twice as big, about the right edge
        pinch(v, 40, h / 2, 100, 40); // then to 0.8 of the view: shorter than it, its left edge out
        float left = matrix(v)[2], top = matrix(v)[5];
        // A negative x translation puts the left edge outside the view; a y translation above 10
        // leaves space above the shorter photo.
        assertTrue(left < 0 && top > 10);

        touch(v, MotionEvent.ACTION_DOWN, 100, h / 2);
        touch(v, MotionEvent.ACTION_MOVE, 102, h / 2 - 5); // a small step right and up
        assertEquals(left + 2, matrix(v)[2], 0.5f);
        assertEquals(top - 5, matrix(v)[5], 0.5f);
        // The second finger lands 100 px below the first; as neither finger then moves, the spread
        // stays 100 and nothing zooms.
        touch(v, MotionEvent.ACTION_POINTER_DOWN, 102, h / 2 - 5, 102, h / 2 + 95);
        touch(v, MotionEvent.ACTION_MOVE, 102, h / 2 - 5, 102, h / 2 + 95); // fingers still: no zoom
        assertEquals(left + 2, matrix(v)[2], 0.5f);
        assertEquals(top - 5, matrix(v)[5], 0.5f);
    }
}
