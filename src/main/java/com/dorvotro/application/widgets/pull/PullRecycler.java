package com.dorvotro.application.widgets.pull;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvotro.application.R;
import com.dorvotro.application.widgets.pull.layoutmanager.ILayoutManager;

/**
 * Pull-to-refresh list: a SwipeRefreshLayout around a RecyclerView. Pulling down (or
 * setRefreshing) asks the listener for action 1; scrolling down to the last row, while loading more
 * is enabled, asks for action 2 and shows the adapter's "loading more" footer. Either ends with
 * onRefreshCompleted.
 */
public class PullRecycler extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {

    public static final int ACTION_IDLE = 0;
    public static final int ACTION_PULL_TO_REFRESH = 1;
    public static final int ACTION_LOAD_MORE_REFRESH = 2;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ILayoutManager mLayoutManager;
    private BaseListAdapter adapter;
    private OnRecyclerRefreshListener listener;

    private int mCurrentState = ACTION_IDLE;
    private boolean isLoadMoreEnabled = false;

    public PullRecycler(Context context) {
        super(context);
        setUpView();
    }

    public PullRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpView();
    }

    public PullRecycler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpView();
    }

    private void setUpView() {
        mSwipeRefreshLayout = new SwipeRefreshLayout(getContext());
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a scroll down by the user counts; the zero scroll reported after a layout
                // would otherwise load page after page of a short list.
                if (dy > 0 && mCurrentState == ACTION_IDLE && isLoadMoreEnabled && checkIfNeedLoadMore()) {
                    startLoadMore();
                }
            }
        });
        mSwipeRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private boolean checkIfNeedLoadMore() {
        if (mLayoutManager == null || adapter == null) {
            return false;
        }
        int lastVisiblePosition = mLayoutManager.findLastVisiblePosition();
        int totalCount = mLayoutManager.getLayoutManager().getItemCount();
        return totalCount > 0 && lastVisiblePosition >= totalCount - 1;
    }

    private void startLoadMore() {
        mCurrentState = ACTION_LOAD_MORE_REFRESH;
        mSwipeRefreshLayout.setEnabled(false);
        // Changing the adapter inside a scroll callback is not allowed, so the footer and the
        // request follow right after it.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mCurrentState != ACTION_LOAD_MORE_REFRESH) {
                    return;
                }
                adapter.onLoadMoreStateChanged(true);
                if (listener != null) {
                    listener.onRefresh(ACTION_LOAD_MORE_REFRESH);
                }
            }
        });
    }

    /**
     * Called by the SwipeRefreshLayout when the user pulls down.
     */
    @Override
    public void onRefresh() {
        mCurrentState = ACTION_PULL_TO_REFRESH;
        if (listener != null) {
            listener.onRefresh(ACTION_PULL_TO_REFRESH);
        }
    }

    /**
     * Starts a refresh as if the user had pulled down: the spinner shows and the listener gets
     * action 1. Both happen on the next turn of the main thread, once the screen is set up.
     */
    public void setRefreshing() {
        mCurrentState = ACTION_PULL_TO_REFRESH;
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mCurrentState != ACTION_PULL_TO_REFRESH) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    /**
     * Ends the running refresh or load-more: the spinner stops and the footer goes away.
     */
    public void onRefreshCompleted() {
        mCurrentState = ACTION_IDLE;
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        if (adapter != null) {
            adapter.onLoadMoreStateChanged(false);
        }
    }

    public void enableLoadMore(boolean enable) {
        isLoadMoreEnabled = enable;
    }

    public void setOnRefreshListener(OnRecyclerRefreshListener listener) {
        this.listener = listener;
    }

    public void setLayoutManager(ILayoutManager manager) {
        this.mLayoutManager = manager;
        mRecyclerView.setLayoutManager(manager.getLayoutManager());
    }

    /**
     * A null decoration adds nothing.
     */
    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        if (decoration != null) {
            mRecyclerView.addItemDecoration(decoration);
        }
    }

    /**
     * Needs the layout manager set first, so that it can learn about the header and footer rows.
     */
    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
        mRecyclerView.setAdapter(adapter);
        mLayoutManager.setUpAdapter(adapter);
    }

    public BaseListAdapter getAdapter() {
        return adapter;
    }

    public interface OnRecyclerRefreshListener {
        /**
         * @param action 1 to load from the start, 2 to load the next page
         */
        void onRefresh(int action);
    }
}
