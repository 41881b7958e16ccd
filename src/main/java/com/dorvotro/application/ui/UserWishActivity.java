/*
 * Two-tab screen that switches between a received-wishes fragment and a sent-wishes fragment in
 * one container. On each tab click the fragment is looked up by its class's simple name used as
 * the tag. It is added on the first visit and shown again later, and the fragment shown before is
 * hidden, so each fragment is created once and kept. The fragment field always points at the one
 * on screen.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorvotro.application.R;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.fragment.ReceiveWishFragment;
import com.dorvotro.application.fragment.SendWishFragment;
import com.dorvotro.application.widgets.tab.TabFlowLayout;

import java.util.ArrayList;

public class UserWishActivity extends BaseActivity {

    private TabFlowLayout tabFlow;
    /**
     * The fragment now on screen. It is hidden when another tab is chosen, and stays null until
     * the first tab click on a fresh start.
     */
    private ITabFragment fragment;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_user_wish, R.string.title_use_wish, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        tabFlow = findViewById(R.id.tabFlow);
        ArrayList<TabFlowLayout.Tab> tabs = new ArrayList<>();

        TabFlowLayout.Tab receiveTab = new TabFlowLayout.Tab(0, "我的心愿", 0, ReceiveWishFragment.class);
        tabs.add(receiveTab);
        TabFlowLayout.Tab sendTab = new TabFlowLayout.Tab(1, "我的助力", 0, SendWishFragment.class);
        tabs.add(sendTab);
        tabFlow.setUpData(false, tabs, new TabFlowLayout.OnTabClickListener() {
            @Override
            public void onTabClick(TabFlowLayout.Tab tab) {
                try {
                    ITabFragment tmpFragment;
                    // The same simple-name tag is used when adding below, so this lookup finds
                    // fragments that are already added, including ones restored with the activity.
                    tmpFragment = (ITabFragment) getSupportFragmentManager().findFragmentByTag(tab.targetFragmentClz.getSimpleName());
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (tmpFragment == null) {
                        // Creating the fragment by reflection needs a public no-argument
                        // constructor. If that fails, the exception is printed and fragment keeps
                        // its old value, so the visible tab does not change.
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
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }, new TabFlowLayout.OnBackClickListener() {
            @Override
            public void onBackClick() {
            }
        });
        // A recreated screen gets back the second tab it showed; it is hidden when the first one
        // is shown.
        fragment = (ITabFragment) getSupportFragmentManager().findFragmentByTag(SendWishFragment.class.getSimpleName());
        tabFlow.setCurrentTab(0);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
