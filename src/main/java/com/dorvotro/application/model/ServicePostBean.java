/*
 * Collects a new post through setters only; with no getters, its fields are read back only through
 * reflection, such as a serializer building the request body. Unset ints stay 0 and unset
 * references stay null.
 */
package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * A new post as sent to the server: title, text, address, gift, type, tag ids, mentioned fans and
 * images.
 */
public class ServicePostBean implements Serializable {

    private String title;
    private String content;
    private int addressId;
    private int giftId;
    private int type;
    /**
     * Several tag or fan ids travel as one String each; the class neither defines nor checks their
     * format.
     */
    private String tagIds;
    private String fansIds;
    private List<ImageResult> imageList;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTagIds(String tagIds) {
        this.tagIds = tagIds;
    }

    public void setFansIds(String fansIds) {
        this.fansIds = fansIds;
    }

    public void setImageList(List<ImageResult> imageList) {
        this.imageList = imageList;
    }
}
