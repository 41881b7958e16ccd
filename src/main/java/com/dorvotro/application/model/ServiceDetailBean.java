/*
 * Holds the detail of one item; unlike ServiceBean it has setters for the ids, title, image,
 * prices and the praise and reply flags, so a screen can build or update one in place. Fields
 * without a setter are filled only through reflection such as deserialization.
 */
package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * The details of a reward or service item: writer, text, tags, price, counts and the user's
 * praise, reply and ownership flags.
 */
public class ServiceDetailBean implements Serializable {

    private int contentId;
    private int userId;
    private int type;
    private String title;
    private String image;
    private String content;
    private String userName;
    private String userImage;
    private String createTime;
    /**
     * A String here, whereas ServiceBean keeps creditScore as a double; convert when moving a
     * value between them.
     */
    private String creditScore;
    private List<String> lable;
    private int price;
    private int promotionPrice;
    private int isPay;
    /**
     * isPraise and praiseCount have separate setters and nothing links them, so any change to one
     * that should show in the other needs a second setter call by the caller.
     */
    private int isPraise;
    private int praiseCount;
    /**
     * commentCount has no setter; outside reflection it keeps the value it was filled with.
     */
    private int commentCount;
    private int isOwner;
    private int isReply;
    /**
     * hasDS and hasXLB are int flags read through getHasDS and getHasXLB; no setter exists for
     * either.
     */
    private int hasDS;
    private int hasXLB;

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreditScore() {
        return creditScore;
    }

    public List<String> getLable() {
        return lable;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPromotionPrice(int promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public int getIsPay() {
        return isPay;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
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

    public int getIsOwner() {
        return isOwner;
    }

    public int getIsReply() {
        return isReply;
    }

    public void setIsReply(int isReply) {
        this.isReply = isReply;
    }

    public int getHasDS() {
        return hasDS;
    }

    public int getHasXLB() {
        return hasXLB;
    }
}
