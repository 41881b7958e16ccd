/*
 * Fits GridLayoutManager to ILayoutManager: it serves as the list's layout manager, reports the
 * last visible position for the load-more check, and sizes each row by asking the adapter about
 * its header and footer.
 */
package com.dorvotro.application.widgets.pull.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dorvotro.application.widgets.pull.BaseListAdapter;

/**
 * A grid of equal cells; the header and the "loading more" footer take a whole row.
 */
public class MyGridLayoutManager extends GridLayoutManager implements ILayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return this;
    }

    @Override
    public void setUpAdapter(final BaseListAdapter baseListAdapter) {
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter is asked on each call, so the footer spans the row only while it is
                // shown; with 3 spans the header takes 3 and each data row takes 1.
                if (baseListAdapter.isHeader(position) || baseListAdapter.isLoadMoreFooter(position)) {
                    return getSpanCount();
                }
                return 1;
            }
        });
    }

    @Override
    public int findLastVisiblePosition() {
        return findLastVisibleItemPosition();
    }
}
