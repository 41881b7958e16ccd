package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * A game of the game centre: name, image, description and the Android download link.
 */
public class GameBean implements Serializable {

    private String name;
    private String image;
    private String info;
    private String androidUrl;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getInfo() {
        return info;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }
}
