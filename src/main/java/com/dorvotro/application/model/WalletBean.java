package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * The wallet: total income, withdrawable balance and the amount being withdrawn.
 */
public class WalletBean implements Serializable {

    private String totalIncome;
    private String availableBalance;
    private String withdrawing;

    public String getTotalIncome() {
        return totalIncome;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public String getWithdrawing() {
        return withdrawing;
    }
}
