/*
 * Holds one ranking list entry read-only; with no setters or constructor, its three fields are set
 * only through reflection such as deserialization.
 */
package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * A ranking list: id, image and name.
 */
public class RankBean implements Serializable {

    private int rankId;
    private String rankImage;
    private String rankText;

    public int getRankId() {
        return rankId;
    }

    public String getRankImage() {
        return rankImage;
    }

    public String getRankText() {
        return rankText;
    }
}
