/*
 * Shows the user's account settings fetched from the server, sends a push-notification on/off
 * choice back, and routes taps to the phone, WeChat, Alipay, password and profile screens or to
 * logout. setUpView finds the views and attaches the listeners. setUpData requests the settings
 * and fills the phone label, the bind labels and the toggle. Every request is tagged with the
 * activity, and onDestroy cancels whatever is still pending so that no callback touches views
 * after the screen is gone.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.SettingBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.UserUtils;

/**
 * 系统设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Its checked state comes from the server in setUpData, and each tap sends the new state back
     * through changeSetting.
     */
    private ToggleButton togglePsuh;

    private TextView tvChangePwd, tvBindAlipay, tvBindPhone, tvBindWeChat, tvUpdateInfo, tvLogout, tvPhone;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_setting, R.string.title_setting, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        tvPhone = findViewById(R.id.tvPhone);
        tvBindPhone = findViewById(R.id.tvBindPhone);
        tvBindWeChat = findViewById(R.id.tvBindWeChat);
        tvBindAlipay = findViewById(R.id.tvBindAlipay);
        tvUpdateInfo = findViewById(R.id.tvUpdateInfo);
        tvChangePwd = findViewById(R.id.tvChangePwd);
        tvLogout = findViewById(R.id.tvLogout);

        togglePsuh = findViewById(R.id.togglePsuh);
        // The change is sent from a click listener because setChecked, used when the settings
        // load, does not fire OnClickListener. A ToggleButton flips its state before calling the
        // listener, so isChecked() already gives the value the user just chose.
        togglePsuh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //操作，0设置为不接受，1设置为接受
                changeSetting(togglePsuh.isChecked() ? 1 : 0);
            }
        });

        tvBindPhone.setOnClickListener(this);
        tvBindWeChat.setOnClickListener(this);
        tvBindAlipay.setOnClickListener(this);
        tvChangePwd.setOnClickListener(this);
        tvUpdateInfo.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
    }

    /**
     * 修改设置
     * @param isAccept
     */
    private void changeSetting(int isAccept) {
        // The choice goes out as the isAccept query parameter of a GET request. The success body
        // is not read, and failures go to JsonCallback's default onError handling.
        OkGo.<BaseBean<String>>get(Api.URL_MINE_SETTTING_CHANGE).tag(this)
                .params("isAccept", isAccept)
                .execute(new JsonCallback<BaseBean<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {

                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                    }
                });
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {

        // This request runs once per setUpData call and is cancelled through the activity tag if
        // the screen is destroyed first.
        OkGo.<BaseBean<SettingBean>>get(Api.URL_MINE_SETTING).tag(this)
                .execute(new JsonCallback<BaseBean<SettingBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<SettingBean>> response) {
                        // When resultData is null, every view keeps its layout default and the
                        // toggle stays in its initial state.
                        SettingBean bean = response.body().resultData;
                        if(bean != null) {
                            // Without a phone, the number is cleared and the bind label asks the
                            // user to bind. With a phone, the number gets a leading "+" (for
                            // example "8612345" shows as "+8612345") and the label offers to
                            // change the binding.
                            if(StringUtils.isNullOrEmpty(bean.getPhone())) {
                                tvPhone.setText("");
                                tvBindPhone.setText("去绑定");
                            } else {
                                tvPhone.setText(StringUtils.getText("+" + bean.getPhone()));
                                tvBindPhone.setText("去换绑");
                            }
                            if(StringUtils.isNullOrEmpty(bean.getWxId())) {
                                tvBindWeChat.setText("去绑定");
                            } else {
                                tvBindWeChat.setText("去绑定");
                            }
                            if(StringUtils.isNullOrEmpty(bean.getAlipayId())) {
                                tvBindAlipay.setText("去绑定");
                            } else {
                                tvBindAlipay.setText("去绑定");
                            }
                            // setChecked does not reach the click listener, so applying the server
                            // value does not send a change request.
                            togglePsuh.setChecked(bean.isAccept());
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<SettingBean>> response) {
                        super.onError(response);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // The key_type extra tells the next screen which flow to run: 3 for the login password, 2
        // for WeChat and 1 for Alipay. Phone binding and profile editing get an empty Bundle.
        switch (view.getId()) {
            case R.id.tvBindPhone:
                ISkipActivityUtil.startIntent(this, CheckMobileActivity.class, new Bundle());
                break;
            case R.id.tvChangePwd:
                Bundle bundle = new Bundle();
                bundle.putInt("key_type", 3);//登录密码
                // The password flow is the only one started for a result, with request code 100.
                ISkipActivityUtil.startIntentForResult(this, this, CheckMobileActivity.class, bundle, 100);
                break;
            case R.id.tvBindWeChat:
                Bundle bundleWx = new Bundle();
                bundleWx.putInt("key_type", 2);//微信
                ISkipActivityUtil.startIntent(this, BindAccountFirstActivity.class, bundleWx);
                break;
            case R.id.tvBindAlipay:
                Bundle bundleAlipay = new Bundle();
                bundleAlipay.putInt("key_type", 1);//支付宝
                ISkipActivityUtil.startIntent(this, BindAccountFirstActivity.class, bundleAlipay);
                break;
            case R.id.tvUpdateInfo:
                ISkipActivityUtil.startIntent(this, UpdateUserInfoActivity.class, new Bundle());
                break;
            case R.id.tvLogout:
                Bundle bundleHome = new Bundle();
                // key_home_action 2 travels to MainActivity after a successful logout.
                bundleHome.putInt("key_home_action", 2);//个人中心
                logout(bundleHome);
                break;
        }
    }


    /**
     * The local token and phone are cleared only after the server confirms the logout. On error
     * the user stays logged in and this screen stays open.
     */
    private void logout(Bundle bundle) {
        OkGo.<BaseBean<String>>get(Api.URL_MINE_LOGOUT).tag(this).execute(new JsonCallback<BaseBean<String>>(this) {
            @Override
            public void onSuccess(Response<BaseBean<String>> response) {
                UserUtils.setUserToken("");
                UserUtils.setUserPhone("");
                ISkipActivityUtil.startIntent(SettingActivity.this, MainActivity.class, bundle);
                // finish() removes the settings screen so that going back from MainActivity does
                // not return to it.
                finish();
            }

            @Override
            public void onError(Response<BaseBean<String>> response) {
                super.onError(response);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels all pending OkGo requests tagged with this activity, so their callbacks never
        // update views of a destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }
}
