/*
 * Captures what the view currently draws and crops a rectangle from it; the rectangle comes from
 * the four setters, which ClipImageLayout calls on every border change.
 */
package com.zalvenix.wificam.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class ClipImageView extends ImageView{

    private final String TAG = ClipImageView.class.getSimpleName();
    private int clip_width;
    private int clip_height;
    private int clip_X;
    private int clip_Y;
    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    public Bitmap clip() {
        // Drawing into an ARGB_8888 bitmap the size of the view captures the image as displayed,
        // with its scaling applied, so the clip coordinates are view pixels.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Log.i(TAG, "getWidth: "+getWidth() + "getHeight: " + getHeight());
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        // createBitmap throws IllegalArgumentException when the width or height is 0 or less or
        // the rectangle runs past the view's size, so a border must be set first; the full-size
        // capture is then recycled.
        Bitmap bmp = Bitmap.createBitmap(bitmap, clip_X, clip_Y, clip_width, clip_height);
        Log.i(TAG, "clip: " + clip_X + " ," + clip_Y + "," + clip_width + " ," + clip_height);
        bitmap.recycle();
        return bmp;
    }

    public void setClip_X(int clip_X) {
        this.clip_X = clip_X;
    }

    public void setClip_Y(int clip_Y) {
        this.clip_Y = clip_Y;
    }

    public void setClip_width(int clip_width) {
        this.clip_width = clip_width;
    }

    public void setClip_height(int clip_height) {
        this.clip_height = clip_height;
    }
}
