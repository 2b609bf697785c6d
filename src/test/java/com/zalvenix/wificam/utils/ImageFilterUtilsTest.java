/*
 * Checks ImageFilterUtils on a 3×2 ARGB_8888 picture whose six pixels include a half-transparent
 * one, pure white and pure black. Every listed effect code must give a same-size result that
 * differs from every other and from the source, and the source must stay untouched. Unknown codes
 * return the pixels unchanged, and the negative and grey effects must match exact per-pixel
 * formulas. clip, copy through a scratch file, reading that file back, and drawing empty text must
 * keep pixels where they belong.
 */
package com.zalvenix.wificam.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageFilterUtilsTest {
    /**
     * Row-major with width 3: indices 0–2 are the top row and 3–5 the bottom. The clip
     * expectations depend on this layout.
     */
    private static final int[] PIXELS = {
            Color.argb(255, 200, 30, 60), Color.argb(128, 10, 250, 90), Color.argb(255, 90, 90, 200),
            Color.argb(255, 255, 255, 255), Color.argb(255, 0, 0, 0), Color.argb(255, 120, 180, 40)};

    private static Bitmap picture() {
        Bitmap bmp = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bmp.setPixels(PIXELS, 0, 3, 0, 0, 3, 2);
        return bmp;
    }

    private static int[] pixels(Bitmap bmp) {
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return px;
    }

    @Test
    public void everyEffectGivesItsOwnSameSizeCopyAndLeavesTheSourceAlone() {
        Bitmap src = picture();
        Set<String> looks = new HashSet<>();
        // Each of the eleven codes must add a new pixel string to looks, so two codes giving the
        // same result fail. The check after the loop fails any code that returns the source
        // unchanged.
        for (int code : new int[]{0, 16, 2, 20, 12, 3, 4, 8, 10, 11, 1}) {
            Bitmap out = ImageFilterUtils.filterByType(src, code);
            assertEquals(3, out.getWidth());
            assertEquals(2, out.getHeight());
            assertTrue("effect " + code + " is its own", looks.add(Arrays.toString(pixels(out))));
        }
        assertFalse(looks.contains(Arrays.toString(PIXELS)));
        assertArrayEquals(PIXELS, pixels(src));
        // Codes outside the list, including negative ones, give the source pixels back.
        for (int code : new int[]{13, 99, -1})
            assertArrayEquals(PIXELS, pixels(ImageFilterUtils.filterByType(src, code)));

        int[] negative = pixels(ImageFilterUtils.filterByType(src, 16));
        int[] grey = pixels(ImageFilterUtils.filterByType(src, 1));
        for (int i = 0; i < PIXELS.length; i++) {
            int c = PIXELS[i];
            assertEquals(Color.argb(Color.alpha(c), 255 - Color.red(c), 255 - Color.green(c), 255 - Color.blue(c)),
                    negative[i]);
            // Integer luma weighted 299/587/114 per thousand and truncated. For (200, 30, 60):
            // (59800 + 17610 + 6840) / 1000 = 84. Alpha is carried over, so the 128 pixel stays
            // half transparent.
            int y = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            assertEquals(Color.argb(Color.alpha(c), y, y, y), grey[i]);
        }
    }

    @Test
    public void clipCutsBitmapPixelsAndTheScratchCopyRebuildsThePicture() {
        Bitmap src = picture();
        // x 1, y 0, width 2, height 2 covers columns 1–2 of both rows, which are indices 1, 2, 4
        // and 5.
        Bitmap part = ImageFilterUtils.clip(src, 1, 0, 2, 2);
        assertArrayEquals(new int[]{PIXELS[1], PIXELS[2], PIXELS[4], PIXELS[5]}, pixels(part));
        assertArrayEquals(PIXELS, pixels(src));

        // copy writes the pixels to the named scratch file and returns a bitmap of them.
        // getBmpFromFile rebuilds them given the size, and returns null for a zero size or a
        // missing file.
        Bitmap copy = ImageFilterUtils.copy(src, "ImageFilterUtilsTest.txt");
        assertArrayEquals(PIXELS, pixels(copy));
        assertArrayEquals(PIXELS, pixels(ImageFilterUtils.getBmpFromFile("ImageFilterUtilsTest.txt", 3, 2)));
        assertNull(ImageFilterUtils.getBmpFromFile("ImageFilterUtilsTest.txt", 0, 0));
        assertNull(ImageFilterUtils.getBmpFromFile("NoSuchScratch.txt", 3, 2));

        // Drawing empty text leaves every pixel as it was.
        assertArrayEquals(PIXELS, pixels(ImageFilterUtils.drawTextToXY(RuntimeEnvironment.getApplication(), src,
                "", true, true, 20, Color.RED, 0, 0, 3, 2, 1f)));
    }
}
