/*
 * Holds one feed item; the ids, writer, title, images and comment count are read-only, while the
 * praise and favourite flags and their counts have setters so a row can be updated after a user
 * action. Read-only fields are filled only through reflection such as deserialization.
 */
package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * One content item of the home feeds: ids, type, writer, title, images, counts and the user's
 * praise and favourite flags.
 */
public class ServiceIndexBean implements Serializable {

    private int contentId;
    private int userId;
    private int type;
    private String userName;
    private String userImage;
    private String title;
    private String createTime;
    /**
     * Images come as ImageResult objects, not as plain strings as in ServiceBean.
     */
    private List<ImageResult> imageList;
    /**
     * Each flag and its count are set separately; the class keeps no rule between isPraise and
     * praiseCount or between isCollect and collectCount, so the caller must keep each pair
     * consistent.
     */
    private int isPraise;
    private int isCollect;
    private int praiseCount;
    private int commentCount;
    private int collectCount;

    public int getContentId() {
        return contentId;
    }

    public int getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<ImageResult> getImageList() {
        return imageList;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }
}
