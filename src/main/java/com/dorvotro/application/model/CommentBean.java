package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * The comments of one content item: the total count and a page of top-level comments.
 */
public class CommentBean implements Serializable {

    private int allNum;
    private List<CommentListBean> commentList;

    public int getAllNum() {
        return allNum;
    }

    public List<CommentListBean> getCommentList() {
        return commentList;
    }
}
