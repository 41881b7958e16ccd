/*
 * Lists the date patterns that DateUtils tries, in declaration order, when parsing text.
 */
package com.dorvotro.application.utils;

/**
 * Date patterns for DateUtils.
 */
public enum DateStyle {

    YYYY_MM_DD("yyyy-MM-dd");

    private final String value;

    DateStyle(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
