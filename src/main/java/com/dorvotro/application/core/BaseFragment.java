package com.dorvotro.application.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base tab or page: once its view exists it sets up the toolbar, the views and then the data.
 * A fragment that calls enableLazyLoad (in onAttach) gets setUpData only when it is first shown
 * to the user, as a ViewPager page does.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    private boolean isLazyLoad;
    private boolean isViewCreated;
    private boolean isDataSetUp;

    protected abstract void initToolBar();

    public abstract void setUpView(View view);

    public abstract void setUpData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolBar();
        setUpView(view);
        isViewCreated = true;
        if (!isLazyLoad || getUserVisibleHint()) {
            isDataSetUp = true;
            setUpData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isLazyLoad && isViewCreated && !isDataSetUp) {
            isDataSetUp = true;
            setUpData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        isDataSetUp = false;
    }

    /**
     * Delays setUpData until the fragment is visible to the user.
     */
    protected void enableLazyLoad() {
        isLazyLoad = true;
    }
}
