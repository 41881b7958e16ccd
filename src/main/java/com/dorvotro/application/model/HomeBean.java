package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * The home page: ads, news, categories, activities, brands, factories and recommended items.
 */
public class HomeBean implements Serializable {

    private List<AdBean> ads;
    private List<NewsBean> news;
    private List<CategoryBean> categorys;
    private List<ActivitysBean> activitys;
    private List<BrandsBean> brands;
    private List<FactorysBean> factorys;
    private List<ItemsBean> items;

    public List<AdBean> getAds() {
        return ads;
    }

    public List<NewsBean> getNews() {
        return news;
    }

    public List<CategoryBean> getCategorys() {
        return categorys;
    }

    public List<ActivitysBean> getActivitys() {
        return activitys;
    }

    public List<BrandsBean> getBrands() {
        return brands;
    }

    public List<FactorysBean> getFactorys() {
        return factorys;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * One ad: its image and the source it opens (id and type).
     */
    public static class AdBean implements Serializable {

        private String img;
        private int sourceid;
        private int sourcetype;

        public String getImg() {
            return img;
        }

        public int getSourceid() {
            return sourceid;
        }

        public int getSourcetype() {
            return sourcetype;
        }
    }

    /**
     * One news headline: id and title.
     */
    public static class NewsBean implements Serializable {

        private int id;
        private String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * One activity: id, name, image and short text.
     */
    public static class ActivitysBean implements Serializable {

        private int id;
        private String name;
        private String img;
        private String brief;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public String getBrief() {
            return brief;
        }
    }

    /**
     * One brand: the same fields as an activity.
     */
    public static class BrandsBean extends ActivitysBean {
    }

    /**
     * One factory: the same fields as an activity.
     */
    public static class FactorysBean extends ActivitysBean {
    }

    /**
     * One recommended product: id, name, image and price.
     */
    public static class ItemsBean implements Serializable {

        private int id;
        private String name;
        private String img;
        private String price;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public String getPrice() {
            return price;
        }
    }
}
