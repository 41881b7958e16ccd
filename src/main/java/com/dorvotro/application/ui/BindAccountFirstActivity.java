/*
 * First step of binding a payout account. key_type 1 picks the Alipay title, labels and prompts;
 * any other value picks the WeChat ones. The account and real name are checked for emptiness,
 * account first. Then both go with the user's phone to BindAccountSecondActivity. This screen
 * sends no request itself.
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
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.UserUtils;

public class BindAccountFirstActivity extends BaseActivity implements View.OnClickListener {

    private int type;
    private TextView tvFirst, tvSecond;
    private EditText etAccount, etName;
    private Button btnSubmit;

    @Override
    protected void setUpContentView() {
        // Defaults to 1, so a missing extra gives the Alipay screen. It is read before
        // setContentView because the title depends on it.
        type = getIntent().getIntExtra("key_type", 1);
        setContentView(R.layout.activity_bindaccount_first, type == 1 ? R.string.title_bindalipay : R.string.title_bindwechat, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        tvFirst = findViewById(R.id.tvFirst);
        tvSecond = findViewById(R.id.tvSecond);
        etAccount = findViewById(R.id.etAccount);
        etName = findViewById(R.id.etName);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        // The same type choice picks the labels here, and submit reuses these strings as its
        // empty-field prompts.
        tvFirst.setText(type == 1 ? R.string.bindaccount_alipay : R.string.bindaccount_wechat);
        tvSecond.setText(type == 1 ? R.string.bindaccount_alipay_realname : R.string.bindaccount_wechat_realname);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                submit();
                break;
        }
    }

    private void submit() {
        String account = etAccount.getText().toString().trim();
        String name = etName.getText().toString().trim();
        // Fields are trimmed first, so input made only of spaces counts as empty. The account is
        // checked before the name, so only one prompt shows per tap.
        if (StringUtils.isNullOrEmpty(account)) {
            ToastUtils.getInstance().showToast(type == 1 ? R.string.bindaccount_alipay : R.string.bindaccount_wechat);
        } else if (StringUtils.isNullOrEmpty(name)) {
            ToastUtils.getInstance().showToast(type == 1 ? R.string.bindaccount_alipay_realname : R.string.bindaccount_wechat_realname);
        } else {
            Bundle bundle = new Bundle();
            // The type, the real name and the account go to the next step as key_type, key_name
            // and key_value, and the user's phone, which gets the code, as key_phone.
            bundle.putInt("key_type", type);
            bundle.putString("key_name", name);
            bundle.putString("key_value", account);
            bundle.putString("key_phone", UserUtils.getUserPhone());
            // Started without a result, so this screen stays on the back stack under the second
            // step.
            ISkipActivityUtil.startIntent(BindAccountFirstActivity.this, BindAccountSecondActivity.class,bundle);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }
}
