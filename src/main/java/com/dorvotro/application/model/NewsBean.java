/*
 * Read-only notice; content keeps the HTML markup as one unparsed String, so whatever displays it
 * must interpret the markup itself.
 */
package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * A notice: id, title, date and HTML content.
 */
public class NewsBean implements Serializable {

    private int id;
    private String title;
    private String date;
    private String content;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }
}
