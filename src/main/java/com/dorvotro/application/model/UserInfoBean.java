/*
 * Holds the user's own profile and document pictures read-only; with no setters or constructor,
 * every field is filled only through reflection such as deserialization, and stays null when the
 * source leaves it out.
 */
package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * The user's own details: names and phones, company, photo and licence and ID card images. Each
 * image comes as a full URL and a half (server) path.
 */
public class UserInfoBean implements Serializable {

    private String name;
    private String contractName;
    private String contractPhone;
    private String companyName;
    private String address;
    /**
     * image pairs with halfImage, businessPhoto with halfBusinessPhoto, frontPhoto with
     * halfFrontPhoto and reversePhoto with halfReversePhoto; nothing here derives one value of a
     * pair from the other, so each comes only from the source.
     */
    private String image;
    private String halfImage;
    private String businessPhoto;
    private String halfBusinessPhoto;
    private String frontPhoto;
    private String halfFrontPhoto;
    private String reversePhoto;
    private String halfReversePhoto;

    public String getName() {
        return name;
    }

    public String getContractName() {
        return contractName;
    }

    public String getContractPhone() {
        return contractPhone;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getAddress() {
        return address;
    }

    public String getImage() {
        return image;
    }

    public String getHalfImage() {
        return halfImage;
    }

    public String getBusinessPhoto() {
        return businessPhoto;
    }

    public String getHalfBusinessPhoto() {
        return halfBusinessPhoto;
    }

    public String getFrontPhoto() {
        return frontPhoto;
    }

    public String getHalfFrontPhoto() {
        return halfFrontPhoto;
    }

    public String getReversePhoto() {
        return reversePhoto;
    }

    public String getHalfReversePhoto() {
        return halfReversePhoto;
    }
}
