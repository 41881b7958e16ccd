/*
 * Hosts three fixed tabs, each with its own child fragment, in a TabLayout tied to a ViewPager.
 * setUpView creates the empty tab lists and styles the tab strip. setUpData then fills both lists
 * and sets the pager adapter, whose page titles come from the tag names. setUpData relies on the
 * lists that setUpView creates, so the two must run in that order.
 */
package com.dorvotro.application.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotro.application.R;
import com.dorvotro.application.core.BaseFragment;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.model.TagBean;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements ITabFragment, View.OnClickListener {

    private TabLayout tlTag;
    private ViewPager vpContent;
    private ContentPagerAdapter contentAdapter;
    /**
     * Parallel to tabFragments: index i of each list is the same tab, and the adapter reads its
     * count from this list and its fragments from the other.
     */
    private List<TagBean> tabIndicators;
    private List<Fragment> tabFragments;
    private int currentPosition = 0;

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    protected void initToolBar() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void setUpView(View view) {
        currentPosition = 0;
        tlTag = view.findViewById(R.id.tlTag);
        vpContent = view.findViewById(R.id.vpContent);

        tabIndicators = new ArrayList<>();
        tabFragments = new ArrayList<>();
        // Keeps one page on each side alive, so the neighbours of the current tab stay in memory.
        vpContent.setOffscreenPageLimit(1);
        tlTag.setTabMode(TabLayout.MODE_FIXED);
        tlTag.setTabGravity(TabLayout.GRAVITY_FILL);
        tlTag.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.color_999999), ContextCompat.getColor(getActivity(), R.color.color_333333));
        tlTag.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.color_fc8203));
        ViewCompat.setElevation(tlTag, 10);
        // Tied to the pager before it has an adapter; the tabs are built from getPageTitle once
        // setUpData sets the adapter.
        tlTag.setupWithViewPager(vpContent);
    }

    @Override
    public void setUpData() {
        // Clearing first means repeated calls rebuild the same three tabs instead of adding three
        // more.
        if (tabIndicators.size() > 0) {
            tabIndicators.clear();
        }
        if (tabFragments.size() > 0) {
            tabFragments.clear();
        }
        TagBean tag;
        tag = new TagBean();
        tag.setLabelId(0);
        tag.setLableName("关注");
        tabIndicators.add(tag);
        // Each child fragment gets the same name and label id as its tab (0, 1 and 2 in order).
        tabFragments.add(HomeSubscribeFragment.newInstance(tag.getLableName(), tag.getLabelId()));

        tag = new TagBean();
        tag.setLabelId(1);
        tag.setLableName("发现");
        tabFragments.add(HomeRecommendFragment.newInstance(tag.getLableName(), tag.getLabelId()));
        tabIndicators.add(tag);

        tag = new TagBean();
        tag.setLabelId(2);
        tag.setLableName("心愿");
        tabFragments.add(HomeWishFragment.newInstance(tag.getLableName(), tag.getLabelId()));
        tabIndicators.add(tag);

        // The adapter is created once and reused on later calls; it reads the rebuilt lists when
        // it is set on the pager again.
        if (contentAdapter == null) {
            contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
        }
        vpContent.setAdapter(contentAdapter);
        vpContent.setCurrentItem(currentPosition);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Serves pages straight from the two lists, using the child fragment manager so the pages
     * belong to this fragment.
     */
    class ContentPagerAdapter extends FragmentStatePagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position).getLableName();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empty lists are left in place; only non-empty lists are cleared and set to null.
        if (null != tabFragments && tabFragments.size() > 0) {
            tabFragments.clear();
            tabFragments = null;
        }
        if (null != tabIndicators && tabIndicators.size() > 0) {
            tabIndicators.clear();
            tabIndicators = null;
        }
    }
}
