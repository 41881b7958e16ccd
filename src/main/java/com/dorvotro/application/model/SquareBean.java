/*
 * Serializable aggregate of six lists: banners, TagBean entries in the field lable, two
 * ServiceBean lists, kol entries and country items. Getters return the stored list references and
 * setters replace them without copying, so callers share the same list objects, and any list never
 * set stays null.
 */
package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

public class SquareBean implements Serializable {


    private List<BannerBean> banner;
    private List<TagBean> lable;
    /**
     * hotItem and rewardItem share the ServiceBean type; only the field they sit in separates the
     * two groups.
     */
    private List<ServiceBean> hotItem;
    private List<ServiceBean> rewardItem;
    private List<KolBean> kolItem;
    private List<CountryItemBean> country;

    public List<BannerBean> getBanner() {
        return banner;
    }

    public void setBanner(List<BannerBean> banner) {
        this.banner = banner;
    }

    public List<TagBean> getLable() {
        return lable;
    }

    public void setLable(List<TagBean> lable) {
        this.lable = lable;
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

    public List<CountryItemBean> getCountry() {
        return country;
    }

    public void setCountry(List<CountryItemBean> country) {
        this.country = country;
    }

}
