/*
 * Builds a horizontal bar of equally weighted tab views, optionally preceded by a back icon, and
 * tracks which tab is selected. setUpData creates the children from a list of Tab records. Each
 * TabView keeps its Tab as its tag and sends clicks to this layout's onClick, which notifies the
 * tab listener and moves the highlight from the old selection to the new one. setCurrentTab and
 * getTab turn a tab index into a child index, shifting it by one when the back icon is present.
 * setUpData must run before setCurrentTab, because tabCount is zero until then and the range check
 * rejects every index.
 */
package com.dorvotro.application.widgets.tab;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.widgets.textview.BadgeView;

import java.util.ArrayList;

public class TabFlowLayout extends LinearLayout implements View.OnClickListener {


    /**
     * Must be set before any tab is clicked or selected, because onClick calls it without a null
     * check.
     */
    private OnTabClickListener listener;
    private ArrayList<Tab> tabs;
    /**
     * TabView.setUpData divides by this value, and setCurrentTab checks indexes against it.
     */
    private int tabCount;
    /**
     * True when child 0 is the back icon, so every tab's child index is one higher than its tab
     * index.
     */
    private boolean isNeedBack;
    private Context mContext;
    private OnBackClickListener backListener;

    public TabFlowLayout(Context context) {
        super(context);
        mContext = context;
        setUpView();
    }

    public TabFlowLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setUpView();
    }

    public TabFlowLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setUpView();
    }

    private void setUpView() {
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(R.color.color_ffffff);
        // These 10dp on each side are the 20dp that TabView.setUpData subtracts from the screen
        // width.
        int padding = ViewUtils.dp2px(mContext, 10);
        setPadding(padding, 0, padding, 0);
    }


    /**
     * Shorthand for a bar with no back icon and no back listener.
     */
    public void setUpData(ArrayList<Tab> tabs, OnTabClickListener listener) {
        isNeedBack = false;
        setUpData(isNeedBack, tabs, listener, null);
    }

    /**
     * Selects a tab by simulating a click on its child. Indexes out of range are ignored, and
     * choosing the tab that is already selected does nothing.
     */
    public void setCurrentTab(int index) {
        if (index < tabCount && index >= 0) {
            // The back icon, when shown, is child 0 and the tabs follow it.
            View view = getChildAt(isNeedBack ? index + 1 : index);
            onClick(view);
        }
    }

    /**
     * Unlike setCurrentTab, this method does not range-check the index.
     */
    public TabView getTab(int index) {
        View view = getChildAt(isNeedBack ? index + 1 : index);
        return (TabView) view;
    }

    public void setUpData(boolean needBack, ArrayList<Tab> tabs, OnTabClickListener listener, OnBackClickListener backListener) {
        this.tabs = tabs;
        this.listener = listener;
        this.backListener = backListener;
        isNeedBack = needBack;
        // The fields above are assigned before this check, so a rejected call still replaces the
        // stored tabs and listeners.
        if (tabs == null || tabs.size() <= 0) {
            throw new IllegalArgumentException("tabs can't be empty");
        }
        // Set before the TabViews are built, because each TabView.setUpData divides the screen
        // width by it.
        tabCount = tabs.size();

        if (needBack) {
            ImageView ivBack = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            ivBack.setPadding(0, ViewUtils.dp2px(mContext, 10), ViewUtils.dp2px(mContext, 10), ViewUtils.dp2px(mContext, 10));
            ivBack.setImageResource(R.drawable.ic_back);
            ivBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the method parameter captured by the anonymous class, not the field.
                    if (backListener != null) {
                        backListener.onBackClick();
                    }
                }
            });
            addView(ivBack, params);
        }

        // Width 0 with weight 1 splits the remaining width equally among tabs.
        // The back icon has no weight and keeps its natural size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // This one LayoutParams instance is shared by every tab view added below.
        params.gravity = Gravity.CENTER;
        params.weight = 1;
        for (int i = 0; i < tabs.size(); i++) {
            TabView tabView = new TabView(getContext());
            // The tag carries the Tab back to onClick, which casts it to Tab.
            tabView.setTag(tabs.get(i));
            tabView.setUpData(tabs.get(i));
            tabView.setOnClickListener(this);
            addView(tabView, params);
        }
    }


    public interface OnTabClickListener {
        void onTabClick(Tab tab);
    }

    public interface OnBackClickListener {
        void onBackClick();
    }

    /**
     * The currently selected tab view. It stays null until the first selection, so no tab is
     * highlighted at first.
     */
    private View selectView;

    @Override
    public void onClick(View v) {
        // Only tab views are wired to this listener. Clicking the selected tab again does nothing.
        if (selectView != v) {
            Tab tab = (Tab) v.getTag();
            // The listener is notified before any highlight styling changes.
            listener.onTabClick(tab);

            TabView tabView = (TabView) v;
            if (tabView != null) {
                tabView.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff8612));
                tabView.viewLine.setVisibility(View.VISIBLE);
            }

            if (selectView != null) {
                TabView previousTabView = (TabView) selectView;
                if (previousTabView != null) {
                    previousTabView.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
                    previousTabView.viewLine.setVisibility(View.INVISIBLE);
                }
            }
            // Kept so that the next selection can restore this tab's default colour and hide its
            // line.
            selectView = v;
        }

    }

    /**
     * Inner (non-static) class: its methods read the outer mContext, isNeedBack and tabCount.
     */
    public class TabView extends LinearLayout {

        private TextView tvName;
        private View viewLine;
        private BadgeView badgeView;

        public TabView(Context context) {
            super(context);
            setUpView();
        }

        public TabView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setUpView();
        }

        public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setUpView();
        }

        private void setUpView() {
            LayoutInflater.from(getContext()).inflate(R.layout.widget_tab_view, this, true);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER);
            tvName = findViewById(R.id.tvName);
            badgeView = findViewById(R.id.badgeView);
            viewLine = findViewById(R.id.viewLine);
            // The underline always takes the selected colour. onClick marks selection only by
            // toggling its visibility.
            viewLine.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_ff8612));
        }

        public void setUpData(Tab tab) {
            tvName.setText(tab.name);
            badgeView.showNums(tab.badgeCount);
            // Measured once the label has its text. UNSPECIFIED specs give the label's natural
            // width before any layout pass.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            // Measured with UNSPECIFIED specs once the text is set, which gives the label's
            // natural width before any layout pass.
            tvName.measure(w, h);

            int nameWidth = tvName.getMeasuredWidth();
            int screenWidth = ViewUtils.getScreenWidth(mContext);
            int total = ViewUtils.dp2px(mContext, 20);
            if (isNeedBack) {
                total += ViewUtils.dp2px(mContext, 22);
            }
            // Estimated width of one tab: the screen width, less the reserved dp, split evenly
            // across tabCount.
            int itemWidth = (screenWidth - total) / tabCount;
            int dv = ViewUtils.dp2px(mContext, 30);
            // Example: screen 1080px, 20dp = 60px, 30dp = 90px, 4 tabs, no back icon. Then
            // itemWidth = (1080-60)/4 = 255. A 100px label gives margin = (255-100-90)/2 = 32, so
            // the underline spans about 191px, the label plus roughly 30dp.
            int margin = (itemWidth - nameWidth - dv) / 2;

            // If the label plus 30dp is as wide as the item or wider, margin is zero or negative
            // and the underline keeps its layout params unchanged.
            if (margin > 0) {
                LinearLayout.LayoutParams params = (LayoutParams) viewLine.getLayoutParams();
                params.setMargins(margin, 0, margin, 0);
                viewLine.setLayoutParams(params);
            }
        }

        /**
         * Updates only the badge display; Tab.badgeCount keeps its value.
         */
        public void setBadgeCount(int count) {
            badgeView.showNums(count);
        }
    }

    /**
     * Plain data holder: name and badgeCount fill the TabView, and the whole Tab is passed back
     * through OnTabClickListener.
     */
    public static class Tab {
        /**
         * id
         */
        public int id;
        /**
         * tab name
         */
        public String name;
        /**
         * 角标数目
         */
        public int badgeCount;
        /**
         * 目标Fragment
         */
        public Class<? extends ITabFragment> targetFragmentClz;

        public Tab(int id, String name, int badgeCount, Class<? extends ITabFragment> targetFragmentClz) {
            this.id = id;
            this.name = name;
            this.badgeCount = badgeCount;
            this.targetFragmentClz = targetFragmentClz;
        }
    }

}
