/*
 * Serializable pair of TagBean lists, myLable and otherLable. Setters keep the passed list
 * references, getters return them, and both are null until set.
 */
package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

public class TagSelectBean implements Serializable {
    private List<TagBean> myLable;
    private List<TagBean> otherLable;

    public List<TagBean> getMyLable() {
        return myLable;
    }

    public void setMyLable(List<TagBean> myLable) {
        this.myLable = myLable;
    }

    public List<TagBean> getOtherLable() {
        return otherLable;
    }

    public void setOtherLable(List<TagBean> otherLable) {
        this.otherLable = otherLable;
    }
}
