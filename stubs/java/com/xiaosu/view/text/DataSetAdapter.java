/*
 * Stand-in for the VerticalRollingTextView library, written for this project from the app's
 * calls. Holds the items a VerticalRollingTextView shows and turns each into its text.
 */
package com.xiaosu.view.text;

import java.util.List;

public abstract class DataSetAdapter<T> {

    private final List<T> data;

    public DataSetAdapter(List<T> data) {
        this.data = data;
    }

    /** The text shown for one item. */
    protected abstract String text(T item);

    int getItemCount() {
        return data == null ? 0 : data.size();
    }

    String getText(int index) {
        return text(data.get(index));
    }
}
