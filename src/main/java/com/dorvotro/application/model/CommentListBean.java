/*
 * Read-only record: every field is private with a getter and no setter, and replies are instances
 * of this same class, so one comment with its subCommentList forms a tree of any depth.
 */
package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * One comment: its id, the writer, the text and time, and the replies under it.
 */
public class CommentListBean implements Serializable {

    private int commentId;
    private int userId;
    private String userName;
    private String userImage;
    private String content;
    private String createTime;
    /**
     * Null if never set; each reply may hold its own list in turn.
     */
    private List<CommentListBean> subCommentList;

    public int getCommentId() {
        return commentId;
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

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<CommentListBean> getSubCommentList() {
        return subCommentList;
    }
}
