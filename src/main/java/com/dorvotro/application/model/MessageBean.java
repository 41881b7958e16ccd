/*
 * Read-only row record: all eight fields have getters and no setters.
 */
package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * One conversation of the message list: type, sender, last message, time and unread count.
 */
public class MessageBean implements Serializable {

    /**
     * type and messageType are separate int codes whose values get no meaning here; both read 0 if
     * never set.
     */
    private int type;
    private int messageType;
    private int userId;
    private String userName;
    private String userImage;
    private String message;
    private String createTime;
    /**
     * Plain int, so 0 means nothing unread and no check stops a negative value.
     */
    private int nums;

    public int getType() {
        return type;
    }

    public int getMessageType() {
        return messageType;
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

    public String getMessage() {
        return message;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getNums() {
        return nums;
    }
}
