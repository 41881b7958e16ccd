package com.dorvotro.application.widgets.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A TextView that draws its left or right compound drawable next to the text and centres the two
 * together, where a plain TextView keeps the drawable at its edge. Used as the toolbar title (a
 * title with an arrow on its right) and for the icon items of popup menus.
 * <p>
 * With only a left drawable the text is laid out from the left and the pair is shifted right by
 * half the free width; with only a right drawable it is laid out from the right and shifted left.
 * Without a side drawable, or with both, the text is simply centred.
 */
public class DrawableCenterTextView extends AppCompatTextView {

    public DrawableCenterTextView(Context context) {
        super(context);
        applyHorizontalGravity();
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyHorizontalGravity();
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyHorizontalGravity();
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        applyHorizontalGravity();
    }

    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);
        applyHorizontalGravity();
    }

    /**
     * Keeps the vertical gravity the layout asked for and picks the horizontal one that onDraw's
     * shift expects. Also runs from TextView's own constructor, before this class's fields exist,
     * so it uses none.
     */
    private void applyHorizontalGravity() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable left = drawables[0];
        Drawable right = drawables[2];
        int horizontal;
        if (left != null && right == null) {
            horizontal = Gravity.LEFT;
        } else if (right != null && left == null) {
            horizontal = Gravity.RIGHT;
        } else {
            horizontal = Gravity.CENTER_HORIZONTAL;
        }
        int gravity = horizontal | (getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        if (gravity != getGravity()) {
            setGravity(gravity);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable left = drawables[0];
        Drawable right = drawables[2];
        // Exactly one side drawable: shift text and drawable together into the middle.
        if ((left != null) != (right != null)) {
            Drawable drawable = left != null ? left : right;
            float textWidth = 0;
            Layout layout = getLayout();
            if (layout != null) {
                for (int i = 0; i < layout.getLineCount(); i++) {
                    textWidth = Math.max(textWidth, layout.getLineWidth(i));
                }
            }
            float bodyWidth = textWidth + drawable.getBounds().width() + getCompoundDrawablePadding();
            int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            if (bodyWidth < contentWidth) {
                float dx = (contentWidth - bodyWidth) / 2;
                canvas.save();
                canvas.translate(left != null ? dx : -dx, 0);
                super.onDraw(canvas);
                canvas.restore();
                return;
            }
        }
        super.onDraw(canvas);
    }
}
