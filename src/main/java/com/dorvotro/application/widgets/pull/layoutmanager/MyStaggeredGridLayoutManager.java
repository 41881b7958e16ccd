package com.dorvotro.application.widgets.pull.layoutmanager;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.dorvotro.application.widgets.pull.BaseListAdapter;

/**
 * Columns of cells of different heights; the header and the "loading more" footer span all columns.
 */
public class MyStaggeredGridLayoutManager extends StaggeredGridLayoutManager implements ILayoutManager {

    public MyStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return this;
    }

    @Override
    public void setUpAdapter(BaseListAdapter baseListAdapter) {
        // The adapter gives its header and footer full-span layout params itself.
    }

    @Override
    public int findLastVisiblePosition() {
        int[] positions = findLastVisibleItemPositions(null);
        int last = RecyclerView.NO_POSITION;
        for (int position : positions) {
            last = Math.max(last, position);
        }
        return last;
    }
}
