package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * The answer of a sign-in step: token and user id, whether a phone is bound, and a code.
 */
public class TokenBean implements Serializable {

    private String token;
    private int userId;
    private int hasPhone;
    private String code;

    public String getToken() {
        return token;
    }

    public int getUserId() {
        return userId;
    }

    public int getHasPhone() {
        return hasPhone;
    }

    public String getCode() {
        return code;
    }
}
