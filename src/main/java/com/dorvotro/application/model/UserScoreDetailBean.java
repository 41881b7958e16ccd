package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * The point changes of one date.
 */
public class UserScoreDetailBean implements Serializable {

    private String dateTime;
    private List<ScoreBean> detail;

    public String getDateTime() {
        return dateTime;
    }

    public List<ScoreBean> getDetail() {
        return detail;
    }

    /**
     * One point change: name, time, points and type (2 spent). itemType tells a date header row (1)
     * from a change row (2).
     */
    public static class ScoreBean implements Serializable {

        private String name;
        private String dateTime;
        private String score;
        private int type;
        private int itemType;

        public String getName() {
            return name;
        }

        public String getDateTime() {
            return dateTime;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        public String getScore() {
            return score;
        }

        public int getType() {
            return type;
        }

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }
    }
}
