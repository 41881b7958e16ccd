/*
 * Hosts the home recommendation screen: a search entry, a tab strip and a pager whose pages are
 * HomeRecommendContentFragment instances, one per tag. setUpView links the tab strip to the pager
 * and creates empty tag and fragment lists. setUpData then fetches the tag list, puts a "推荐" tag
 * with id 0 first, and rebuilds both lists in step, and ContentPagerAdapter reads them by index.
 * The callback uses the views and lists created in setUpView. If the response holds no tags, the
 * tab strip and tag button are hidden and no adapter is set.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.TagBean;
import com.dorvotro.application.model.TagSelectBean;
import com.dorvotro.application.ui.SearchActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.widgets.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐页面
 */
public class HomeRecommendFragment extends BaseFragment implements View.OnClickListener {

    private TextView etSearch;

    private TabLayout tabFlow;
    private ImageView ivTag;
    private NoScrollViewPager vpContent;

    /**
     * Kept parallel to tabFragments: index i holds the tag whose page is tabFragments[i], and its
     * name is that tab's title.
     */
    private List<TagBean> tabIndicators;
    private List<Fragment> tabFragments;

    private ContentPagerAdapter contentAdapter;

    private String keyWords;
    private int tagId;
    private int page;
    /**
     * Page selected after each tag load; setUpView resets it to 0.
     */
    private int currentPosition = 0;

    public static Fragment newInstance(String name, int id) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putInt("id", id);

        HomeRecommendFragment fragment = new HomeRecommendFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initToolBar() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, null);
        etSearch = view.findViewById(R.id.etSearch);
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Opens search with "key_type" 1.
                bundle.putInt("key_type", 1);
                ISkipActivityUtil.startIntent(mContext, SearchActivity.class, bundle);
            }
        });
        return view;
    }

    @Override
    public void setUpView(View view) {
        currentPosition = 0;

        tabFlow = view.findViewById(R.id.tabFlow);
        vpContent = view.findViewById(R.id.vpContent);
        vpContent.setNoScroll(true);
        // Keeps one page on each side of the current tab alive.
        vpContent.setOffscreenPageLimit(1);

        tabFlow.setTabMode(TabLayout.MODE_FIXED); // Tab模式
        tabFlow.setTabGravity(TabLayout.GRAVITY_FILL);
        tabFlow.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.color_999999),//Normal时文字的颜色
                ContextCompat.getColor(getActivity(), R.color.color_333333));//选中Tab时文字的颜色
        tabFlow.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.color_fc8203));//选中Tab下面的横线的颜色
        ViewCompat.setElevation(tabFlow, 10);
        // Tabs are built from the adapter's page titles, so they appear only once setUpData sets
        // the adapter.
        tabFlow.setupWithViewPager(vpContent);

        ivTag = view.findViewById(R.id.ivTag);
        ivTag.setOnClickListener(this);

        tabFragments = new ArrayList<>();
        tabIndicators = new ArrayList<>();
    }

    @Override
    public void setUpData() {
        GetRequest request = OkGo.get(Api.URL_SQUARE_LABLE).tag(this);
        request.execute(new JsonCallback<BaseBean<TagSelectBean>>(mContext) {
            @Override
            public void onSuccess(Response<BaseBean<TagSelectBean>> response) {
                TagSelectBean tagSelectBean = response.body().resultData;
                if (tagSelectBean != null && tagSelectBean.getMyLable() != null && tagSelectBean.getMyLable().size() > 0) {
                    TagBean beginTagBean = new TagBean();
                    beginTagBean.setLabelId(0);
                    beginTagBean.setLableName("推荐");
                    // Inserted at index 0 of the response list, so the first tab is "推荐" and its
                    // page sends tagId 0.
                    tagSelectBean.getMyLable().add(0, beginTagBean);

                    // Both lists are cleared before refilling, so a repeated setUpData does not
                    // duplicate tabs or pages.
                    if (tabIndicators.size() > 0)
                        tabIndicators.clear();
                    tabIndicators.addAll(tagSelectBean.getMyLable());

                    if (tabFragments.size() > 0)
                        tabFragments.clear();
                    for (TagBean bean : tabIndicators) {
                        tabFragments.add(HomeRecommendContentFragment.newInstance(bean.getLableName(), bean.getLabelId()));
                    }
                    // The adapter is created once and reused. Setting it on the pager again makes
                    // the pager and tabs re-read the count and titles.
                    if (contentAdapter == null) {
                        contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
                    }
                    vpContent.setAdapter(contentAdapter);
                    vpContent.setCurrentItem(currentPosition);
                    tabFlow.setVisibility(View.VISIBLE);
                    ivTag.setVisibility(View.VISIBLE);
                } else {
                    tabFlow.setVisibility(View.GONE);
                    ivTag.setVisibility(View.GONE);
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
    }

    class ContentPagerAdapter extends FragmentStatePagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for that index instead of creating a new fragment.
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from tabIndicators, which always has the same length as tabFragments
            // because both are filled in the same loop.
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
        // The lists are dropped only when they are non-empty. Any still-pending tag request is
        // cancelled by tag below.
        if (tabFragments != null && tabFragments.size() > 0) {
            tabFragments.clear();
            tabFragments = null;
        }
        if (tabIndicators != null && tabIndicators.size() > 0) {
            tabIndicators.clear();
            tabIndicators = null;
        }
        OkGo.getInstance().cancelTag(this);
    }
}
