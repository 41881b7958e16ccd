package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * One user found by a search: id, name, remark, image and gender (1 male, 2 female).
 */
public class SearchUserBean implements Serializable {

    private int userId;
    private String userName;
    private String remark;
    private String image;
    private int gender;

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getRemark() {
        return remark;
    }

    public String getImage() {
        return image;
    }

    public int getGender() {
        return gender;
    }
}
