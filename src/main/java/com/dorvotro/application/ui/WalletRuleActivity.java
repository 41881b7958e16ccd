/*
 * Shows the fixed withdrawal-rules page with a back button, and sets up no views and loads no data
 * of its own.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;

import com.dorvotro.application.R;
import com.dorvotro.application.core.BaseActivity;

public class WalletRuleActivity extends BaseActivity {

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_wallet_rule, R.string.title_withdraw_rule, MODE_BACK);
    }

    @Override
    protected void setUpView() {

    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {

    }
}
