package com.dorvotro.application.widgets.pull;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.utils.ViewUtils;

/**
 * Adapter of a PullRecycler: an optional header view at position 0, the data rows, and a
 * "loading more" footer while a load-more runs. The rows come from the subclass; every position
 * handed to it is the adapter position (header included).
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    protected static final int VIEW_TYPE_HEADER = -1000;
    protected static final int VIEW_TYPE_LOAD_MORE_FOOTER = -1001;

    private View headerView;
    private boolean isLoadMoreFooterShown;

    /**
     * Number of data rows, header and footer not counted.
     */
    protected abstract int getDataCount();

    /**
     * View type of the data row at this adapter position.
     */
    protected abstract int getDataViewType(int position);

    protected abstract BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType);

    /**
     * Puts the view above the first row, at adapter position 0.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public boolean isHeader(int position) {
        return headerView != null && position == 0;
    }

    public boolean isLoadMoreFooter(int position) {
        return isLoadMoreFooterShown && position == getItemCount() - 1;
    }

    /**
     * Shows or hides the footer row at the end of the list.
     */
    public void onLoadMoreStateChanged(boolean isShown) {
        if (isLoadMoreFooterShown == isShown) {
            return;
        }
        isLoadMoreFooterShown = isShown;
        if (isShown) {
            notifyItemInserted(getItemCount() - 1);
        } else {
            // The rows may have changed together with the end of the load, so everything is
            // rebound rather than only the footer removed.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return (headerView != null ? 1 : 0) + getDataCount() + (isLoadMoreFooterShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return VIEW_TYPE_HEADER;
        }
        if (isLoadMoreFooter(position)) {
            return VIEW_TYPE_LOAD_MORE_FOOTER;
        }
        return getDataViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            ViewParent oldParent = headerView.getParent();
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(headerView);
            }
            headerView.setLayoutParams(fullSpanParams());
            return new FixedViewHolder(headerView);
        }
        if (viewType == VIEW_TYPE_LOAD_MORE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            footer.setText(R.string.pull_loading_more);
            footer.setTextColor(0xFF999999);
            footer.setTextSize(14);
            int padding = ViewUtils.dp2px(parent.getContext(), 12);
            footer.setPadding(0, padding, 0, padding);
            footer.setLayoutParams(fullSpanParams());
            return new FixedViewHolder(footer);
        }
        return onCreateNormalViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (isHeader(position) || isLoadMoreFooter(position)) {
            return;
        }
        holder.onBindViewHolder(position);
    }

    /**
     * Full width in every layout manager, and across all columns of a staggered grid.
     */
    private static StaggeredGridLayoutManager.LayoutParams fullSpanParams() {
        StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setFullSpan(true);
        return params;
    }

    /**
     * Holder of the header and the footer: nothing to bind, and no row click.
     */
    static class FixedViewHolder extends BaseViewHolder {

        FixedViewHolder(View itemView) {
            super(itemView, false);
        }

        @Override
        public void onBindViewHolder(int position) {
        }

        @Override
        public void onItemClick(View view, int position) {
        }
    }
}
