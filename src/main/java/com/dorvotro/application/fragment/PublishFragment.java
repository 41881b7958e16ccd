/*
 * A tab page that adds no views, data loading or toolbar behavior beyond its base class;
 * getFragment returns the instance itself so a tab host can show it.
 */
package com.dorvotro.application.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.dorvotro.application.core.BaseFragment;
import com.dorvotro.application.core.ITabFragment;

/**
 * 发布
 */
public class PublishFragment extends BaseFragment implements ITabFragment {


    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    public void setUpView(View view) {

    }

    @Override
    public void setUpData() {

    }
}
