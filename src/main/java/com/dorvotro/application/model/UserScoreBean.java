package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's points, whether signed in today, whether a member and the coupons that points can buy.
 */
public class UserScoreBean implements Serializable {

    private int score;
    private boolean sign;
    private boolean vip;
    private List<CounponConvertBean> counpons;

    public int getScore() {
        return score;
    }

    public boolean isSign() {
        return sign;
    }

    /** Whether the user is a member, who may exchange members-only coupons. */
    public boolean isVip() {
        return vip;
    }

    public List<CounponConvertBean> getCounpons() {
        return counpons;
    }

    /**
     * A coupon that points can buy: id, name, validity, time, price in points and whether it is for
     * members only.
     */
    public static class CounponConvertBean implements Serializable {

        private int id;
        private String name;
        private String validityPeriod;
        private String time;
        private int price;
        private boolean vip;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getValidityPeriod() {
            return validityPeriod;
        }

        public String getTime() {
            return time;
        }

        public int getPrice() {
            return price;
        }

        public boolean isVip() {
            return vip;
        }
    }
}
