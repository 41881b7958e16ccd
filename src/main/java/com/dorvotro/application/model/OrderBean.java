package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * An order as listed: code, status ("1" to pay, "2" to ship, "3" to receive), discount and its
 * product lines.
 */
public class OrderBean implements Serializable {

    private String code;
    private String status;
    private String totalDiscount;
    private List<OrderProductBean> billResponses;

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getTotalDiscount() {
        return totalDiscount;
    }

    public List<OrderProductBean> getBillResponses() {
        return billResponses;
    }
}
