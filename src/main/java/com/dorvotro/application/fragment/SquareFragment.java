/*
 * Shows a scrollable row of label tabs over a pager, one content page per label, with a search
 * icon beside them. setUpView wires the tab strip to the pager and resets the start position to 0.
 * setUpData then fetches the label list and rebuilds two parallel lists, tab entries and page
 * fragments, which ContentPagerAdapter reads directly. An EventBus event carrying this class's
 * simple name can set the tab to open and triggers a reload. onDestroy drops both lists,
 * unregisters from EventBus and cancels requests tagged with this fragment.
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
import android.widget.ImageView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseFragment;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.EventBean;
import com.dorvotro.application.model.TagBean;
import com.dorvotro.application.model.TagSelectBean;
import com.dorvotro.application.ui.SearchActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc: 广场
 */
public class SquareFragment extends BaseFragment implements ITabFragment, View.OnClickListener {

    private TabLayout tlTag;
    private ViewPager vpContent;
    private ImageView ivSearch, ivTag;
    private ContentPagerAdapter contentAdapter;
    /**
     * Tab entries; entry i names page i in tabFragments, and the size of this list is the pager's
     * page count.
     */
    private List<TagBean> tabIndicators;
    /**
     * Pages built one per entry of tabIndicators, in the same order.
     */
    private List<Fragment> tabFragments;

    /**
     * Tab to select after the next successful label load; set to 0 in setUpView and changed by
     * switch events.
     */
    private int currentPosition;

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_square, null);
        // EventBus throws if the same subscriber registers twice, so the check keeps a recreated
        // view from registering this fragment again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    /**
     * Runs on the main thread so it can touch the pager. It acts only on events whose name equals
     * "SquareFragment", and only once vpContent exists. A non-empty value is parsed as the tab
     * index, e.g. value "2" opens the third tab after the reload; an empty value keeps the current
     * position. Either way the labels are fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSwitch(EventBean bean) {
        if (vpContent != null && bean != null && bean.getName().equals(SquareFragment.class.getSimpleName())) {
            String value = bean.getValue();
            if (!StringUtils.isNullOrEmpty(value)) {
                currentPosition = StringUtils.toInt(value);
                setUpData();
            } else
                setUpData();
        }
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    public void setUpView(View rootView) {
        currentPosition = 0;
        tlTag = rootView.findViewById(R.id.tlTag);
        vpContent = rootView.findViewById(R.id.vpContent);
        tabIndicators = new ArrayList<>();
        tabFragments = new ArrayList<>();

        // Keeps one page on each side of the current page alive.
        vpContent.setOffscreenPageLimit(1);

        tlTag.setTabMode(TabLayout.MODE_SCROLLABLE);
        tlTag.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.color_333333), ContextCompat.getColor(getActivity(), R.color.color_ff8612));
        tlTag.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.color_fc8203));
        ViewCompat.setElevation(tlTag, 10);
        // Tab titles come from the adapter's getPageTitle once setUpData sets the adapter.
        tlTag.setupWithViewPager(vpContent);

        ivSearch = rootView.findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(this);
        ivTag = rootView.findViewById(R.id.ivTag);
        ivTag.setOnClickListener(this);
    }

    @Override
    public void setUpData() {
        // Tagged with this fragment so onDestroy can cancel it by tag.
        OkGo.<BaseBean<TagSelectBean>>get(Api.URL_SQUARE_LABLE)
                .tag(this)
                .execute(new JsonCallback<BaseBean<TagSelectBean>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<TagSelectBean>> response) {
                        TagSelectBean tagSelectBean = response.body().resultData;
                        // A null result or an empty label list leaves the tabs and pages already
                        // shown as they are.
                        if (tagSelectBean != null && tagSelectBean.getMyLable() != null && tagSelectBean.getMyLable().size() > 0) {
                            if (tabIndicators.size() > 0) {
                                tabIndicators.clear();
                            }
                            if (tabFragments.size() > 0) {
                                tabFragments.clear();
                            }

                            // A fixed first tab with label id 0 comes before the fetched labels,
                            // so fetched label k sits at tab k + 1.
                            TagBean hotTagBean = new TagBean();
                            hotTagBean.setLabelId(0);
                            hotTagBean.setLableName("推荐");
                            tabIndicators.add(hotTagBean);
                            tabIndicators.addAll(tagSelectBean.getMyLable());

                            for (TagBean tagBean : tabIndicators) {
                                tabFragments.add(SquareContentFragment.newInstance(tagBean.getLableName(), tagBean.getLabelId()));
                            }
                            // The adapter is created once and reused; setting it again makes the
                            // pager ask for the count and pages anew from the rebuilt lists.
                            if (contentAdapter == null)
                                contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
                            vpContent.setAdapter(contentAdapter);
                            // ViewPager clamps the position to the page range, so a switch value
                            // past the last tab selects the last tab.
                            vpContent.setCurrentItem(currentPosition);
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<TagSelectBean>> response) {
                        super.onError(response);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the search icon opens a screen; any other id is ignored.
        switch (v.getId()) {
            case R.id.ivSearch:
                ISkipActivityUtil.startIntent(mContext, SearchActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tabFragments != null && tabFragments.size() > 0) {
            tabFragments.clear();
            tabFragments = null;
        }
        if (tabIndicators != null && tabIndicators.size() > 0) {
            tabIndicators.clear();
            tabIndicators = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancels label requests still pending, so a late response does not reach this destroyed
        // fragment.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Reads tabFragments and tabIndicators directly, so both lists must be rebuilt together and
     * have equal size before the adapter is set.
     */
    class ContentPagerAdapter extends FragmentStatePagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment prebuilt in setUpData for this position rather than creating
            // one.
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
}
