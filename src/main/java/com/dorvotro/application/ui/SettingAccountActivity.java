/*
 * Shows the account settings layout with its title and a back control, and keeps references to
 * four of its text views. No view gets a click listener here, the click handler's switch has no
 * cases, and setUpData loads nothing, so the screen only displays its layout.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.core.BaseActivity;

public class SettingAccountActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvBindWeChat;
    private TextView tvChangeWeChat;
    private TextView tvBindAlipay;
    private TextView tvChangeAlipay;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_setting_account, R.string.title_settingaccount, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        tvBindWeChat = findViewById(R.id.tvBindWeChat);
        tvChangeWeChat = findViewById(R.id.tvChangeWeChat);
        tvBindAlipay = findViewById(R.id.tvBindAlipay);
        tvChangeAlipay = findViewById(R.id.tvChangeAlipay);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
