/*
 * Builds a tab from XML attributes: an icon view above a single-line text view, both centred. All
 * styling is read once in the constructor, and afterwards only the icon drawable and the text
 * colour change. showStatus is the one place that applies the selected or normal look, and the
 * constructor's final call gives a new item the normal look until setSelected says otherwise.
 */
package com.dorvotro.application.widgets.bottombarlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvotro.application.R;

/**
 * One tab of a BottomBarLayout: an icon above a text. Declared in the layout as a child of the
 * BottomBarLayout with the app:bar* attributes (values/attrs_widgets.xml); selecting it swaps
 * the icon and the text colour.
 */
public class BottomBarItem extends LinearLayout {

    private Drawable mIconNormal;
    private Drawable mIconSelected;
    private int mTextColorNormal;
    private int mTextColorSelected;

    private ImageView mImageView;
    private TextView mTextView;

    public BottomBarItem(Context context) {
        this(context, null);
    }

    public BottomBarItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With a null AttributeSet, as from the one-argument constructor, every read below falls
        // back to its default.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomBarItem);
        mIconNormal = ta.getDrawable(R.styleable.BottomBarItem_barIconNormal);
        mIconSelected = ta.getDrawable(R.styleable.BottomBarItem_barIconSelected);
        String text = ta.getString(R.styleable.BottomBarItem_barText);
        mTextColorNormal = ta.getColor(R.styleable.BottomBarItem_barTextColorNormal, 0xFF999999);
        mTextColorSelected = ta.getColor(R.styleable.BottomBarItem_barTextColorSelected, 0xFFFF8005);
        // The size is already in pixels here, whether it comes from XML or from the 11sp default.
        int textSize = ta.getDimensionPixelSize(R.styleable.BottomBarItem_barTextSize, sp2px(11));
        int iconSize = ta.getDimensionPixelSize(R.styleable.BottomBarItem_barIconSize, dp2px(24));
        // Every attribute has to be read before this call, because the array must not be used
        // after it is recycled.
        ta.recycle();

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A square box of iconSize pixels; FIT_CENTER scales the drawable to fit it with its
        // aspect ratio kept.
        addView(mImageView, new LayoutParams(iconSize, iconSize));

        mTextView = new TextView(context);
        // COMPLEX_UNIT_PX, because textSize was converted from sp above and must not be scaled a
        // second time.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTextView.setText(text);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setSingleLine(true);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp2px(2);
        addView(mTextView, textParams);

        // Gives the item the normal icon and colour once both child views exist.
        showStatus(false);
    }

    /**
     * An icon set through this view stays only until the next selection change, when showStatus
     * puts back the drawable read from XML.
     */
    public ImageView getImageView() {
        return mImageView;
    }

    /**
     * Selection shows the selected icon and text colour; BottomBarLayout sets it.
     */
    @Override
    public void setSelected(boolean selected) {
        // The base call comes first so the selected state also reaches the child views.
        super.setSelected(selected);
        showStatus(selected);
    }

    private void showStatus(boolean selected) {
        // setSelected can run from View's constructor, before the child views exist.
        if (mImageView == null) {
            return;
        }
        // With no selected icon given, the normal icon stays when selected. If neither was given,
        // the image is cleared.
        Drawable icon = selected && mIconSelected != null ? mIconSelected : mIconNormal;
        mImageView.setImageDrawable(icon);
        mTextView.setTextColor(selected ? mTextColorSelected : mTextColorNormal);
    }

    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * The cast truncates: 11sp at a scaled density of 2.75 is 30.25, giving 30 px.
     */
    private int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
