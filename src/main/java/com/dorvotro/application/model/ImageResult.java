package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * An image: its server URL and height-to-width scale. On the publish screen an entry also holds
 * the local compressed file, and a positive resId marks the add tile.
 */
public class ImageResult implements Serializable {

    private String imageUrl;
    private float scale;
    private int resId;
    private String compressPath;

    public String getImageUrl() {
        return imageUrl;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
