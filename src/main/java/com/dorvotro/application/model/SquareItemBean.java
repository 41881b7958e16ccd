/*
 * Serializable holder for one item of a mixed list: an int type plus the same banner, hotItem,
 * rewardItem and kolItem lists as SquareBean. It holds a single CountryItemBean instead of a list
 * and has no tag list. Accessors store and return references unchanged, so fields never set stay
 * null.
 */
package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

public class SquareItemBean implements Serializable {
    /**
     * Nothing here checks type against which of the other fields are filled.
     */
    private int type;
    private List<BannerBean> banner;
    private List<ServiceBean> hotItem;
    private List<ServiceBean> rewardItem;
    private List<KolBean> kolItem;
    private CountryItemBean country;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<BannerBean> getBanner() {
        return banner;
    }

    public void setBanner(List<BannerBean> banner) {
        this.banner = banner;
    }

    public List<ServiceBean> getHotItem() {
        return hotItem;
    }

    public void setHotItem(List<ServiceBean> hotItem) {
        this.hotItem = hotItem;
    }

    public List<ServiceBean> getRewardItem() {
        return rewardItem;
    }

    public void setRewardItem(List<ServiceBean> rewardItem) {
        this.rewardItem = rewardItem;
    }

    public List<KolBean> getKolItem() {
        return kolItem;
    }

    public void setKolItem(List<KolBean> kolItem) {
        this.kolItem = kolItem;
    }

    public CountryItemBean getCountry() {
        return country;
    }

    public void setCountry(CountryItemBean country) {
        this.country = country;
    }
}
