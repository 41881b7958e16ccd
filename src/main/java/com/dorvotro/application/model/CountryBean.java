package com.dorvotro.application.model;

import com.dorvotro.application.widgets.indexablerecycleview.IndexableEntity;
import java.io.Serializable;

/**
 * One entry of the indexed country or region list: id, name and whether it has sub-regions. The
 * list is indexed by the name.
 */
public class CountryBean implements Serializable, IndexableEntity {

    private int countryId;
    private String countryName;
    private boolean hasChild;
    /**
     * The pinyin form of the name, set by the indexed list when it sorts.
     */
    private String pinyin;

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public boolean getHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    @Override
    public String getFieldIndexBy() {
        return countryName;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        this.countryName = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String indexField) {
        this.pinyin = indexField;
    }
}
