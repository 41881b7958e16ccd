/*
 * Draws a horizontal row of round page markers sized from dp, painting the marker at the current
 * index in a second colour. The count and index stored by notifyDataChanged drive both passes:
 * onMeasure sizes the view to fit the row, and onDraw centres the row and paints each marker in
 * turn.
 */
package com.dorvotro.application.widgets.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of page dots, the current one highlighted. notifyDataChanged(current, count) sets both;
 * with fewer than two pages nothing is drawn.
 */
public class DotView extends View {

    private static final int COLOR_NORMAL = 0xFFDDDDDD;
    private static final int COLOR_SELECTED = 0xFFFF8005;

    private int mCount;
    private int mCurrent;
    /**
     * Marker radius and the gap between markers, in whole pixels from dp2px.
     */
    private int mRadius;
    private int mSpacing;
    private Paint mPaint;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRadius = dp2px(3);
        mSpacing = dp2px(6);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * @param current the page shown, from 0
     * @param count   the number of pages
     */
    public void notifyDataChanged(int current, int count) {
        mCount = count;
        mCurrent = current;
        // The count sets the measured width, so a change in it needs a new measure, not only a
        // redraw.
        requestLayout();
        // A new current index alone leaves the size as it was, and this redraw is what repaints
        // the colours.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width of n markers plus n-1 gaps. At density 2 the radius is 6 px and the gap 12 px, so
        // five markers need 5*12 + 4*12 = 120 px.
        int dotsWidth = mCount > 0 ? mCount * mRadius * 2 + (mCount - 1) * mSpacing : 0;
        int width = resolveSize(dotsWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(mRadius * 2 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount < 2) {
            return;
        }
        int dotsWidth = mCount * mRadius * 2 + (mCount - 1) * mSpacing;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The row is centred in the view.
        float x = getPaddingLeft() + (contentWidth - dotsWidth) / 2f + mRadius;
        float y = getPaddingTop() + contentHeight / 2f;
        // x starts at the first marker's centre. With width 200, no padding and the 120 px row, x
        // = 40 + 6 = 46, and each marker then moves it 24 px right.
        for (int i = 0; i < mCount; i++) {
            // An index outside 0 to count-1 leaves every marker in the normal colour.
            mPaint.setColor(i == mCurrent ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += mRadius * 2 + mSpacing;
        }
    }

    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
