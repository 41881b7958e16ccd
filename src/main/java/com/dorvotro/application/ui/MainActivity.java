/*
 * Hosts five bottom-bar tabs, each a fragment inside one container, switched by hiding and showing
 * rather than replacing. initData fixes the tab order and opens tab 0. Tab taps, new intents and
 * results for request 100 all lead into changeFragment, which either finds a fragment by its
 * class's simple name or adds a fresh one. The fragment field tracks the visible tab so the next
 * switch knows what to hide. Back must be pressed twice within two seconds to close the screen.
 */
package com.dorvotro.application.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.dorvotro.application.R;
import com.dorvotro.application.core.BaseFragment;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.fragment.CategoryFragment;
import com.dorvotro.application.fragment.CustomFragment;
import com.dorvotro.application.fragment.HomeNewFragment;
import com.dorvotro.application.fragment.ProfileFragment;
import com.dorvotro.application.fragment.ShopCartFragment;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.L;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.widgets.bottombarlayout.BottomBarItem;
import com.dorvotro.application.widgets.bottombarlayout.BottomBarLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends
        AppCompatActivity {
    private FrameLayout mFlContent;
    private BottomBarLayout mBottomBarLayout;


    /**
     * List order defines tab positions 0 to 4 and must match the bottom bar items. changeFragment
     * uses these entries only for their classes and tag names, and creates its own instances.
     */
    private List<ITabFragment> mFragmentList = new ArrayList<>();
    /**
     * The tab fragment currently shown. It is null until the first switch, then holds whatever
     * changeFragment last added or showed.
     */
    private ITabFragment fragment;

    private RotateAnimation mRotateAnimation;

    /**
     * Set by onActivityResult for request 100, so the next reselect of the current tab reloads its
     * data once.
     */
    private boolean needRefresh = false;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        mFlContent = findViewById(R.id.fl_content);
        mBottomBarLayout = findViewById(R.id.bbl);

    }

    private void initData() {
        ITabFragment homeFragment = new HomeNewFragment();
        mFragmentList.add(homeFragment);

        ITabFragment categoryFragment = new CategoryFragment();
        mFragmentList.add(categoryFragment);

        ITabFragment customFragment = new CustomFragment();
        mFragmentList.add(customFragment);

        ITabFragment shopCartFragment = new ShopCartFragment();
        mFragmentList.add(shopCartFragment);

        ITabFragment profileFragment = new ProfileFragment();
        mFragmentList.add(profileFragment);

        changeFragment(0, 0);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Defaults to 0, so an intent without key_id opens the home tab. A negative key_id with no
        // action leaves the tabs untouched.
        int tabPosition = intent.getIntExtra("key_id", 0);
        int action = intent.getIntExtra("key_home_action", 0);

        // Action 2 only closes the screen, and action 1 opens login and closes it; any other value
        // falls through to tab selection. Example: key_id 1 with key_categoryid 7 selects tab 1
        // and gives its fragment a key_categoryid argument of 7.
        if (action == 2) {
            finish();
        } else if (action == 1) {
            ISkipActivityUtil.startIntent(this, LoginActivity.class);
            finish();
        } else if (tabPosition >= 0) {
            mBottomBarLayout.setCurrentItem(tabPosition);
            int categoryId = intent.getIntExtra("key_categoryid", 0);
            changeFragment(tabPosition, categoryId);
        }
    }

    private void initListener() {
        mBottomBarLayout.setOnItemSelectedListener(new BottomBarLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(BottomBarItem bottomItem, int previousPosition, int currentPosition) {

                // Reselecting the current tab reloads only when a refresh was requested. The flag
                // is cleared only if the fragment exists to reload.
                if (previousPosition == currentPosition) {
                    if (needRefresh) {
                        BaseFragment baseFragment = (BaseFragment) fragment.getFragment();
                        if (baseFragment != null) {
                            baseFragment.setUpData();
                            needRefresh = false;
                        }
                    }
                } else {
                    mBottomBarLayout.setCurrentItem(currentPosition);
                    changeFragment(currentPosition, 0);
                }
            }
        });
    }

    /**
     * Tags use the class's simple name, so each class has at most one instance in the manager. A
     * missing one is created through its no-arg constructor and added; a found one is shown.
     * Either way the previous tab is hidden in the same transaction. A categoryId above 0 replaces
     * the fragment's arguments with a bundle holding only that id; 0 leaves them as they were.
     */
    private void changeFragment(int position, int categoryId) {
        try {
            ITabFragment tmpFragment = (ITabFragment) getSupportFragmentManager()
                    .findFragmentByTag(mFragmentList.get(position).getClass()
                            .getSimpleName());
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            if (tmpFragment == null) {
                tmpFragment = mFragmentList.get(position).getClass()
                        .newInstance();
                Fragment fragment = tmpFragment.getFragment();
                L.d("categoryId=" + categoryId);
                if (categoryId > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_categoryid", categoryId);

                    fragment.setArguments(bundle);
                }
                ft.add(R.id.fl_content,
                        fragment,
                        mFragmentList.get(position).getClass()
                                .getSimpleName());
                if (this.fragment != null) {
                    ft.hide(this.fragment.getFragment());
                }
                ft.commit();
            } else {
                Fragment fragment = tmpFragment.getFragment();
                L.d("categoryId=" + categoryId);
                if (categoryId > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_categoryid", categoryId);
                    fragment.setArguments(bundle);
                }
                ft.show(fragment);
                if (this.fragment != null) {
                    ft.hide(this.fragment.getFragment());
                }
                ft.commit();
            }


            // Assigned only after the commit, so the hide above targets the tab being left. If
            // newInstance throws, this is skipped and the old tab stays current.
            this.fragment = tmpFragment;


        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops any animation attached to the tab's icon; an icon without one is left alone.
     */
    private void cancelTabLoading(BottomBarItem bottomItem) {
        Animation oldAnimation = bottomItem.getImageView().getAnimation();
        if (oldAnimation != null) {
            oldAnimation.cancel();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request 100 reselects the tab from key_id (0 when data is null) by
        // simulating a click, which reaches the listener with needRefresh set. Every other result
        // is forwarded to the visible tab's fragment.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            int tabPosition = 0;
            if (data != null) {
                tabPosition = data.getIntExtra("key_id", 0);
            }
            needRefresh = true;
            mBottomBarLayout.getBottomItem(tabPosition).performClick();
        } else {
            fragment.getFragment().onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // exitTime starts at 0, so the first press always shows the toast. Presses at t and
            // t+1500 ms close the screen; a second press at t+2500 ms shows the toast again and
            // restarts the window.
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtils.getInstance().showToast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the default handling never runs for it.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    private long exitTime = 0L;


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
