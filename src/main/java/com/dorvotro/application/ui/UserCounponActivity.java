/*
 * Hosts two tabs, coupons and cards, and swaps their fragments in one container. On a tab click
 * the fragment is looked up by its class's simple name, then created and added under that tag on
 * first use or shown again later, and the fragment held in the field is hidden, so one instance
 * per tab is reused. The screen opens on the card tab, and the bar's back button closes it.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorvotro.application.R;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.fragment.UserCardFragment;
import com.dorvotro.application.fragment.UserCounponFragment;
import com.dorvotro.application.widgets.tab.TabFlowLayout;

import java.util.ArrayList;

public class UserCounponActivity extends BaseActivity {

    private TabFlowLayout tabFlow;
    /**
     * The tab fragment currently shown, hidden on the next switch; null when nothing has been
     * shown or restored yet.
     */
    private ITabFragment fragment;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.fragment_message, -1, MODE_NONE);
    }


    @Override
    protected void setUpView() {
        tabFlow = findViewById(R.id.tabFlow);
        ArrayList<TabFlowLayout.Tab> tabs = new ArrayList<>();
        TabFlowLayout.Tab couponTab = new TabFlowLayout.Tab(0, getString(R.string.title_counpon), 0, UserCounponFragment.class);
        tabs.add(couponTab);

        TabFlowLayout.Tab cardTab = new TabFlowLayout.Tab(1, getString(R.string.title_card), 0, UserCardFragment.class);
        tabs.add(cardTab);

        tabFlow.setUpData(true, tabs, new TabFlowLayout.OnTabClickListener() {
            @Override
            public void onTabClick(TabFlowLayout.Tab tab) {
                try {
                    // The tag looked up here is the same one used when adding, so a fragment the
                    // fragment manager kept across recreation is found and reused instead of added
                    // twice.
                    ITabFragment tmpFragment = (ITabFragment) getSupportFragmentManager().findFragmentByTag(tab.targetFragmentClz.getSimpleName());
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (tmpFragment == null) {
                        // Needs a public no-argument constructor; if creation fails the exception
                        // is only printed and the field keeps the previous fragment.
                        tmpFragment = tab.targetFragmentClz.newInstance();
                        transaction.add(R.id.mFragmentContainerLayout, tmpFragment.getFragment(), tab.targetFragmentClz.getSimpleName());
                        if (fragment != null) {
                            transaction.hide(fragment.getFragment());
                        }
                        transaction.commit();
                    } else {
                        transaction.show(tmpFragment.getFragment());
                        if (fragment != null) {
                            transaction.hide(fragment.getFragment());
                        }
                        transaction.commit();
                    }
                    fragment = tmpFragment;
                } catch (InstantiationException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }, new TabFlowLayout.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        // A recreated screen gets back the coupon tab it showed; it is hidden when the card tab is
        // shown.
        fragment = (ITabFragment) getSupportFragmentManager().findFragmentByTag(UserCounponFragment.class.getSimpleName());
        tabFlow.setCurrentTab(1);
    }

    @Override
    protected void setUpData(Bundle bundle) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
