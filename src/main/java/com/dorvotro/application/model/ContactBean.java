package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * Contact details: the consulting and complaint phones and one entry per warehouse.
 */
public class ContactBean implements Serializable {

    private String consultPhone;
    private String complainPhone;
    private List<ContactDetailBean> contact;

    public String getConsultPhone() {
        return consultPhone;
    }

    public String getComplainPhone() {
        return complainPhone;
    }

    public List<ContactDetailBean> getContact() {
        return contact;
    }

    /**
     * One warehouse contact: name, phone and address.
     */
    public static class ContactDetailBean implements Serializable {

        private String name;
        private String phone;
        private String address;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }
    }
}
