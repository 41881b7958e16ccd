package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * One place of a ranking: its number (id), name and image, plus the number and name of the next
 * place (0 and "" for the last).
 */
public class RankDetailBean implements Serializable {

    private int id;
    private String name;
    private String image;
    private int nextId;
    private String nextName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public int getNextId() {
        return nextId;
    }

    public void setNextId(int nextId) {
        this.nextId = nextId;
    }

    public String getNextName() {
        return nextName;
    }

    public void setNextName(String nextName) {
        this.nextName = nextName;
    }
}
