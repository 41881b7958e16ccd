package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * What the customisation form offers: the user's company details and the option lists of its
 * pickers (wick, structure, technology, environmental grade and colour systems).
 */
public class CustomItemBean implements Serializable {

    private CustomUserBean user;
    private List<OptionBean> wickList;
    private List<AttrBean> structure;
    private List<AttrBean> technology;
    private List<OptionBean> environmental;
    private List<ColorSystemBean> colorSystem;

    public CustomUserBean getUser() {
        return user;
    }

    public List<OptionBean> getWickList() {
        return wickList;
    }

    public List<AttrBean> getStructure() {
        return structure;
    }

    public List<AttrBean> getTechnology() {
        return technology;
    }

    public List<OptionBean> getEnvironmental() {
        return environmental;
    }

    public List<ColorSystemBean> getColorSystem() {
        return colorSystem;
    }

    /**
     * The company details the form is prefilled with.
     */
    public static class CustomUserBean implements Serializable {

        private String companyName;
        private String companyAddress;
        private String name;
        private String phone;

        public String getCompanyName() {
            return companyName;
        }

        public String getCompanyAddress() {
            return companyAddress;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }
    }

    /**
     * A picker option shown by its name.
     */
    public static class OptionBean implements Serializable {

        private String name;

        public String getName() {
            return name;
        }

        /**
         * Text the picker shows for this entry: the name.
         */
        public String getPickerViewText() {
            return name;
        }
    }

    /**
     * A picker option shown by its attribute value.
     */
    public static class AttrBean implements Serializable {

        private String attrValue;

        public String getAttrValue() {
            return attrValue;
        }

        /**
         * Text the picker shows for this entry: the attribute value.
         */
        public String getPickerViewText() {
            return attrValue;
        }
    }

    /**
     * A colour system and its colours.
     */
    public static class ColorSystemBean implements Serializable {

        private String name;
        private List<ColorBean> color;

        public String getName() {
            return name;
        }

        public List<ColorBean> getColor() {
            return color;
        }

        /**
         * Text the picker shows for this entry: the colour system name.
         */
        public String getPickerViewText() {
            return name;
        }

        /**
         * One colour of a colour system.
         */
        public static class ColorBean implements Serializable {

            private String name;

            public String getName() {
                return name;
            }

            /**
             * Text the picker shows for this entry: the colour name.
             */
            public String getPickerViewText() {
                return name;
            }
        }
    }
}
