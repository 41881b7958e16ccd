/*
 * Shows a scrollable row of tag tabs above a swipeable pager, with one SquareKolFragment page per
 * tag. setUpView finds the back button, tab row and pager, and setUpData needs them already found.
 * setUpData fetches the tag list from Api.URL_SQUARE_LABLE and, on a non-empty reply, fills the
 * shared tabIndicators and tabFragments lists that ContentPagerAdapter reads by position. Requests
 * are tagged with the activity so onDestroy can cancel them.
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
import com.dorvotro.application.fragment.SquareKolFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.TagBean;
import com.dorvotro.application.model.TagSelectBean;

import java.util.ArrayList;
import java.util.List;

public class SquareKolActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TabLayout tlTag;
    private ViewPager vpContent;

    private ContentPagerAdapter contentAdapter;
    /**
     * Tab labels in page order: index 0 is the added lead tab, then the server's labels. Stays
     * null until a non-empty reply arrives.
     */
    private List<TagBean> tabIndicators;
    /**
     * One fragment per entry of tabIndicators, at the same index, so one position picks both a
     * title and a page.
     */
    private List<Fragment> tabFragments;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_square_kol);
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
        OkGo.<BaseBean<TagSelectBean>>get(Api.URL_SQUARE_LABLE)
                .tag(this)
                .execute(new JsonCallback<BaseBean<TagSelectBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<TagSelectBean>> response) {
                        TagSelectBean data = response.body().resultData;
                        // A missing reply or an empty label list builds nothing, so the pager gets
                        // no adapter and no tabs appear.
                        if (data != null && data.getMyLable() != null && data.getMyLable().size() > 0) {
                            tabIndicators = new ArrayList<>();
                            // A lead tab with label id 0 and a fixed name goes before the user's
                            // labels. For example, labels [A, B] give three tabs and three pages.
                            TagBean tagBean = new TagBean();
                            tagBean.setLabelId(0);
                            tagBean.setLableName("推荐");
                            tabIndicators.add(tagBean);
                            tabIndicators.addAll(data.getMyLable());
                            tabFragments = new ArrayList<>();
                            for (TagBean tag : tabIndicators) {
                                tabFragments.add(SquareKolFragment.newInstance(tag.getLableName(),tag.getLabelId()));
                            }
                            contentAdapter = new ContentPagerAdapter(getSupportFragmentManager());
                            // Keeps one page on each side of the current page attached.
                            vpContent.setOffscreenPageLimit(1);
                            vpContent.setAdapter(contentAdapter);
                            tlTag.setTabMode(TabLayout.MODE_SCROLLABLE);
                            tlTag.setTabTextColors(ContextCompat.getColor(SquareKolActivity.this, R.color.color_333333),
                                    ContextCompat.getColor(SquareKolActivity.this, R.color.color_ff8612));
                            tlTag.setSelectedTabIndicatorColor(ContextCompat.getColor(SquareKolActivity.this, R.color.color_fc8203));
                            ViewCompat.setElevation(tlTag, 10);
                            // Must come after setAdapter, because the tab row builds its tabs from
                            // the pager's adapter and takes each title from getPageTitle.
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

    /**
     * Hands back the fragments built in onSuccess instead of creating new ones in getItem.
     * getCount uses tabIndicators, which is safe only because that loop adds exactly one fragment
     * per tag.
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under this activity's tag.
        OkGo.getInstance().cancelTag(this);
    }
}
