/*
 * Second step of account binding. It reads the phone number from key_phone and puts it into the
 * tip text. The code button shows a toast and sends no request. Confirming only checks that the
 * code field is not empty.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.dorvotro.application.R;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;

public class BindAccountSecondActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTips, tvGetCode;
    private EditText etCode;
    private Button btnSure;

    private String mobile;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_bindaccount_second, R.string.title_bindvalid, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        // This is null when the extra is absent. setUpData and getCode both test this value.
        mobile = getIntent().getStringExtra("key_phone");
        tvTips = findViewById(R.id.tvTips);
        etCode = findViewById(R.id.etCode);
        tvGetCode = findViewById(R.id.tvGetCode);
        btnSure = findViewById(R.id.btnSure);

        tvGetCode.setOnClickListener(this);
        btnSure.setOnClickListener(this);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // The tip is rewritten only when a phone is present; otherwise the layout's own text
        // stays.
        if (!StringUtils.isNullOrEmpty(mobile)) {
            tvTips.setText("为了您的钱包的安全，我们向您的" + mobile + "手机号发送了验证码，输入正确的验证码后即可绑定成功。");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGetCode:
                getCode();
                break;
            case R.id.btnSure:
                bindPhone();
                break;
        }

    }

    private void getCode() {
        // With no phone, the new-phone hint shows instead of the code toast.
        if (StringUtils.isNullOrEmpty(mobile)) {
            ToastUtils.getInstance().showToast(R.string.bindphone_newphone_hint);
        } else {
            ToastUtils.getInstance().showToast("获取验证码");
        }
    }

    private void bindPhone() {
        // Trimmed, so a code made only of spaces shows the empty-code prompt.
        String code = etCode.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(code)) {
            ToastUtils.getInstance().showToast(R.string.bindphone_code);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any OkGo requests tagged with this activity.
        OkGo.getInstance().cancelTag(this);
    }
}
