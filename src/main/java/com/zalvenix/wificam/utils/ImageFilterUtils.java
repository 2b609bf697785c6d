package com.zalvenix.wificam.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.zalvenix.wificam.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * The photo editor's image work: the scratch copy of the original, the crop, the filters of the
 * effects strip and the text overlay. Every method leaves its source bitmap untouched.
 */
public class ImageFilterUtils {
    private static final String TAG = "ImageFilterUtils";

    /**
     * Scratch files go to java.io.tmpdir, which Android sets to the app's cache folder.
     */
    private static File scratchFile(String fileName) {
        return new File(System.getProperty("java.io.tmpdir"), fileName);
    }

    /**
     * Returns a same-size copy of src and keeps its raw ARGB_8888 pixels, without a header, in the
     * scratch file fileName, for getBmpFromFile.
     */
    public static Bitmap copy(Bitmap src, String fileName) {
        if (src == null)
            return null;
        Bitmap bmp = src.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buf = ByteBuffer.allocate(bmp.getByteCount());
        bmp.copyPixelsToBuffer(buf);
        try {
            FileOutputStream out = new FileOutputStream(scratchFile(fileName));
            out.write(buf.array());
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "copy: " + e.getMessage());
        }
        return bmp;
    }

    /**
     * Rebuilds the bitmap that copy kept in fileName, or returns null when it cannot.
     */
    public static Bitmap getBmpFromFile(String fileName, int width, int height) {
        try {
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            byte[] data = new byte[bmp.getByteCount()];
            DataInputStream in = new DataInputStream(new FileInputStream(scratchFile(fileName)));
            in.readFully(data);
            in.close();
            bmp.copyPixelsFromBuffer(ByteBuffer.wrap(data));
            return bmp;
        } catch (Exception e) {
            Log.e(TAG, "getBmpFromFile: " + e.getMessage());
            return null;
        }
    }

    /**
     * The rectangle (x, y, width, height) of src in bitmap pixels, trimmed to the picture.
     */
    public static Bitmap clip(Bitmap src, int x, int y, int width, int height) {
        x = Math.max(0, Math.min(x, src.getWidth() - 1));
        y = Math.max(0, Math.min(y, src.getHeight() - 1));
        width = Math.min(width, src.getWidth() - x);
        height = Math.min(height, src.getHeight() - y);
        if (width <= 0 || height <= 0)
            return src;
        return Bitmap.createBitmap(src, x, y, width, height);
    }

    /**
     * A same-size filtered copy of src for each code of the effects strip (SpecialEffectsActivity):
     * 0 LOMO, 1 黑白, 2 怀旧, 3 哥特, 4 锐化, 8 浪漫, 10 春天, 11 梦旅, 12 夜色, 16 反色, 20 复古.
     * 13 (原图) and any other code return src as it is.
     */
    public static Bitmap filterByType(Bitmap src, int filterState) {
        switch (filterState) {
            case 0: case 1: case 2: case 3: case 4: case 8: case 10: case 11: case 12: case 16: case 20:
                break;
            default:
                return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        float cx = w / 2f, cy = h / 2f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = in[y * w + x];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                int grey = (r * 299 + g * 587 + b * 114) / 1000;
                switch (filterState) {
                    case 0: // LOMO: more contrast and colour, dark corners
                        float vignette = 1 - 0.7f * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / (cx * cx + cy * cy);
                        r = (int) ((grey + (r - grey) * 1.4f - 128) * 1.3f + 128);
                        g = (int) ((grey + (g - grey) * 1.4f - 128) * 1.3f + 128);
                        b = (int) ((grey + (b - grey) * 1.4f - 128) * 1.3f + 128);
                        r = (int) (clamp(r) * vignette);
                        g = (int) (clamp(g) * vignette);
                        b = (int) (clamp(b) * vignette);
                        break;
                    case 16: // 反色
                        r = 255 - r;
                        g = 255 - g;
                        b = 255 - b;
                        break;
                    case 2: // 怀旧: sepia
                        int sr = (r * 393 + g * 769 + b * 189) / 1000;
                        int sg = (r * 349 + g * 686 + b * 168) / 1000;
                        b = (r * 272 + g * 534 + b * 131) / 1000;
                        r = sr;
                        g = sg;
                        break;
                    case 20: // 复古: faded, half the colour, yellowed
                        r = 40 + (grey + r) * 2 / 5 + 20;
                        g = 40 + (grey + g) * 2 / 5 + 10;
                        b = 40 + (grey + b) * 2 / 5 - 25;
                        break;
                    case 12: // 夜色: darker, blue
                        r = r * 2 / 5;
                        g = g / 2;
                        b = b * 4 / 5 + 30;
                        break;
                    case 3: // 哥特: cold grey with hard contrast
                        grey = (grey - 128) * 8 / 5 + 100;
                        r = grey * 9 / 10;
                        g = grey;
                        b = grey * 11 / 10 + 10;
                        break;
                    case 4: // 锐化: 3x3 kernel 0 -1 0 / -1 5 -1 / 0 -1 0, edges repeated
                        int above = in[Math.max(y - 1, 0) * w + x], below = in[Math.min(y + 1, h - 1) * w + x];
                        int left = in[y * w + Math.max(x - 1, 0)], right = in[y * w + Math.min(x + 1, w - 1)];
                        r = 5 * r - Color.red(above) - Color.red(below) - Color.red(left) - Color.red(right);
                        g = 5 * g - Color.green(above) - Color.green(below) - Color.green(left) - Color.green(right);
                        b = 5 * b - Color.blue(above) - Color.blue(below) - Color.blue(left) - Color.blue(right);
                        break;
                    case 8: // 浪漫: softer, brighter, rose
                        r = r * 4 / 5 + 60;
                        g = g * 4 / 5 + 25;
                        b = b * 4 / 5 + 45;
                        break;
                    case 10: // 春天: brighter, fresh green
                        r = r * 4 / 5 + 20;
                        g = g * 4 / 5 + 60;
                        b = b * 4 / 5 + 10;
                        break;
                    case 11: // 梦旅: hazy lavender veil
                        r = (r * 3 + 220) / 4;
                        g = (g * 3 + 190) / 4;
                        b = (b * 3 + 255) / 4;
                        break;
                    case 1: // 黑白: luminance
                        r = g = b = grey;
                        break;
                }
                out[y * w + x] = Color.argb(Color.alpha(c), clamp(r), clamp(g), clamp(b));
            }
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(out, 0, w, 0, 0, w, h);
        return bmp;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    /**
     * A copy of src with text drawn from (left, top) in bitmap pixels, the top of its first line
     * there, bold and shadow as AddTextLayout draws them. Like the editor's TextView, which sizes
     * itself to its text, it wraps only at the picture's width. An empty text returns src as it
     * is. max does not change size or place, which are already in bitmap pixels.
     */
    public static Bitmap drawTextToXY(Context context, Bitmap src, String text, boolean bold, boolean shadow,
                                      int textSize, int textColor, int left, int top, int width, int height,
                                      float max) {
        if (TextUtils.isEmpty(text))
            return src;
        Bitmap bmp = src.copy(Bitmap.Config.ARGB_8888, true);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setFakeBoldText(bold);
        if (shadow) {
            int scale = (int) context.getResources().getDisplayMetrics().density;
            paint.setShadowLayer(3 * scale, 2 * scale, 2 * scale, context.getResources().getColor(R.color.yinying));
        }
        int lineWidth = Math.min((int) Math.ceil(paint.measureText(text)), bmp.getWidth());
        StaticLayout layout = new StaticLayout(text, paint, Math.max(lineWidth, 1), Layout.Alignment.ALIGN_NORMAL,
                1f, 0f, true);
        Canvas canvas = new Canvas(bmp);
        canvas.translate(left, top);
        layout.draw(canvas);
        return bmp;
    }
}
