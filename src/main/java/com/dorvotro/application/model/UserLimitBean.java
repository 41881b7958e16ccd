package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * The credit of the user: limit, score, remaining amount and balance.
 */
public class UserLimitBean implements Serializable {

    private String credit;
    private String score;
    private String remian;
    private String balance;

    public String getCredit() {
        return credit;
    }

    public String getScore() {
        return score;
    }

    public String getRemian() {
        return remian;
    }

    public String getBalance() {
        return balance;
    }
}
