package com.dorvotro.application.widgets.bottombarlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity's bottom bar: a horizontal row of the BottomBarItem children declared in the
 * layout, sharing the width equally. One item is selected (the first at start). Tapping an item
 * selects it and tells the listener the previous and the tapped position; tapping the selected
 * item reports the same position twice. setCurrentItem selects without telling the listener.
 */
public class BottomBarLayout extends LinearLayout {

    private List<BottomBarItem> mItems = new ArrayList<>();
    private int mCurrentItem = 0;
    private OnItemSelectedListener onItemSelectedListener;

    public BottomBarLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mItems.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof BottomBarItem)) {
                continue;
            }
            final BottomBarItem item = (BottomBarItem) child;
            LayoutParams params = (LayoutParams) item.getLayoutParams();
            // Items without a weight of their own share the width equally.
            if (params.weight == 0) {
                params.width = 0;
                params.weight = 1;
                item.setLayoutParams(params);
            }
            final int position = mItems.size();
            mItems.add(item);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int previous = mCurrentItem;
                    if (previous != position) {
                        updateSelection(position);
                    }
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(item, previous, position);
                    }
                }
            });
        }
        if (mCurrentItem >= mItems.size()) {
            mCurrentItem = 0;
        }
        updateSelection(mCurrentItem);
    }

    /**
     * Selects the item at position; positions outside the bar are ignored.
     */
    public void setCurrentItem(int position) {
        if (position >= 0 && position < mItems.size()) {
            updateSelection(position);
        }
    }

    public BottomBarItem getBottomItem(int position) {
        return mItems.get(position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    private void updateSelection(int position) {
        mCurrentItem = position;
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).setSelected(i == position);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(BottomBarItem bottomItem, int previousPosition, int currentPosition);
    }
}
