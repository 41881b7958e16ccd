/*
 * Checks a phone number with an SMS code, then chooses the next screen from key_type. getSmsCode
 * posts the phone and type to the code endpoint and starts a 60-second countdown that blocks
 * resending. submit posts the phone and code to URL_REGISTER, and the returned TokenBean decides
 * the route. Child screens use request code 100; a RESULT_OK from them is passed up and this
 * screen closes. onDestroy cancels the timer and the tagged requests.
 */
package com.dorvotro.application.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.TokenBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.KeyboardUtils;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;

public class CheckMobileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Defaults to 0. On a successful submit, only the values 1, 2, 3, 4 and 6 lead anywhere.
     */
    private int type;
    /**
     * Created in setUpData and set to null in onDestroy.
     */
    private TimeCount time;

    private EditText etPhone, etCode;
    private TextView tvGetCode;
    private Button btnSubmit;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_checkmobile, R.string.title_empty, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        etPhone = findViewById(R.id.etPhone);
        etCode = findViewById(R.id.etCode);
        tvGetCode = findViewById(R.id.tvGetCode);
        btnSubmit = findViewById(R.id.btnSubmit);
        tvGetCode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // 60,000 ms total with a tick every 1,000 ms, so the label counts down in whole seconds.
        time = new TimeCount(60 * 1000, 1 * 1000);
        type = getIntent().getIntExtra("key_type", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnSubmit:
                submit();
                break;
            case R.id.tvGetCode:
                getSmsCode();
                break;
        }
    }


    /**
     * 获取验证码
     */
    private void getSmsCode() {
        String mobile = etPhone.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(mobile)) {
            ToastUtils.getInstance().showToast(R.string.login_mobile_hint);
        } else {
            // The button is disabled and the countdown started before the request goes out. A
            // failed request does not re-enable it; only the timer's onFinish does.
            tvGetCode.setEnabled(false);
            time.start();
            OkGo.<BaseBean<String>>post(Api.URL_MINE_GETPHONECODE)
                    .tag(this)
                    .params("phone", mobile)
                    .params("type", type)
                    .execute(new JsonCallback<BaseBean<String>>(this) {

                        @Override
                        public void onSuccess(Response<BaseBean<String>> response) {
                            // Success only hides the keyboard; the countdown keeps running.
                            KeyboardUtils.hideKeyboard(CheckMobileActivity.this);
                        }

                        @Override
                        public void onError(Response<BaseBean<String>> response) {
                            super.onError(response);
                            // Only a CustomExcepiton's message is shown here. Other errors get
                            // only what JsonCallback's onError does.
                            if (response.getException() instanceof CustomExcepiton) {
                                ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                            }
                        }
                    });
        }
    }


    /**
     * 验证手机
     */
    private void submit() {
        final String mobile = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(mobile)) {
            ToastUtils.getInstance().showToast(R.string.login_mobile_hint);
        } else if (StringUtils.isNullOrEmpty(code)) {
            ToastUtils.getInstance().showToast(R.string.bindphone_code);
        } else {
            OkGo.<BaseBean<TokenBean>>post(Api.URL_REGISTER)
                    .params("mobile", mobile)
                    .params("code", code)
                    .tag(this)
                    .execute(new JsonCallback<BaseBean<TokenBean>>(this) {
                        @Override
                        public void onSuccess(Response<BaseBean<TokenBean>> response) {
                            TokenBean bean = response.body().resultData;
                            // 注册返回随机数
                            if (type == 1 || type == 2 || type == 3) {
                                if (!StringUtils.isNullOrEmpty(bean.getCode())) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("key_name", mobile);
                                    bundle.putString("key_value", bean.getCode());
                                    bundle.putInt("key_type", 1);
                                    ISkipActivityUtil.startIntentForResult(CheckMobileActivity.this, CheckMobileActivity.this, SetPwdActivity.class, bundle, 100);
                                } else {
                                    ToastUtils.getInstance().showToast("注册没有返回随机码");
                                }
                            } else if (type == 4 || type == 6) {
                                // For types 4 and 6, hasPhone 1 goes straight to MainActivity and
                                // finishes without setting a result. hasPhone 2 opens
                                // SetPwdActivity in mode 2. Any other value opens
                                // UpdateUserInfoActivity in mode 1.
                                if(bean.getHasPhone() == 1){
                                    ISkipActivityUtil.startIntent(CheckMobileActivity.this, MainActivity.class);
                                    finish();
                                }else if(bean.getHasPhone() == 2) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("key_type", 2);
                                    bundle.putString("key_name", mobile);
                                    bundle.putString("key_value", bean.getCode());
                                    ISkipActivityUtil.startIntentForResult(CheckMobileActivity.this, CheckMobileActivity.this, SetPwdActivity.class, bundle, 100);
                                }else{
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("key_type", 1);
                                    ISkipActivityUtil.startIntentForResult(CheckMobileActivity.this, CheckMobileActivity.this, UpdateUserInfoActivity.class, bundle, 100);
                                }
                            }
                        }

                        @Override
                        public void onError(Response<BaseBean<TokenBean>> response) {
                            super.onError(response);
                            if (response.getException() instanceof CustomExcepiton) {
                                ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Chains the child's success up to whoever started this screen, then closes it.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching tvGetCode after the screen is gone.
        if (time != null) {
            time.cancel();
            time = null;
        }
        OkGo.getInstance().cancelTag(this);
    }

    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            tvGetCode.setEnabled(true);
            tvGetCode.setText(R.string.bindphone_getcode);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division drops the remainder, so 45,300 ms left shows 45.
            tvGetCode.setText(millisUntilFinished / 1000 + "秒后重试");
        }
    }
}
