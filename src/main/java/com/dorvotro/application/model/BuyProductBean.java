package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * A product as offered for buying: name, image, price range, its current warehouse, the specs
 * sold in every warehouse, the attributes of each spec and the warehouses that stock it.
 */
public class BuyProductBean implements Serializable {

    private String name;
    private String img;
    private String priceRange;
    private int houseId;
    private String houseName;
    private List<BuySpecinfosBean> buySpecinfos;
    private List<ProductAttrBean> attrs;
    private List<WarehouseBean> warehouse;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public int getHouseId() {
        return houseId;
    }

    public String getHouseName() {
        return houseName;
    }

    public List<BuySpecinfosBean> getBuySpecinfos() {
        return buySpecinfos;
    }

    public List<ProductAttrBean> getAttrs() {
        return attrs;
    }

    public List<WarehouseBean> getWarehouse() {
        return warehouse;
    }

    /**
     * One spec of the product in one warehouse, with its price, stock and length. checked is the
     * tap state of its tag on the spec screen.
     */
    public static class BuySpecinfosBean implements Serializable {

        private String id;
        private int houseId;
        private String specinfo;
        private String length;
        private String price;
        private int stock;
        private boolean checked;

        public String getId() {
            return id;
        }

        public int getHouseId() {
            return houseId;
        }

        public String getSpecinfo() {
            return specinfo;
        }

        public String getLength() {
            return length;
        }

        public String getPrice() {
            return price;
        }

        public int getStock() {
            return stock;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * One attribute (name and value) of the spec whose id is productspecid.
     */
    public static class ProductAttrBean implements Serializable {

        private int productspecid;
        private String attrName;
        private String attrValue;

        public int getProductspecid() {
            return productspecid;
        }

        public String getAttrName() {
            return attrName;
        }

        public String getAttrValue() {
            return attrValue;
        }
    }

    /**
     * A warehouse: id, name, contact phone and address.
     */
    public static class WarehouseBean implements Serializable {

        private int id;
        private String name;
        private String contact;
        private String address;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getContact() {
            return contact;
        }

        public String getAddress() {
            return address;
        }
    }
}
