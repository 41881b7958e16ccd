package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * An EventBus event. name is the simple class name of the screen meant to act on it; value is
 * an optional argument.
 */
public class EventBean implements Serializable {

    private String name;
    private String value;

    public EventBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
