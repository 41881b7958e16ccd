/*
 * Serializable data holder for one kol entry: a numeric id, image, country, name and remark
 * strings, and an isFollowed int. Each field has a plain getter and setter that store and return
 * the value unchanged, with no checks. SquareBean and SquareItemBean carry lists of it.
 */
package com.dorvotro.application.model;

import java.io.Serializable;

public class KolBean implements Serializable {

    private int kolId;
    private String kolImage;
    private String kolCountry;
    private String kolName;
    /**
     * Kept as an int, not a boolean, so any integer the source supplies is stored as is.
     */
    private int isFollowed;
    private String kolRemark;

    public int getKolId() {
        return kolId;
    }

    public void setKolId(int kolId) {
        this.kolId = kolId;
    }

    public String getKolImage() {
        return kolImage;
    }

    public void setKolImage(String kolImage) {
        this.kolImage = kolImage;
    }

    public String getKolCountry() {
        return kolCountry;
    }

    public void setKolCountry(String kolCountry) {
        this.kolCountry = kolCountry;
    }

    public String getKolName() {
        return kolName;
    }

    public void setKolName(String kolName) {
        this.kolName = kolName;
    }

    public int getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }

    public String getKolRemark() {
        return kolRemark;
    }

    public void setKolRemark(String kolRemark) {
        this.kolRemark = kolRemark;
    }
}
