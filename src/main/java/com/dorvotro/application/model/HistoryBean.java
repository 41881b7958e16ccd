/*
 * Read-only pairing of a date label with its viewed items; dateList is null if never set, so check
 * before iterating.
 */
package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * The content items viewed on one date.
 */
public class HistoryBean implements Serializable {

    private String dateName;
    private List<ServiceBean> dateList;

    public String getDateName() {
        return dateName;
    }

    public List<ServiceBean> getDateList() {
        return dateList;
    }
}
