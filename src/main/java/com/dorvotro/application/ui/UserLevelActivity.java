/*
 * Shows the user level page, with the title bar and text taken from the layout. setUpView
 * recolours part of the tips text.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.core.BaseActivity;

public class UserLevelActivity extends BaseActivity {
    private TextView tvTips;
    private TextView tvRule;


    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_user_level, R.string.title_userlevel, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        tvTips = findViewById(R.id.tvTips);
        tvRule = findViewById(R.id.tvRule);
        SpannableString spannableString = new SpannableString(tvTips.getText());
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_ff6600));
        // Colours the characters at indexes 3 to 7, five in all, as the end index is exclusive.
        // The layout text must be at least 8 characters long, or setSpan throws.
        spannableString.setSpan(foregroundColorSpan, 3, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTips.setText(spannableString);

    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
