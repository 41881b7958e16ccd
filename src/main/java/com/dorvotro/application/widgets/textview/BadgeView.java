/*
 * A small count badge that starts hidden and is shown or hidden only through showNums. Every
 * showNums overload ends in the int-and-flag form, which hides the view for zero, shows empty text
 * as a dot, caps counts above 99 at "99+" and otherwise shows the number.
 */
package com.dorvotro.application.widgets.textview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.dorvotro.application.R;

public class BadgeView extends AppCompatTextView {

    public BadgeView(Context context, int size) {
        // Styling comes from the attribute constructor; fixing height and minimum width to size
        // keeps a one-digit badge from being narrower than it is tall.
        this(context, null);
        this.setHeight(size);
        this.setMinWidth(size);
    }


    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.bg_badge);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#FFFFFF"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        hide();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            // With an exact height of, say, 20px, the minimum width becomes 20px, so short text
            // stays at least square while "99+" can still widen it.
            setMinWidth(h);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void showNums(String num) {
        showNums(num, false);
    }

    public void showNums(int num) {
        showNums(num, false);
    }

    public void showNums(String num, boolean isDot) {
        try {
            int n = Integer.parseInt(num);
            this.showNums(n, isDot);
        } catch (Exception e) {
            // Null or non-numeric input falls back to 0, which hides the badge.
            this.showNums(0, isDot);
        }
    }


    public void showNums(int num, boolean isDot) {
        if (num == 0) {
            hide();
        } else {

            if (isDot) {
                setText("");
            } else if (num > 99) {
                setText("99+");
            } else {
                setText(num + "");
            }
            setVisibility(View.VISIBLE);
        }
    }


    public void hide() {
        setVisibility(View.GONE);
    }


}
