/*
 * Takes a new password twice for the mobile number and verification code passed in the intent, and
 * posts them to the register endpoint. setUpData reads the intent extras and picks the heading
 * from type, and submit() checks the fields and sends the request. The success callback stores the
 * returned token and then, depending on type and hasPhone, opens the user-info screen for a
 * result, opens the main screen, or just returns RESULT_OK. onActivityResult passes an OK from
 * that user-info screen back to this screen's own caller.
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
import com.lzy.okgo.request.PostRequest;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.TokenBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.UserUtils;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvName;
    private EditText etPwd;
    private EditText etRePwd;
    private Button btnSubmit;
    private String mobile;
    private String vcode;
    /**
     * From key_type, default 0: 0 and 2 take the hasPhone branch after success, while any other
     * value just returns RESULT_OK; 0 also picks the first heading.
     */
    private int type;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_setpwd, R.string.title_empty, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        tvName = findViewById(R.id.tvName);
        etPwd = findViewById(R.id.etPwd);
        etRePwd = findViewById(R.id.etRePwd);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        mobile = getIntent().getStringExtra("key_name");
        vcode = getIntent().getStringExtra("key_value");
        type = getIntent().getIntExtra("key_type", 0);
        if (type == 0) {
            tvName.setText("设置密码");
        } else {
            tvName.setText("重新设置密码");
        }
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
        String pwd = etPwd.getText().toString().trim();
        String repwd = etRePwd.getText().toString().trim();

        // Without a mobile number or code nothing can be sent, so the screen closes silently
        // before any field is checked.
        if (StringUtils.isNullOrEmpty(mobile) || StringUtils.isNullOrEmpty(vcode)) {
            finish();
        } else if(StringUtils.isNullOrEmpty(pwd)) {
            ToastUtils.getInstance().showToast(R.string.login_password_hint);
        } else if(StringUtils.isNullOrEmpty(repwd)) {
            ToastUtils.getInstance().showToast(R.string.login_repassword_hint);
        } else if(!pwd.equals(repwd)) {
            ToastUtils.getInstance().showToast(R.string.login_repassword_notequal);
        } else {
            // Only the MD5 of the trimmed password is sent, never the plain text.
            PostRequest request = OkGo.<BaseBean<TokenBean>>post(Api.URL_REGISTER)
                    .params("mobile", mobile)
                    .params("password", StringUtils.md5(pwd))
                    .params("vcode", vcode)
                    .tag(this)
                    ;
            request.execute(new JsonCallback<BaseBean<TokenBean>>(this) {
                @Override
                public void onSuccess(Response<BaseBean<TokenBean>> response) {
                    TokenBean bean = response.body().resultData;
                    // User data is stored only when a non-empty token came back; the branches
                    // below run either way.
                    if(!StringUtils.isNullOrEmpty(bean.getToken())) {
                        UserUtils.setUserToken(bean.getToken());
                        UserUtils.setUserId(bean.getUserId());
                        UserUtils.setUserPhone(mobile);
                    }
                    if(type == 0 || type == 2) {
                        // hasPhone 0 opens the user-info screen with key_type 1 under request code
                        // 100 and leaves this screen open; 1 marks the profile complete and goes
                        // straight to the main screen; any other value only shows a toast.
                        if(bean.getHasPhone() == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("key_type",1);
                            ISkipActivityUtil.startIntentForResult(SetPwdActivity.this,SetPwdActivity.this,UpdateUserInfoActivity.class,bundle, 100);
                        }
                        else if(bean.getHasPhone() == 1) {
                            UserUtils.setComlete(1);
                            ISkipActivityUtil.startIntent(SetPwdActivity.this, MainActivity.class);
                            setResult(RESULT_OK);
                            finish();
                        }
                        else {
                            ToastUtils.getInstance().showToast("接口返回有问题");
                        }
                    }
                    else {
                        setResult(RESULT_OK);
                        finish();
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
        // Request code 100 is the user-info screen opened after success; its OK result closes this
        // screen with OK too, while any other result leaves it open.
        if(requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the register request if it is still tagged with this activity.
        OkGo.getInstance().cancelTag(this);
    }
}
