/*
 * Stacks a ClipImageView and, above it, a FloatChoiceView, both filling the layout, and passes the
 * selection border reported by the FloatChoiceView on to the image view, so clip crops that
 * rectangle. The layout registers itself as the border listener in its constructor and keeps the
 * latest rectangle for the getters; before the first callback all four values are 0.
 */
package com.zalvenix.wificam.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout implements FloatChoiceView.onImageDetailsSizeChangged {


	private static final String TAG = ClipImageLayout.class.getSimpleName();
	private ClipImageView clipImageView;
	private FloatChoiceView floatChoiceView;

	private int clip_x, clip_y, clip_width, clip_height;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		clipImageView = new ClipImageView(context);
		floatChoiceView = new FloatChoiceView(context);
		floatChoiceView.setonImageDetailsSizeChangged(this);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The order of adding sets the drawing order, so the chooser added second draws over the
		// image.
		this.addView(clipImageView, lp);
		this.addView(floatChoiceView, lp);

	}

	@Override
	public void onBorderSizeChangged(int x, int y, int length_x, int length_y) {
		Log.i(TAG, "onBorderSizeChangged: " + x + "," + y + "," + length_x + "," + length_y);
		clip_x = x;
		clip_y = y;
		clip_width = length_x;
		clip_height = length_y;

		clipImageView.setClip_X(clip_x);
		clipImageView.setClip_Y(clip_y);
		clipImageView.setClip_width(clip_width);
		clipImageView.setClip_height(clip_height);
	}

	public ClipImageView getClipImageView(){
		return  clipImageView;
	}


	public void setScaleState(int scaleState){
		floatChoiceView.setScaleState(scaleState);
	}
	public Bitmap clip(){
		return clipImageView.clip();
	}

	public int getClip_x() {
		return clip_x;
	}

	public int getClip_y() {
		return clip_y;
	}

	public int getClip_width() {
		return clip_width;
	}

	public int getClip_height() {
		return clip_height;
	}
}
