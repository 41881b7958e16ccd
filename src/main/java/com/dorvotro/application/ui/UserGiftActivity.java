/*
 * Shows the current user's gifts in two tabs, received and sent, and lets a date picker filter the
 * visible tab. setUpView builds the tabs and swaps fragments in one container, keeping the shown
 * one in the fragment field. The right title text opens a year-month-day picker. The picked date
 * is kept in beginDate and passed to the fragment that is currently shown.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dorvotro.application.R;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.fragment.ReceiveGiftFragment;
import com.dorvotro.application.fragment.SendGiftFragment;
import com.dorvotro.application.utils.DateStyle;
import com.dorvotro.application.utils.DateUtils;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.widgets.tab.TabFlowLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 用户礼物
 */

public class UserGiftActivity extends BaseActivity {

    /**
     * Tab bar whose click listener adds, shows and hides the gift fragments.
     */
    private TabFlowLayout tabFlow;
    /**
     * Fragment now shown; it is hidden on the next tab switch and it receives the chosen date
     * filter.
     */
    private ITabFragment fragment;
    /**
     * Last picked date as text, or null before any pick; the picker reopens on it.
     */
    private String beginDate;

    @Override
    protected void setUpContentView() {
        // The right text of this title mode serves as the filter button set up below.
        setContentView(R.layout.activity_user_gift, R.string.title_use_gift, MODE_BACK_RIGHT_TEXT);
        setRightText(R.string.gift_filter);
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no earlier pick the picker opens on today; otherwise it opens on the stored
                // date parsed back to a Calendar.
                Calendar selectedDate = Calendar.getInstance();//系统当前时间
                if (!StringUtils.isNullOrEmpty(beginDate)) {
                    selectedDate = DateUtils.getCalendar(beginDate);
                }
                // The allowed range is centred on now, not on the stored date: opening in 2024
                // allows picks from 2019 to 2029.
                Calendar startMinDate = Calendar.getInstance();
                startMinDate.add(Calendar.YEAR, -5);//开始时间 即当前时间的前5年
                Calendar startMaxDate = Calendar.getInstance();
                startMaxDate.add(Calendar.YEAR, 5);//结束时间 即当前时间的后5年
                TimePickerView pvBeginDate = new TimePickerBuilder(UserGiftActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The chosen date is stored before use so the next opening of the picker
                        // starts on it.
                        beginDate = DateUtils.DateToString(date, DateStyle.YYYY_MM_DD);
                        if (!StringUtils.isNullOrEmpty(beginDate)) {
                            // Only the shown tab gets the date; a tab that is hidden now is not
                            // told about it.
                            if (fragment instanceof ReceiveGiftFragment) {
                                ReceiveGiftFragment receiveGiftFragment = (ReceiveGiftFragment) fragment;
                                receiveGiftFragment.setUpData(beginDate);
                            } else {
                                SendGiftFragment sendGiftFragment = (SendGiftFragment) fragment;
                                sendGiftFragment.setUpData(beginDate);
                            }
                        }
                    }
                }).setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                        .setLabel("年", "月", "日", "", "", "")//设置年月日的标签
                        .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                        .setDividerColor(0xFF444444)//设置分割线的颜色
                        .setBackgroundId(0xFFFFFF)//设置外部遮罩颜色
                        .setRangDate(startMinDate, startMaxDate)
                        .setDecorView(null)
                        .build();
                // The date is set after build and on every opening, so each dialog starts on the
                // latest choice.
                pvBeginDate.setDate(selectedDate);// 弹出选择器时重新设置选中的时间
                pvBeginDate.show();
            }
        });
    }

    @Override
    protected void setUpView() {
        // The two tabs carry ids 0 and 1 and the fragment class that each one creates.
        tabFlow = findViewById(R.id.tabFlow);
        ArrayList<TabFlowLayout.Tab> tabs = new ArrayList<>();
        TabFlowLayout.Tab tab;
        tab = new TabFlowLayout.Tab(0, "我收到的", 0, ReceiveGiftFragment.class);
        tabs.add(tab);
        tab = new TabFlowLayout.Tab(1, "我送出的", 0, SendGiftFragment.class);
        tabs.add(tab);
        tabFlow.setUpData(false, tabs, new TabFlowLayout.OnTabClickListener() {

            @Override
            public void onTabClick(TabFlowLayout.Tab tab) {
                try {
                    // Fragments are tagged with their class's simple name, the same tag used in
                    // add below, so returning to a tab reuses its existing fragment instead of
                    // stacking a second one.
                    ITabFragment tmpFragment = (ITabFragment) getSupportFragmentManager().findFragmentByTag(tab.targetFragmentClz.getSimpleName());
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (tmpFragment == null) {
                        // Needs a public no-argument constructor; if creation fails, the error is
                        // only printed and the shown fragment stays as it was.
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
                    // Recorded after commit so later switches hide this fragment and the date
                    // filter reaches it.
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
        fragment = (ITabFragment) getSupportFragmentManager().findFragmentByTag(SendGiftFragment.class.getSimpleName());
        // The restored fragment lookup above must come before this first selection.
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
