/*
 * Serializable value holder for one image-editing state: a bitmap path, a filter state, a clip
 * rectangle given as x, y, width and height, a text overlay with size, color, position, box size
 * and bold, shadow and last-text flags, and a float max. It has no logic of its own. Callers
 * either fill it through the seventeen-argument constructor or start from the defaults and use the
 * setters, and the getters return exactly what was stored.
 */
package com.zalvenix.wificam.entity;

import java.io.Serializable;

public class BeautyEntity implements Serializable{
    /**
     * Used only by getTAG; toString leaves it out, and as a static field it is not serialized with
     * the object.
     */
    private static final String TAG = "BeautyEntity";

    /**
     * Starts as the empty string rather than null, so a default instance can be concatenated or
     * compared without a null check; text has the same default.
     */
    private String bmpPath ="";
    /**
     * Default filter state is 13; the value is stored and returned unchanged, with no range check
     * anywhere in this class.
     */
    private int filterState = 13;
    /**
     * The clip rectangle defaults to zero origin and zero size; the four values are independent,
     * and nothing here checks that width or height is positive.
     */
    private int clip_x = 0;
    private int clip_y = 0;
    private int clip_width = 0;
    private int clip_height = 0;
    private String text ="";
    private int textSize = 0;
    private int textColor = 0;
    private int textLeft = 0;
    private int textTop = 0;
    private int textWidth = 0;
    private int textHeight = 0;
    private boolean isBold = false;
    private boolean isShadow = false;
    private boolean isLastText = false;
    /**
     * Defaults to 1.0f; like every field, its setter accepts any value.
     */
    private float max = 1.0f;

    public static String getTAG() {
        return TAG;
    }

    public BeautyEntity() {

    }

    /**
     * Arguments are assigned one-to-one in declaration order, so swapping two int arguments such
     * as textLeft and textTop compiles but stores them in the wrong fields. Strings are kept as
     * given, so passing null for bmpPath or text replaces the non-null defaults.
     */
    public BeautyEntity(String bmpPath, int filterState, int clip_x, int clip_y, int clip_width, int clip_height, String text, int textSize, int textColor, int textLeft, int textTop, int textWidth, int textHeight, boolean isBold, boolean isShadow,boolean isLastText, float max) {
        this.bmpPath = bmpPath;
        this.filterState = filterState;
        this.clip_x = clip_x;
        this.clip_y = clip_y;
        this.clip_width = clip_width;
        this.clip_height = clip_height;
        this.text = text;
        this.textSize = textSize;
        this.textColor = textColor;
        this.textLeft = textLeft;
        this.textTop = textTop;
        this.textWidth = textWidth;
        this.textHeight = textHeight;
        this.isBold = isBold;
        this.isShadow = isShadow;
        this.isLastText = isLastText;
        this.max = max;
    }

    public String getBmpPath() {
        return bmpPath;
    }

    public void setBmpPath(String bmpPath) {
        this.bmpPath = bmpPath;
    }

    public int getFilterState() {
        return filterState;
    }

    public void setFilterState(int filterState) {
        this.filterState = filterState;
    }

    public int getClip_x() {
        return clip_x;
    }

    public void setClip_x(int clip_x) {
        this.clip_x = clip_x;
    }

    public int getClip_y() {
        return clip_y;
    }

    public void setClip_y(int clip_y) {
        this.clip_y = clip_y;
    }

    public int getClip_width() {
        return clip_width;
    }

    public void setClip_width(int clip_width) {
        this.clip_width = clip_width;
    }

    public int getClip_height() {
        return clip_height;
    }

    public void setClip_height(int clip_height) {
        this.clip_height = clip_height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextLeft() {
        return textLeft;
    }

    public void setTextLeft(int textLeft) {
        this.textLeft = textLeft;
    }

    public int getTextTop() {
        return textTop;
    }

    public void setTextTop(int textTop) {
        this.textTop = textTop;
    }

    public int getTextWidth() {
        return textWidth;
    }

    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
    }

    public int getTextHeight() {
        return textHeight;
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    public boolean isBold() {
        return isBold;
    }

    /**
     * Setter names drop the is prefix of the field (setBold, setShadow, setLastText), while the
     * getters keep it.
     */
    public void setBold(boolean bold) {
        isBold = bold;
    }

    public boolean isShadow() {
        return isShadow;
    }

    public void setShadow(boolean shadow) {
        isShadow = shadow;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public boolean isLastText() {
        return isLastText;
    }

    public void setLastText(boolean lastText) {
        isLastText = lastText;
    }

    @Override
    public String toString() {
        // Lists all seventeen instance fields in declaration order and quotes the two strings,
        // which gives a whole editing state on one log line.
        return "BeautyEntity{" +
                "bmpPath='" + bmpPath + '\'' +
                ", filterState=" + filterState +
                ", clip_x=" + clip_x +
                ", clip_y=" + clip_y +
                ", clip_width=" + clip_width +
                ", clip_height=" + clip_height +
                ", text='" + text + '\'' +
                ", textSize=" + textSize +
                ", textColor=" + textColor +
                ", textLeft=" + textLeft +
                ", textTop=" + textTop +
                ", textWidth=" + textWidth +
                ", textHeight=" + textHeight +
                ", isBold=" + isBold +
                ", isShadow=" + isShadow +
                ", isLastText=" + isLastText +
                ", max=" + max +
                '}';
    }
}
