package com.dorvotro.application.core;

import com.dorvotro.application.R;

/**
 * A search screen: no toolbar; the search box goes into llHeader above mDataList's
 * pull-to-refresh list (activity_base_search_list). The list works as in BaseListActivity.
 */
public abstract class BaseSearchListActivity<T> extends BaseListActivity<T> {

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_base_search_list);
    }

    @Override
    protected void setUpTitle() {
    }
}
