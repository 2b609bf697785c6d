/*
 * Describes one media item in a list: a title, a selection flag, video and event-video flags, a
 * thumbnail path, a decoded bitmap and two file paths with the suffixes _M and _S. It is a plain
 * holder, and the only behavior worth knowing is how serialization treats the bitmap.
 */
package com.zalvenix.wificam.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PathEntity implements Serializable{
    private String title ;
    private boolean isSelected ;
    private boolean isVideo ;
    private boolean isEventVideo ;
    private String thunbPath;
    /**
     * Transient, so serializing the object drops the bitmap; a deserialized copy returns null from
     * getBitmap, while thunbPath and the other strings survive.
     */
    private transient Bitmap bitmap ;
    private String filepath_M ;
    private String filepath_S ;

    /**
     * The argument order differs from the field order: bitmap comes before thunbPath here, so
     * callers passing positional values must follow this signature.
     */
    public PathEntity(String title, boolean isSelected, boolean isVideo, boolean isEventVideo, Bitmap bitmap, String thunbPath, String filepath_M, String filepath_S) {
        this.title = title;
        this.isSelected = isSelected;
        this.isVideo = isVideo;
        this.isEventVideo = isEventVideo;
        this.thunbPath = thunbPath;
        this.bitmap = bitmap;
        this.filepath_M = filepath_M;
        this.filepath_S = filepath_S;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isVideo() {
        return isVideo;
    }

    /**
     * Named setIsVideo rather than setVideo, unlike setSelected; setIsEventVideo follows the same
     * pattern.
     */
    public void setIsVideo(boolean video) {
        isVideo = video;
    }

    public boolean isEventVideo() {
        return isEventVideo;
    }

    public void setIsEventVideo(boolean eventVideo) {
        isEventVideo = eventVideo;
    }

    public String getThunbPath() {
        return thunbPath;
    }

    public void setThunbPath(String thunbPath) {
        this.thunbPath = thunbPath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getFilepath_M() {
        return filepath_M;
    }

    public void setFilepath_M(String filepath_M) {
        this.filepath_M = filepath_M;
    }

    public String getFilepath_S() {
        return filepath_S;
    }

    public void setFilepath_S(String filepath_S) {
        this.filepath_S = filepath_S;
    }

    @Override
    public String toString() {
        // Appends the bitmap through string concatenation, which prints null when no bitmap is
        // held, for example after deserialization.
        return "PathEntity{" +
                "title='" + title + '\'' +
                ", isSelected=" + isSelected +
                ", isVideo=" + isVideo +
                ", isEventVideo=" + isEventVideo +
                ", thunbPath='" + thunbPath + '\'' +
                ", bitmap=" + bitmap +
                ", filepath_M='" + filepath_M + '\'' +
                ", filepath_S='" + filepath_S + '\'' +
                '}';
    }
}
