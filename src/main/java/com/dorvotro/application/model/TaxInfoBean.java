package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * The invoice details of the company: name, tax number, bank, account, address and phone.
 */
public class TaxInfoBean implements Serializable {

    private String name;
    private String taxNum;
    private String bank;
    private String account;
    private String address;
    private String phone;

    public String getName() {
        return name;
    }

    public String getTaxNum() {
        return taxNum;
    }

    public String getBank() {
        return bank;
    }

    public String getAccount() {
        return account;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }
}
