/*
 * Shows hot content in tabs, one tab per label. setUpData fetches the user's labels, puts a "推荐"
 * tab with label id 0 in front of them, builds one SquareHotFragment per tab and installs a new
 * pager adapter. The TabLayout is bound to the ViewPager, so tab titles come from the adapter's
 * page titles. tabIndicators and tabFragments are parallel lists indexed by page position, and the
 * back button finishes the activity.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.fragment.SquareHotFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.TagBean;
import com.dorvotro.application.model.TagSelectBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 热点
 */
public class SquareHotActivity extends BaseActivity implements View.OnClickListener {

    /**返回*/
    private ImageView ivBack;
    /**标签支持*/
    private TabLayout tlTag;
    /**内容部分*/
    private ViewPager vpContent;

    /**
     * tabIndicators holds the tab labels and tabFragments the page fragment at the same index;
     * both lists are created in setUpView.
     */
    private List<TagBean> tabIndicators;
    private List<Fragment> tabFragments;
    private ContentPagerAdapter contentAdapter;


    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_square_hot);
    }

    @Override
    protected void setUpView() {
        ivBack = findViewById(R.id.ivBack);
        tlTag = findViewById(R.id.tlTag);
        vpContent = findViewById(R.id.vpContent);

        tabIndicators = new ArrayList<>();
        tabFragments = new ArrayList<>();

        // Keeps one page on each side of the current one alive.
        vpContent.setOffscreenPageLimit(1);

        tlTag.setTabMode(TabLayout.MODE_SCROLLABLE);
        tlTag.setTabTextColors(ContextCompat.getColor(this, R.color.color_333333), ContextCompat.getColor(this, R.color.color_ff8612));
        tlTag.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.color_fc8203));
        ViewCompat.setElevation(tlTag, 10);
        // The pager has no adapter yet, so the tabs appear only once the label request succeeds
        // and sets one.
        tlTag.setupWithViewPager(vpContent);

        ivBack.setOnClickListener(this);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {

        GetRequest<BaseBean<TagSelectBean>> request = OkGo.<BaseBean<TagSelectBean>>get(Api.URL_SQUARE_LABLE).tag(this);
        request.execute(new JsonCallback<BaseBean<TagSelectBean>>(this) {
            @Override
            public void onSuccess(Response<BaseBean<TagSelectBean>> response) {
                TagSelectBean selectBean = response.body().resultData;
                // Tabs are built only when the response has at least one label; otherwise not even
                // the "推荐" tab is added.
                if (selectBean != null && selectBean.getMyLable() != null && selectBean.getMyLable().size() > 0) {
                    // The lists are cleared before they are rebuilt so a repeated success does not
                    // append a second set of tabs.
                    if (tabIndicators.size() > 0) {
                        tabIndicators.clear();
                    }
                    if (tabFragments.size() > 0) {
                        tabFragments.clear();
                    }
                    // This extra tab is added first, so position 0 is always "推荐" with label id 0
                    // and the server's labels follow from position 1.
                    TagBean tagBean = new TagBean();
                    tagBean.setLabelId(0);
                    tagBean.setLableName("推荐");
                    tabIndicators.add(tagBean);
                    tabIndicators.addAll(selectBean.getMyLable());
                    // One fragment per indicator keeps the two lists the same length, so position
                    // i maps to the same tab in both.
                    for (TagBean bean : tabIndicators) {
                        tabFragments.add(SquareHotFragment.newInstance(bean.getLableName(), bean.getLabelId()));
                    }
                    // A fresh adapter is set each time, so the pager and tabs pick up the rebuilt
                    // lists.
                    contentAdapter = new ContentPagerAdapter(getSupportFragmentManager());
                    vpContent.setAdapter(contentAdapter);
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
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    class ContentPagerAdapter extends FragmentStatePagerAdapter {

        public ContentPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Fragments are all created up front in setUpData; this returns the one at the page
            // position.
            return tabFragments.get(position);
        }

        @Override
        public int getCount()
        {
            // The page count comes from the indicator list, which matches the fragment list in
            // size.
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // TabLayout uses this title for the tab at the same position.
            return tabIndicators.get(position).getLableName();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both lists are emptied and dropped when the screen is destroyed.
        if(tabFragments != null && tabFragments.size() > 0) {
            tabFragments.clear();
            tabFragments = null;
        }
        if(tabIndicators != null && tabIndicators.size() > 0) {
            tabIndicators.clear();
            tabIndicators = null;
        }
        // Cancels the label request if it is still pending.
        OkGo.getInstance().cancelTag(this);
    }
}
