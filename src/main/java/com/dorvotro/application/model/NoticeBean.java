/*
 * Wraps one NewsBean list; the getter returns the stored list itself, null if never set.
 */
package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of notices.
 */
public class NoticeBean implements Serializable {

    private List<NewsBean> noticeLists;

    public List<NewsBean> getNoticeLists() {
        return noticeLists;
    }
}
