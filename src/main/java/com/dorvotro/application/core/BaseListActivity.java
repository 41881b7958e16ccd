package com.dorvotro.application.core;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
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
 * A screen with a back toolbar over mDataList in a pull-to-refresh list (activity_base_list:
 * llHeader under the toolbar, the list, llBottom over its bottom). setUpTitle runs right after
 * the layout is set, before setUpView. onRefresh gets action 1 to load from the start and 2 to
 * load the next page.
 */
public abstract class BaseListActivity<T> extends BaseActivity implements PullRecycler.OnRecyclerRefreshListener {

    protected PullRecycler recycler;
    protected BaseListAdapter adapter;
    protected ArrayList<T> mDataList;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_base_list, -1, MODE_BACK);
        setUpTitle();
    }

    protected abstract void setUpTitle();

    @Override
    protected void setUpView() {
        recycler = findViewById(R.id.pullRecycler);
        setUpAdapter();
        recycler.setOnRefreshListener(this);
        recycler.setLayoutManager(getLayoutManager());
        recycler.addItemDecoration(getItemDecoration());
        recycler.setAdapter(adapter);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
    }

    protected void setUpAdapter() {
        adapter = new ListAdapter();
    }

    protected ILayoutManager getLayoutManager() {
        return new MyLinearLayoutManager(getApplicationContext());
    }

    /**
     * A thin grey line between rows unless overridden.
     */
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(new ColorDrawable(ContextCompat.getColor(this, R.color.color_dddddd)));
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
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        protected int getDataViewType(int position) {
            return getItemType(position);
        }

        @Override
        protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
            return getViewHolder(parent, viewType);
        }
    }
}
