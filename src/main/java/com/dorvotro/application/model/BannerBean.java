package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * One banner of the square page: image, link and a type that decides what the link opens.
 */
public class BannerBean implements Serializable {

    private String bannerImage;
    private String bannerUrl;
    private int type;

    public String getBannerImage() {
        return bannerImage;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public int getType() {
        return type;
    }
}
