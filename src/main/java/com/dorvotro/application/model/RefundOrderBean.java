package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * A refund as listed: order code, status ("0" can still be cancelled), reason and product lines.
 */
public class RefundOrderBean implements Serializable {

    private String code;
    private String status;
    private String reason;
    private List<BillResponsesBean> billResponses;

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public List<BillResponsesBean> getBillResponses() {
        return billResponses;
    }

    /**
     * One product line of the refund: name, picture, spec, price, quantity and total price.
     */
    public static class BillResponsesBean implements Serializable {

        private String name;
        private String picture;
        private String specinfo;
        private String price;
        private int num;
        private double totalPrice;

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public String getSpecinfo() {
            return specinfo;
        }

        public String getPrice() {
            return price;
        }

        public int getNum() {
            return num;
        }

        public double getTotalPrice() {
            return totalPrice;
        }
    }
}
