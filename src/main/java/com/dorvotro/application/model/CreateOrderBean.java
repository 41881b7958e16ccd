package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * The order preview: totals, discount, tax flag, item count, the default address, the pickup
 * warehouse and the items.
 */
public class CreateOrderBean implements Serializable {

    private double totalprice;
    private double discount;
    private double activityPrice;
    private int totalnum;
    private int istax;
    private AddressBean addressInfo;
    private BuyProductBean.WarehouseBean wareInfo;
    private List<ItemsBean> items;

    public double getTotalprice() {
        return totalprice;
    }

    public double getDiscount() {
        return discount;
    }

    public double getActivityPrice() {
        return activityPrice;
    }

    public int getTotalnum() {
        return totalnum;
    }

    public int getIstax() {
        return istax;
    }

    public AddressBean getAddressInfo() {
        return addressInfo;
    }

    public BuyProductBean.WarehouseBean getWareInfo() {
        return wareInfo;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * One item of the order: name, image, spec text, price, quantity and the presell flag
     * (1 means presell).
     */
    public static class ItemsBean implements Serializable {

        private String name;
        private String img;
        private String specInfo;
        private String price;
        private int num;
        private int presell;

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public String getSpecInfo() {
            return specInfo;
        }

        public String getPrice() {
            return price;
        }

        public int getNum() {
            return num;
        }

        public int getPresell() {
            return presell;
        }
    }
}
