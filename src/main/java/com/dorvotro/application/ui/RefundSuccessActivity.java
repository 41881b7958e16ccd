/*
 * Shows the code received as key_id as the return's order number, with its label prefix coloured,
 * and offers a button that leads to MainActivity.
 */
package com.dorvotro.application.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;

public class RefundSuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvOrderNo;
    private Button btnContinue;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_refund_success, R.string.title_refund_success, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        tvOrderNo = findViewById(R.id.tvOrderNo);
        btnContinue = findViewById(R.id.btnContinue);

        btnContinue.setOnClickListener(this);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String code = intent.getStringExtra("key_id");
        // A missing key_id is concatenated as "null".
        String orderNo = "订单号："+code;
        SpannableString spannableString = new SpannableString(orderNo);
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_ff6600));
        // The span covers characters 0 to 2, so it colours the first three characters of the
        // prefix but not the colon or the code.
        spannableString.setSpan(span,0,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvOrderNo.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnContinue:
                Bundle bundle = new Bundle();
                // Opens MainActivity with an empty bundle and closes this screen, so Back does not
                // return to it.
                ISkipActivityUtil.startIntent(this, MainActivity.class, bundle);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
