package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * A follow notice: who followed, the text, the date and whether they are followed back
 * ("1" means yes).
 */
public class FollowBean implements Serializable {

    private int userId;
    private String userName;
    private String userImage;
    private String content;
    private String createDate;
    private String isFollowed;

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getIsFollowed() {
        return isFollowed;
    }
}
