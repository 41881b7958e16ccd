/*
 * Holds the detail of one content item with its linked gift. Only isPraise, isCollect and their
 * counts have setters; every other field is filled only through reflection such as deserialization
 * and stays at its default when the source omits it.
 */
package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * The details of a content item: writer, text, images, tags, status log, the linked gift with
 * its price and percent, counts and the user's follow, praise and favourite flags.
 */
public class ServiceInfoBean implements Serializable {

    /**
     * The item id is named serviceId here, where the other item beans use contentId.
     */
    private int serviceId;
    private int userId;
    private int type;
    private int status;
    private String title;
    private String content;
    private String userAndTag;
    private String createTime;
    private String userName;
    private String userImage;
    /**
     * Images come as ImageResult objects, while logs are plain strings kept in list order.
     */
    private List<ImageResult> serviceImage;
    private List<String> logs;
    private int goodsId;
    private String goodsName;
    private String goodsImage;
    /**
     * price is a boxed Double and may be null, so reading getPrice() into a double throws
     * NullPointerException when the field was never filled; percent is a primitive and defaults to
     * 0.0 instead.
     */
    private Double price;
    private double percent;
    private int isFollowed;
    /**
     * The class does not tie isPraise to praiseCount or isCollect to collectCount; each setter
     * changes only its own field.
     */
    private int isPraise;
    private int isCollect;
    private int praiseCount;
    private int collectCount;

    public int getServiceId() {
        return serviceId;
    }

    public int getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUserAndTag() {
        return userAndTag;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public List<ImageResult> getServiceImage() {
        return serviceImage;
    }

    public List<String> getLogs() {
        return logs;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public Double getPrice() {
        return price;
    }

    public double getPercent() {
        return percent;
    }

    public int getIsFollowed() {
        return isFollowed;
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

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }
}
