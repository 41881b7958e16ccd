/*
 * Shows the fixed activity_more_title layout under a title bar with a back button, and sets up no
 * views or data of its own.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;

import com.dorvotro.application.R;
import com.dorvotro.application.core.BaseActivity;

public class MoreTitleActivity extends BaseActivity {

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_more_title, R.string.title_more_title, MODE_BACK);
    }

    @Override
    protected void setUpView() {
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {

    }
}
