/*
 * Registers a new account from user name, phone, SMS code and password once the agreement box is
 * ticked. Tapping get-code posts the phone number, then disables that view and runs a 60-second
 * TimeCount that writes the remaining seconds into it and re-enables it at the end. register
 * checks the fields in a fixed order and posts them; on success it shows a toast and closes the
 * screen. The two agreement texts open local HTML pages in CommonLocalWebActivity, and onDestroy
 * stops the countdown and cancels tagged requests.
 */
package com.dorvotro.application.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.KeyboardUtils;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;

/**
 * 注册
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox rbAgree;
    private EditText etUserName;
    private EditText etPhone;
    private EditText etCode;
    private EditText etPwd;
    private TextView tvGetCode;
    private TextView tvAgree;
    private TextView tvAgree2;
    private Button btnRegister;

    /**
     * Countdown for the get-code view. It is created in setUpData and started from the getSmsCode
     * callbacks.
     */
    private TimeCount codeTimer;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void setUpView() {
        rbAgree = findViewById(R.id.rbAgree);
        etUserName = findViewById(R.id.etUserName);
        etPhone = findViewById(R.id.etPhone);
        etCode = findViewById(R.id.etCode);
        etPwd = findViewById(R.id.etPwd);
        tvGetCode = findViewById(R.id.tvGetCode);
        tvAgree = findViewById(R.id.tvAgree);
        tvAgree2 = findViewById(R.id.tvAgree2);
        btnRegister = findViewById(R.id.btnRegister);

        tvGetCode.setOnClickListener(this);
        tvAgree.setOnClickListener(this);
        tvAgree2.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        rbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // CompoundButton ignores setChecked with the value it already holds, so this does
                // not fire the listener again.
                rbAgree.setChecked(isChecked);
            }
        });
        // The agreement text from the layout must be at least 15 characters long or setSpan
        // throws; characters 7 to 14 get the link colour.
        SpannableString spannableString = new SpannableString(tvAgree.getText());
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(this,R.color.color_0152d9));
        spannableString.setSpan(span,7,15,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgree.setText(spannableString);

        SpannableString spannableString2 = new SpannableString(tvAgree2.getText());
        ForegroundColorSpan span2 = new ForegroundColorSpan(ContextCompat.getColor(this,R.color.color_0152d9));
        // Here characters 1 to 8 are coloured, so this text needs at least 9 characters.
        spannableString2.setSpan(span2,1,9,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgree2.setText(spannableString2);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // 60 s in total, ticking once per second.
        codeTimer = new TimeCount(60000, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvGetCode:
                getSmsCode();
                break;
            case R.id.btnRegister:
                register();
                break;
            case R.id.tvAgree:{
                Bundle bundle = new Bundle();
                // key_id carries a string resource id used as the page title, and key_url names
                // the asset file to load.
                bundle.putInt("key_id",R.string.title_protocl);
                bundle.putString("key_url","file:///android_asset/protocl.html");
                ISkipActivityUtil.startIntent(RegisterActivity.this,CommonLocalWebActivity.class,bundle);
                break;
            }
            case R.id.tvAgree2:{
                Bundle bundle = new Bundle();
                bundle.putInt("key_id",R.string.title_privacy);
                bundle.putString("key_url","file:///android_asset/protocl2.html");
                ISkipActivityUtil.startIntent(RegisterActivity.this,CommonLocalWebActivity.class,bundle);
                break;
            }
        }
    }

    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Makes the view usable for another request once the 60 s have run out.
            tvGetCode.setEnabled(true);
            tvGetCode.setText(R.string.bindphone_getcode);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: for example, 42,700 ms left shows 42.
            tvGetCode.setText(millisUntilFinished / 1000 + "秒后重试");
        }
    }

    // 获取短信验证码
    private void getSmsCode() {
        final String mobile = etPhone.getText().toString().trim();
        // Only emptiness is checked before sending; any other text goes to the server as typed,
        // trimmed.
        if (StringUtils.isNullOrEmpty(mobile)) {
            ToastUtils.getInstance().showToast(R.string.login_mobile_hint);
            return;
        }
        OkGo.<BaseBean<String>>post(Api.URL_MINE_SENDCODE)
                .tag(this)
                .params("phone", mobile)
                .execute(new JsonCallback<BaseBean<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        // The view stays disabled until TimeCount.onFinish, so a second request
                        // cannot be sent during the countdown.
                        tvGetCode.setEnabled(false);
                        codeTimer.start();
                        KeyboardUtils.hideKeyboard(RegisterActivity.this);
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        // An error reported by the server shows its message and leaves the view
                        // enabled for another try; any other failure disables it and starts the
                        // countdown, as a success does.
                        if (response.getException() instanceof CustomExcepiton) {
                            ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                        }else {
                            tvGetCode.setEnabled(false);
                            codeTimer.start();
                        }
                    }
                });
    }

    // 注册
    private void register() {
        String mobile = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        // Trimmed, so leading and trailing spaces in the password are not sent.
        String password = etPwd.getText().toString().trim();
        String userName = etUserName.getText().toString().trim();

        // Fields are checked in the order user name, phone, code, password, then the agreement
        // box; the first failure shows its hint and stops.
        if (StringUtils.isNullOrEmpty(userName)){
            ToastUtils.getInstance().showToast(R.string.login_username_hint);
            return;
        }
        if (StringUtils.isNullOrEmpty(mobile)) {
            ToastUtils.getInstance().showToast(R.string.login_mobile_hint);
            return;
        }
        if (StringUtils.isNullOrEmpty(code)) {
            ToastUtils.getInstance().showToast(R.string.bindphone_code);
            return;
        }
        if (StringUtils.isNullOrEmpty(password)) {
            ToastUtils.getInstance().showToast(R.string.login_password_hint);
            return;
        }
        if (!rbAgree.isChecked()) {
            ToastUtils.getInstance().showToast(R.string.login_agree_protol);
            return;
        }
        OkGo.<BaseBean<String>>post(Api.URL_MINE_REGISTER)
                .params("phone", mobile)
                .params("code",code)
                .params("password",password)
                .params("userName",userName)
                .tag(this)
                .execute(new JsonCallback<BaseBean<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        ToastUtils.getInstance().showToast("注册成功，请登录");
                        // Registration does not log the user in; the screen closes after asking
                        // them to log in.
                        finish();
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        if (response.getException() instanceof CustomExcepiton) {
                            ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Another screen started with request code 100 that returns RESULT_OK also closes this
        // one.
        if (requestCode==100&&resultCode==RESULT_OK){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls that would write to tvGetCode after
        // destroy; the null check covers a timer that was never created.
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
        // Cancels the code and registration requests still pending under this tag.
        OkGo.getInstance().cancelTag(this);
    }
}
