/*
 * Gives BaseFragment a pull-to-refresh list. onCreateView inflates the layout. setUpView finds the
 * PullRecycler and wires in the adapter, the refresh listener, the layout manager and the divider.
 * ListAdapter takes its row count from mDataList and its row types and holders from the subclass.
 * Subclasses own mDataList and fill it in onRefresh. They can override setUpAdapter,
 * getLayoutManager, getItemDecoration or getItemType to change a single step.
 */
package com.dorvotro.application.core;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotro.application.R;
import com.dorvotro.application.widgets.pull.BaseListAdapter;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.DividerItemDecoration;
import com.dorvotro.application.widgets.pull.PullRecycler;
import com.dorvotro.application.widgets.pull.layoutmanager.ILayoutManager;
import com.dorvotro.application.widgets.pull.layoutmanager.MyLinearLayoutManager;

import java.util.ArrayList;

/**
 * A fragment showing mDataList in a pull-to-refresh list (fragment_base_list: llHeader above the
 * list, llBottom over its bottom). onRefresh gets action 1 to load from the start and 2 to load
 * the next page.
 */
public abstract class BaseListFragment<T> extends BaseFragment implements PullRecycler.OnRecyclerRefreshListener {

    protected PullRecycler recycler;
    protected BaseListAdapter adapter;
    protected ArrayList<T> mDataList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_base_list, container, false);
    }

    @Override
    public void setUpView(View view) {
        recycler = view.findViewById(R.id.pullRecycler);
        // setUpAdapter has to assign adapter here, before setAdapter below uses it.
        setUpAdapter();
        recycler.setOnRefreshListener(this);
        recycler.setLayoutManager(getLayoutManager());
        recycler.addItemDecoration(getItemDecoration());
        recycler.setAdapter(adapter);
    }

    protected void setUpAdapter() {
        adapter = new ListAdapter();
    }

    protected ILayoutManager getLayoutManager() {
        // mContext is set in onAttach, so it is already set when setUpView runs from
        // onViewCreated.
        return new MyLinearLayoutManager(mContext);
    }

    /**
     * A thin grey line between rows unless overridden.
     */
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(new ColorDrawable(ContextCompat.getColor(mContext, R.color.color_dddddd)));
    }

    /**
     * View type of the row at this adapter position; 0 unless overridden.
     */
    protected int getItemType(int position) {
        return 0;
    }

    protected abstract BaseViewHolder getViewHolder(ViewGroup parent, int viewType);

    public class ListAdapter extends BaseListAdapter {

        @Override
        protected int getDataCount() {
            // A null mDataList counts as empty, so the list can be shown before a subclass creates
            // it.
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        protected int getDataViewType(int position) {
            return getItemType(position);
        }

        @Override
        protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
            // Each data row's holder comes from getViewHolder, using the type that getItemType
            // gave.
            return getViewHolder(parent, viewType);
        }
    }
}
