package com.dorvotro.application.widgets.imageview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The image of a feed card. Its callers size it through its LayoutParams (width from the column,
 * height from the image's scale) and load it with GlideImgManager; it adds nothing to ImageView.
 */
public class ChangeGasStationImageView extends AppCompatImageView {

    public ChangeGasStationImageView(Context context) {
        super(context);
    }

    public ChangeGasStationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeGasStationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
