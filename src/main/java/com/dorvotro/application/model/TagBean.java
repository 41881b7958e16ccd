package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * A tag (label): id and name. selected is its pick state on the publish screen.
 */
public class TagBean implements Serializable {

    private int labelId;
    private String lableName;
    private boolean selected;

    public int getLabelId() {
        return labelId;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public String getLableName() {
        return lableName;
    }

    public void setLableName(String lableName) {
        this.lableName = lableName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
