package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * One content item found by a search: id, type, title, text and image.
 */
public class SearchContentBean implements Serializable {

    private int contentId;
    private int type;
    private String title;
    private String detail;
    private String image;

    public int getContentId() {
        return contentId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getImage() {
        return image;
    }
}
