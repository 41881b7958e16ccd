/*
 * Resets a password using a code sent by SMS. getSmsCode posts the phone number and then starts a
 * 60-second countdown that disables the code button until TimeCount re-enables it. forgetpwd
 * checks phone, code and password, posts them, and closes the screen on success. onDestroy stops
 * the countdown and cancels the tagged requests.
 */
package com.dorvotro.application.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.utils.KeyboardUtils;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;

/**
 * 功能：忘记密码
 */

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone;
    private EditText etCode, etPwd;
    private TextView tvGetCode;
    private Button btnResetPwd;
    /**
     * Created in setUpData and cancelled and cleared in onDestroy.
     */
    private TimeCount time;


    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_forgetpwd);
    }

    @Override
    protected void setUpView() {
        etPhone = findViewById(R.id.etPhone);
        etCode = findViewById(R.id.etCode);
        etPwd = findViewById(R.id.etPwd);

        tvGetCode = findViewById(R.id.tvGetCode);
        btnResetPwd = findViewById(R.id.btnResetPwd);
        tvGetCode.setOnClickListener(this);
        btnResetPwd.setOnClickListener(this);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // Counts down 60,000 ms, updating the label once per second.
        time = new TimeCount(1000*60, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvGetCode:
                //获取验证码
                getSmsCode();
                break;
            case R.id.btnResetPwd:
                //重置密码
                forgetpwd();
                break;
        }
    }

    private void getSmsCode(){
        // With an empty phone number no request is sent; a hint toast is shown instead.
        final String mobile = etPhone.getText().toString().trim();
        if(StringUtils.isNullOrEmpty(mobile)){
            ToastUtils.getInstance().showToast(R.string.login_mobile_hint);
        }else{
            PostRequest request = OkGo.post(Api.URL_MINE_SENDCODECHANGEPASSWORD)
                    .tag(this);
            request.params("phone",mobile);
            request.execute(new JsonCallback<BaseBean<String>>(this){
                @Override
                public void onSuccess(Response<BaseBean<String>> response) {
                    // Disabling the button until TimeCount.onFinish stops repeated sends during
                    // the countdown.
                    tvGetCode.setEnabled(false);
                    time.start();
                    KeyboardUtils.hideKeyboard(ForgetPwdActivity.this);
                }

                @Override
                public void onError(Response<BaseBean<String>> response) {
                    super.onError(response);
                    // A server-reported error shows its message and leaves the button enabled. Any
                    // other error still starts the countdown, as if the code had been sent.
                    if(response.getException() instanceof CustomExcepiton){
                        CustomExcepiton excepiton = (CustomExcepiton) response.getException();
                        ToastUtils.getInstance().showToast(excepiton.getMsg());
                    }else{
                        tvGetCode.setEnabled(false);
                        time.start();
                    }
                }
            });
        }
    }

    private void forgetpwd(){
        final String mobile = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String password = etPwd.getText().toString().trim();
        // Fields are checked in the order phone, code, password, and only the first missing one is
        // reported.
        if(StringUtils.isNullOrEmpty(mobile)){
            ToastUtils.getInstance().showToast(R.string.login_mobile_hint);
        }else if(StringUtils.isNullOrEmpty(code)){
            ToastUtils.getInstance().showToast(R.string.bindphone_code);
        }else if(StringUtils.isNullOrEmpty(password)){
            ToastUtils.getInstance().showToast(R.string.login_password_hint);
        }else{
            PostRequest request = OkGo.post(Api.URL_MINE_CHANGEPASSWORD)
                    .params("phone",mobile)
                    .params("password",password)
                    .params("code",code)
                    .tag(this);
            request.execute(new JsonCallback<BaseBean<String>>(this){
                @Override
                public void onSuccess(Response<BaseBean<String>> response) {
                    // Closes the screen on success without a message.
                    finish();
                }

                @Override
                public void onError(Response<BaseBean<String>> response) {
                    super.onError(response);
                    if(response.getException() instanceof CustomExcepiton){
                        CustomExcepiton excepiton = (CustomExcepiton) response.getException();
                        ToastUtils.getInstance().showToast(excepiton.getMsg());
                    }
                }
            });
        }
    }


    /**
     * Drives the code button's label during the countdown and restores it when the countdown ends.
     */
    private class TimeCount extends CountDownTimer {

        public TimeCount( long millisInFuture, long countDownInterval ) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tvGetCode.setEnabled(true);
            tvGetCode.setText(R.string.bindphone_getcode);
        }

        @Override
        public void onTick( long millisUntilFinished ) {
            // Integer division truncates to whole seconds. Example: 59,400 ms left shows 59.
            tvGetCode.setText(millisUntilFinished/1000+"秒后重试");
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK result for request code 100 closes this screen as well.
        if(requestCode == 100  && resultCode == Activity.RESULT_OK){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching views after the activity is
        // destroyed.
        if(time != null){
            time.cancel();
            time = null;
        }
        OkGo.getInstance().cancelTag(this);
    }
}
