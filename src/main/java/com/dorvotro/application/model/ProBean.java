package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * A prop card of the user: name, validity text, status and card type.
 */
public class ProBean implements Serializable {

    private String propName;
    private String propTime;
    private int propStatus;
    private int type;

    public String getPropName() {
        return propName;
    }

    public String getPropTime() {
        return propTime;
    }

    public int getPropStatus() {
        return propStatus;
    }

    public int getType() {
        return type;
    }
}
