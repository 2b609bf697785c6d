package com.zalvenix.wificam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** BeautyActivity's save: the copy's name and place, and the toast saveBitmap's result picks. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorSaveTest {

    @Test
    public void theCopyIsSavedBesideTheOriginalOrTheFailureIsSaid() throws Exception {
        File pho = new File(Environment.getExternalStorageDirectory(), "WifiCam/PHO");
        assertTrue(pho.isDirectory() || pho.mkdirs());
        File photo = new File(pho, "X.jpg");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        assertTrue(new File(pho, "X_b1.jpg").createNewFile()); // an earlier copy
        Intent open = new Intent().putExtra("imageUrl", photo.getPath());

        BeautyActivity editor = Robolectric.buildActivity(BeautyActivity.class, open).setup().get();
        editor.findViewById(R.id.btn_beauty_photos_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File copy = new File(pho, "X_b2.jpg");
        assertTrue(copy.length() > 0);
        assertEquals(copy.getPath(), shadowOf(editor).getResultIntent().getStringExtra("beautyUrl"));
        assertTrue(editor.isFinishing());

        BeautyActivity again = Robolectric.buildActivity(BeautyActivity.class, open).setup().get();
        for (File f : pho.listFiles()) assertTrue(f.delete());
        assertTrue(pho.delete()); // the folder is gone before the save
        again.findViewById(R.id.btn_beauty_photos_save).performClick();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }
}
