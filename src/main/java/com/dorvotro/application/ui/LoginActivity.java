/*
 * Logs a user in with phone and password and, on success, stores the token and opens the main
 * screen. A saved, completed login skips this screen at startup. From here the user can also open
 * password recovery or registration, and Back returns a result carrying the caller's "key_id"
 * value.
 */
package com.dorvotro.application.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.DialogCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.UserUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone;
    private EditText etPwd;
    private TextView tvForgetPwd;
    private Button btnLogin;
    private Button btnRegister;
    /**
     * Caller's value from the "key_id" extra (0 if absent), handed back in the result by
     * loginSuccess.
     */
    private int previousPosition;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        // Runs before super.onCreate. A saved token with the complete flag at 1 goes straight to
        // MainActivity. A token with any other flag is wiped along with the flag, so the user must
        // log in again. super.onCreate is still called in both cases.
        if (!StringUtils.isNullOrEmpty(UserUtils.getUserToken())) {
            if (UserUtils.getComplete() == 1) {
                ISkipActivityUtil.startIntent(this, MainActivity.class);
                finish();
            } else {
                UserUtils.setUserToken("");
                UserUtils.setComlete(0);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void setUpView() {
        etPhone = findViewById(R.id.etPhone);
        etPwd = findViewById(R.id.etPwd);
        tvForgetPwd = findViewById(R.id.tvForgetPwd);
        btnLogin = findViewById(R.id.btnLogin);
        btnRegister = findViewById(R.id.btnRegister);

        tvForgetPwd.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        previousPosition = getIntent().getIntExtra("key_id", 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvForgetPwd:
                ISkipActivityUtil.startIntent(this, ForgetPwdActivity.class);
                break;
            case R.id.btnLogin:
                login();
                break;
            case R.id.btnRegister:
                ISkipActivityUtil.startIntent(this, RegisterActivity.class);
                break;
        }
    }
    /**
     * 登录
     */
    private void login() {
        // Both fields are trimmed before checking and sending. The phone is checked first, so an
        // empty form shows only one toast.
        final String mobile = etPhone.getText().toString().trim();
        String password = etPwd.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(mobile)) {
            ToastUtils.getInstance().showToast(R.string.login_mobile_hint);
            return;
        }
        if (StringUtils.isNullOrEmpty(password)) {
            ToastUtils.getInstance().showToast(R.string.bindphone_pwd);
            return;
        }
        // DialogCallback is given this activity, and the request is tagged with it so onDestroy
        // can cancel it.
        OkGo.<BaseBean<String>>post(Api.URL_MINE_LOGIN)
                .tag(this)
                .params("name", mobile)
                .params("password", password)
                .execute(new DialogCallback<BaseBean<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        // Success means a non-empty token in data. The token is stored with the
                        // phone and a complete flag of 1, which is the flag onCreate checks on the
                        // next launch.
                        String token = response.body().data;
                        if (!StringUtils.isNullOrEmpty(token)) {
                            UserUtils.setUserToken(token);
                            UserUtils.setUserPhone(mobile);
                            UserUtils.setComlete(1);
                            ISkipActivityUtil.startIntent(LoginActivity.this, MainActivity.class);
                            finish();
                        } else {
                            ToastUtils.getInstance().showToast("登录失败");
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        // A message is shown only for CustomExcepiton errors; other failures get
                        // no toast from this method.
                        if (response.getException() instanceof CustomExcepiton) {
                            ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                        }
                    }
                });
    }

    /**
     * Returns RESULT_OK with the original "key_id" value to the caller and closes the screen.
     */
    private void loginSuccess() {
        Intent intent = new Intent();
        intent.putExtra("key_id", previousPosition);
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Back goes through loginSuccess instead of the default finish, so leaving by Back still
     * delivers a RESULT_OK result.
     */
    @Override
    public void onBackPressed() {
        loginSuccess();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a login request still pending when the screen is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
