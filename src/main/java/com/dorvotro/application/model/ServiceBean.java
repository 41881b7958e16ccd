/*
 * Holds one listed content item read-only, filled only through reflection such as deserialization,
 * since no setter or constructor exists. Flags are ints rather than booleans, and a missing key
 * leaves a field at 0, null or 0.0.
 */
package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * One content item as listed: ids, type, title, writer, images, tags, flags, counts, price and
 * the writer's credit score.
 */
public class ServiceBean implements Serializable {

    private int contentId;
    private int type;
    private int contentType;
    private String title;
    private String userName;
    private String userImage;
    private String createTime;
    /**
     * A single image string kept beside imageList; the two are filled independently.
     */
    private String image;
    private List<String> imageList;
    private List<String> lable;
    /**
     * Read back as int through getIsHot, getIsTop and getIsPay; the class gives these numbers no
     * meaning, so callers compare the values themselves.
     */
    private int isHot;
    private int isTop;
    private int isPay;
    private int praiseCount;
    private int commentCount;
    /**
     * Prices are whole ints here, while creditScore below is a double, so any sum that mixes them
     * widens to double.
     */
    private int price;
    private int promotionPrice;
    private double creditScore;

    public int getContentId() {
        return contentId;
    }

    public int getType() {
        return type;
    }

    public int getContentType() {
        return contentType;
    }

    public String getTitle() {
        return title;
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

    public String getImage() {
        return image;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public List<String> getLable() {
        return lable;
    }

    public int getIsHot() {
        return isHot;
    }

    public int getIsTop() {
        return isTop;
    }

    public int getIsPay() {
        return isPay;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getPrice() {
        return price;
    }

    public int getPromotionPrice() {
        return promotionPrice;
    }

    public double getCreditScore() {
        return creditScore;
    }
}
