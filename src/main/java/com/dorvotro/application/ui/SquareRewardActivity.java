/*
 * Builds a tabbed reward view: a tab row linked to a pager holding one SquareRewardFragment per
 * tag. setUpData asks Api.URL_SQUARE_LABLE for the user's labels and builds the tabs only when at
 * least one label comes back. The anonymous callback and the inner ContentPagerAdapter share the
 * tabIndicators and tabFragments fields, which are filled before the adapter is attached.
 * onDestroy cancels the tag request through the activity tag.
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
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.fragment.SquareRewardFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.TagBean;
import com.dorvotro.application.model.TagSelectBean;

import java.util.ArrayList;
import java.util.List;

public class SquareRewardActivity extends BaseActivity implements View.OnClickListener {


    private ImageView ivBack;
    private TabLayout tlTag;
    private ViewPager vpContent;

    private ContentPagerAdapter contentAdapter;
    /**
     * Titles for the tabs. A tag with id 0 always sits first, ahead of every server label.
     */
    private List<TagBean> tabIndicators;
    /**
     * Parallel to tabIndicators, so tabFragments.get(i) is the page titled by
     * tabIndicators.get(i).
     */
    private List<Fragment> tabFragments;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_square_reward);
    }

    @Override
    protected void setUpView() {
        ivBack = findViewById(R.id.ivBack);
        tlTag = findViewById(R.id.tlTag);
        vpContent = findViewById(R.id.vpContent);
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // The request runs asynchronously, so the views found in setUpView are touched only inside
        // the callback.
        OkGo.<BaseBean<TagSelectBean>>get(Api.URL_SQUARE_LABLE)
                .tag(this)
                .execute(new JsonCallback<BaseBean<TagSelectBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<TagSelectBean>> response) {
                        TagSelectBean data = response.body().resultData;
                        // The null checks guard a reply with no resultData or no label list; in
                        // that case the pager stays empty.
                        if (data != null && data.getMyLable() != null && data.getMyLable().size() > 0) {
                            tabIndicators = new ArrayList<>();
                            TagBean tagBean = new TagBean();
                            tagBean.setLabelId(0);
                            tagBean.setLableName("推荐");
                            tabIndicators.add(tagBean);
                            // For example, two server labels give the list [lead, label1, label2],
                            // so pages 0 to 2 are created.
                            tabIndicators.addAll(data.getMyLable());
                            tabFragments = new ArrayList<>();
                            for (TagBean tag : tabIndicators) {
                                tabFragments.add(SquareRewardFragment.newInstance(tag.getLableName(),tag.getLabelId()));
                            }
                            contentAdapter = new ContentPagerAdapter(getSupportFragmentManager());
                            // Neighbouring pages up to one away stay in memory while swiping.
                            vpContent.setOffscreenPageLimit(1);
                            vpContent.setAdapter(contentAdapter);
                            tlTag.setTabMode(TabLayout.MODE_SCROLLABLE);
                            tlTag.setTabTextColors(ContextCompat.getColor(SquareRewardActivity.this, R.color.color_333333),
                                    ContextCompat.getColor(SquareRewardActivity.this, R.color.color_ff8612));
                            tlTag.setSelectedTabIndicatorColor(ContextCompat.getColor(SquareRewardActivity.this, R.color.color_fc8203));
                            ViewCompat.setElevation(tlTag, 10);
                            // Linking happens last, so the tab row picks up the adapter's count
                            // and titles as they stand now.
                            tlTag.setupWithViewPager(vpContent);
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
        int id = v.getId();
        switch (id) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Positions run from 0 to tabIndicators.size() minus 1. getItem reads tabFragments at the same
     * position, which holds as long as both lists are built together in onSuccess.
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
}
