/*
 * Fits LinearLayoutManager to ILayoutManager for one vertical column: it serves as the list's
 * layout manager and reports the last visible position that the load-more check compares with the
 * item count.
 */
package com.dorvotro.application.widgets.pull.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dorvotro.application.widgets.pull.BaseListAdapter;

/**
 * One vertical column; the list's default.
 */
public class MyLinearLayoutManager extends LinearLayoutManager implements ILayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return this;
    }

    @Override
    public void setUpAdapter(BaseListAdapter baseListAdapter) {
        // Header and footer rows already fill the single column.
    }

    @Override
    public int findLastVisiblePosition() {
        // Partly visible rows count, so load-more starts as soon as the last row begins to show.
        return findLastVisibleItemPosition();
    }
}
