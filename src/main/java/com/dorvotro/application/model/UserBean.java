package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * A user as listed among fans or follows: ids, names, photo, remark, gender and level. check
 * is the row's pick state.
 */
public class UserBean implements Serializable {

    private int id;
    private int userId;
    private String name;
    private String userName;
    private String userImage;
    private String remark;
    private int gender;
    private int level;
    private boolean check;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getRemark() {
        return remark;
    }

    public int getGender() {
        return gender;
    }

    public int getLevel() {
        return level;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
