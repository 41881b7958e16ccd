/*
 * Carries one wish as read-only data, with getters and no setters to change it after it is filled.
 */
package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * A wish: id, title, description, image, progress percent (as text) and type.
 */
public class WishBean implements Serializable {

    private int id;
    private String title;
    private String description;
    private String image;
    /**
     * This is kept as text, so callers must parse it, for example with StringUtils.toInt, before
     * any arithmetic.
     */
    private String percent;
    private int type;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getPercent() {
        return percent;
    }

    public int getType() {
        return type;
    }
}
