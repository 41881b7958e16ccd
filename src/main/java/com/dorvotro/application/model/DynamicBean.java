/*
 * Feed record that is read-only except for praise and praiseCount, the two fields with setters;
 * neither setter updates the other, so code that toggles praise on an existing item must change
 * praiseCount itself to keep them matched.
 */
package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * One item of the dynamic feed: the content, its writer, image, tags, counts, the user's praise
 * and the first comments.
 */
public class DynamicBean implements Serializable {

    private int contentId;
    private int type;
    private String userName;
    private String userPhoto;
    private String createTime;
    private String content;
    private String contentImage;
    private int imageSize;
    /**
     * Kept under the name lable; null if never set, so check before iterating.
     */
    private List<String> lable;
    private int praiseCount;
    private int commentCount;
    private boolean praise;
    /**
     * Entries are CommentListBean, so each preview comment can carry nested replies.
     */
    private List<CommentListBean> commentList;

    public int getContentId() {
        return contentId;
    }

    public int getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getContentImage() {
        return contentImage;
    }

    public int getImageSize() {
        return imageSize;
    }

    public List<String> getLable() {
        return lable;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    /**
     * Stores the value as given with no bound, so decrementing from 0 yields -1.
     */
    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public List<CommentListBean> getCommentList() {
        return commentList;
    }
}
