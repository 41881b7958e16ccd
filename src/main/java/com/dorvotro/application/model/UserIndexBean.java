package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * A user's page: name, remark, gender, follow counts, orders and score, banner images, the
 * follow flag and the user's content.
 */
public class UserIndexBean implements Serializable {

    private String userName;
    private String remark;
    /**
     * Read through isGender(), which returns this int: 0 unknown, 1 male, 2 female.
     */
    private int gender;
    private int follow;
    private int follower;
    private int orderNum;
    private String score;
    private List<String> imageList;
    private int isFollowed;
    private List<ServiceBean> historyList;

    public String getUserName() {
        return userName;
    }

    public String getRemark() {
        return remark;
    }

    public int isGender() {
        return gender;
    }

    public int getFollow() {
        return follow;
    }

    public int getFollower() {
        return follower;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public String getScore() {
        return score;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public int getIsFollowed() {
        return isFollowed;
    }

    public List<ServiceBean> getHistoryList() {
        return historyList;
    }
}
