package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * A fan that can be mentioned: id, name, image, note and fan counts. checked is the row's pick
 * state.
 */
public class UserFansBean implements Serializable {

    private int id;
    private String name;
    private String image;
    private int articleNum;
    private int fansNum;
    private boolean checked;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getArticleNum() {
        return articleNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
