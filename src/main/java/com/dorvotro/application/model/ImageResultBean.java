package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * Result of an image upload: the stored path of the image. The feedback upload answers it as
 * imagePath, the profile upload as picturePath.
 */
public class ImageResultBean implements Serializable {

    private String imagePath;
    private String picturePath;

    public String getImagePath() {
        return imagePath;
    }

    public String getPicturePath() {
        return picturePath;
    }
}
