package com.zalvenix.wificam.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One media item of a camera listing: title, selection and video flags, an in-memory bitmap and
 * two file paths. PathEntity without the event flag and the thumbnail path.
 */
public class ItemEntity implements Serializable{
    private String title ;
    private boolean isSelected ;
    private boolean isVideo ;
    private Bitmap bitmap ;
    private String filepath_M ;
    private String filepath_S ;

    public ItemEntity(String title, boolean isSelected, boolean isVideo, Bitmap bitmap, String filepath_M, String filepath_S) {
        this.title = title;
        this.isSelected = isSelected;
        this.isVideo = isVideo;
        this.bitmap = bitmap;
        this.filepath_M = filepath_M;
        this.filepath_S = filepath_S;
    }
}
