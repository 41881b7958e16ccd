/*
 * Full-screen splash screen that opens the login screen after one second. It then finishes itself,
 * so going back from login does not return to it.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.dorvotro.application.R;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;

public class WelcomeActivity extends BaseActivity {

    private boolean IS_FIRST_VISIT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set right after the base onCreate, which hides the status bar
        // while the splash is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_welcome, -1, MODE_NONE);
    }

    @Override
    protected void setUpView() {

    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // The Handler is bound to the thread running setUpData. The runnable runs once after 1000
        // ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ISkipActivityUtil.startIntent(WelcomeActivity.this, LoginActivity.class);
                finish();
            }
        }, 1000);
    }
}
