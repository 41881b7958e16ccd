package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * A reply to a reward: its id, the writer with gender, orders and score, the text and whether
 * it is opened (show).
 */
public class UserReplyBean implements Serializable {

    private int replyId;
    private int userId;
    private String userName;
    private String userImage;
    private int gender;
    private int num;
    private String score;
    private String remark;
    private String content;
    private boolean show;

    public int getReplyId() {
        return replyId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public int getGender() {
        return gender;
    }

    public int getNum() {
        return num;
    }

    public String getScore() {
        return score;
    }

    public String getRemark() {
        return remark;
    }

    public String getContent() {
        return content;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
