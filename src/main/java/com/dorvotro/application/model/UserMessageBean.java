/*
 * Serializable holder for a message screen: one system message text and its time, both plain
 * strings, plus a list of MessageBean entries. Accessors store and return values unchanged, and
 * the time is never parsed into a date.
 */
package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

public class UserMessageBean implements Serializable {

    private String systemMessage;
    private String systemMessageTime;
    private List<MessageBean> messageList;

    public String getSystemMessage() {
        return systemMessage;
    }

    public void setSystemMessage(String systemMessage) {
        this.systemMessage = systemMessage;
    }

    public String getSystemMessageTime() {
        return systemMessageTime;
    }

    public void setSystemMessageTime(String systemMessageTime) {
        this.systemMessageTime = systemMessageTime;
    }

    public List<MessageBean> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<MessageBean> messageList) {
        this.messageList = messageList;
    }
}
