/*
 * Groups favourites under one date string; the nested FavoriteResult is read-only except for title
 * and itemType, so its rows can be relabelled and typed after they are built, letting headers and
 * favourites share one row type.
 */
package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * The favourites saved on one date.
 */
public class FavoriteBean implements Serializable {

    private String date;
    private List<FavoriteResult> favorites;

    public String getDate() {
        return date;
    }

    public List<FavoriteResult> getFavorites() {
        return favorites;
    }

    /**
     * One favourite: the content id, type, title, image and writer. itemType tells a date header
     * row (1) from a favourite row (2).
     */
    public static class FavoriteResult implements Serializable {

        private int serviceId;
        private int type;
        private String title;
        private String image;
        private String userName;
        private String userImage;
        /**
         * Defaults to 0 if never set, which matches neither 1 nor 2, so code building rows has to
         * call setItemType on each one.
         */
        private int itemType;

        public int getServiceId() {
            return serviceId;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Changes this instance only; other instances keep their own title.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserImage() {
            return userImage;
        }

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }
    }
}
