/*
 * Wraps a RecyclerView layout manager, lets it be set up with a list adapter, and reports the
 * position of the last visible item.
 */
package com.dorvotro.application.widgets.pull.layoutmanager;

import android.support.v7.widget.RecyclerView;

import com.dorvotro.application.widgets.pull.BaseListAdapter;

public interface ILayoutManager {
    RecyclerView.LayoutManager getLayoutManager();

    void setUpAdapter(BaseListAdapter baseListAdapter);

    //position of the last visible item
    int findLastVisiblePosition();
}
