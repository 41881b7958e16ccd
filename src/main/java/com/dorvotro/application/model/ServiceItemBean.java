package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * A content item of a list together with the layout type its row uses.
 */
public class ServiceItemBean implements Serializable {

    private int type;
    private ServiceBean serviceBean;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ServiceBean getServiceBean() {
        return serviceBean;
    }

    public void setServiceBean(ServiceBean serviceBean) {
        this.serviceBean = serviceBean;
    }
}
