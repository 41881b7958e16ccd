/*
 * Pairs one date with the wallet entries listed under it; callers can only read both fields, as no
 * setters exist.
 */
package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * The wallet entries of one date.
 */
public class WalletBillDetailBean implements Serializable {

    private String date;
    private List<WalletBillBean> bill;

    public String getDate() {
        return date;
    }

    public List<WalletBillBean> getBill() {
        return bill;
    }
}
