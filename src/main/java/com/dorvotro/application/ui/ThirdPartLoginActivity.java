/*
 * Runs a third-party login with WeChat or Alipay for a calling activity and hands the outcome back
 * through setResult. A caller starts it with startActivityForResult and the login type, which
 * setUpView stores and setUpData uses to pick a flow. The Alipay path fetches an auth string from
 * the server, runs the Alipay SDK on a worker thread and posts the result map to mHandler. The
 * WeChat path calls WXLoginUtil.wxLogin and then waits for a WXLogin broadcast carrying a code,
 * which WxLoginReceiver trades first for a token and then for the user profile over HTTP. Failed
 * checks along either path close the activity through authFail or a plain finish, and onResume
 * treats a return from WeChat with no broadcast as a failure.
 */
package com.dorvotro.application.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.AuthResult;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.WXLoginUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class ThirdPartLoginActivity extends BaseActivity {
    /**
     * These values double as the request code passed to startActivityForResult, so the caller's
     * onActivityResult sees 1 for WeChat and 2 for Alipay.
     */
    public static final int LOGIN_TYPE_WX = 1;//微信
    public static final int LOGIN_TYPE_ALIPAY = 2;//支付宝
    /**
     * Read from the LoginType extra in setUpView; it is 0 when the extra is absent, which matches
     * neither case in setUpData, so no login starts.
     */
    private int loginType;
    /**
     * Used for both WeChat GET requests in WxLoginReceiver; each call may wait up to 10 seconds to
     * connect and up to 10 seconds to read.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
            String resultStatus = authResult.getResultStatus();

            // 判断resultStatus 为“9000”且result_code
            // 为“200”则代表授权成功
            if (TextUtils.equals(resultStatus, "9000")
                    && TextUtils.equals(authResult.getResultCode(), "200")) {
                // Prefixing a host and '?' makes Uri.parse treat the result string as a URL query,
                // so getQueryParameter can pick out user_id; it yields null if that key is absent.
                String url = "http://www.baidu.com?" + authResult.getResult();
                String user_id = Uri.parse(url).getQueryParameter("user_id");
                Intent intent = new Intent();
                intent.putExtra("thirdid", authResult.getAuthCode());
                intent.putExtra("user_id", user_id);
                // On success the caller receives the auth code under thirdid and the user id under
                // user_id.
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // 其他状态值则为授权失败
                ToastUtils.getInstance().showToast("授权失败");
                // No setResult is called here, so the caller gets the default RESULT_CANCELED.
                finish();
            }
        }
    };

    @Override
    protected void setUpContentView() {
        // The receiver is registered here and unregistered in onDestroy; it listens only for the
        // WXLogin action that carries the WeChat code.
        mWxLoginReceiver = new WxLoginReceiver();
        IntentFilter intentFilter = new IntentFilter("WXLogin");
        // From Android 13, a receiver registered at runtime must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mWxLoginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mWxLoginReceiver, intentFilter);
        }
    }

    /**
     * The request code equals loginType, so the caller can tell which login produced the result.
     */
    public static void startThirdLoginActivity(Activity activity, int loginType) {
        Intent intent = new Intent(activity, ThirdPartLoginActivity.class);
        intent.putExtra("LoginType", loginType);
        activity.startActivityForResult(intent, loginType);
    }

    public static void showWechatLoginActivity(Activity activity) {
        startThirdLoginActivity(activity, LOGIN_TYPE_WX);
    }

    public static void showAlipayLoginActivity(Activity activity) {
        startThirdLoginActivity(activity, LOGIN_TYPE_ALIPAY);
    }

    @Override
    protected void setUpView() {
        // setUpData switches on this value, so this must run before setUpData.
        loginType = getIntent().getIntExtra("LoginType", 0);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        switch (loginType) {
            case LOGIN_TYPE_WX:
                WXLoginUtil.wxLogin(ThirdPartLoginActivity.this);
                break;
            case LOGIN_TYPE_ALIPAY:
                // The Alipay SDK needs an auth string from the server first, so this path starts
                // with a network request.
                getAuthInfo();
                break;
        }
    }

    /**
     * 从服务器端获取登录支付宝的授权信息
     */
    private void getAuthInfo() {
        PostRequest<BaseBean<String>> post = OkGo.<BaseBean<String>>post(Api.URL_MESSAGE_GETALIPAYAUTHINFO)
                .tag(this);
        post.execute(new JsonCallback<BaseBean<String>>(this) {
            @Override
            public void onSuccess(Response<BaseBean<String>> response) {
                // resultData carries the auth info string; a null or empty value ends the flow
                // through authFail.
                String authInfo = response.body().resultData;
                if (!StringUtils.isNullOrEmpty(authInfo)) {
                    Runnable authRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // 构造AuthTask 对象
                            AuthTask authTask = new AuthTask(ThirdPartLoginActivity.this);
                            //调用授权接口，获取授权结果
                            Map<String, String> result = authTask.authV2(authInfo, true);

                            Message msg = new Message();
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 在子线程中调用授权接口
                    Thread authThread = new Thread(authRunnable);
                    authThread.start();
                } else {
                    authFail();
                }
            }

            @Override
            public void onError(Response<BaseBean<String>> response) {
                super.onError(response);
                // Only a CustomExcepiton carries a server message to show; every error then ends
                // the activity as cancelled.
                if (response.getException() instanceof CustomExcepiton) {
                    ToastUtils.getInstance().showToast(
                            ((CustomExcepiton) response.getException()).getMsg());
                }
                authFail();
            }
        });
    }

    /**
     * Returns RESULT_CANCELED with an empty Intent and closes the screen; both the Alipay and the
     * WeChat paths call it.
     */
    private void authFail() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private WxLoginReceiver mWxLoginReceiver;
    /**
     * mFirstLaunch lets the onResume right after creation pass; hasWXReceiver becomes true once
     * any broadcast reaches WxLoginReceiver.
     */
    private boolean mFirstLaunch = true;
    private boolean hasWXReceiver = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mWxLoginReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从微信返回后仍未收到登录广播则视为授权失败
        if (LOGIN_TYPE_WX == loginType) {
            // Example: the first onResume after creation only clears mFirstLaunch; when the user
            // returns from WeChat the next onResume runs, and if no WXLogin broadcast has arrived
            // by then, authFail closes the screen.
            if (mFirstLaunch)
                mFirstLaunch = false;
            else if (!hasWXReceiver) {
                authFail();
            }
        }
    }

    private class WxLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set before the action check, so even an unexpected intent stops onResume from
            // failing the login.
            hasWXReceiver = true;
            if (intent == null || !"WXLogin".equals(intent.getAction()))
                return;
            // A missing or empty code fails at once without any network call.
            String code = intent.getStringExtra("code");
            if (!TextUtils.isEmpty(code)) {
                // The first request trades the code for an access_token and openid using the app
                // id and secret.
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                        + "YOUR_WX_APP_ID" + "&secret=" +
                        "YOUR_WX_APP_SECRET"
                        + "&code=" + code + "&grant_type=authorization_code";
                Request req = new Request.Builder().get().url(url).build();
                // OkHttp runs these callbacks on its own background thread, not the main thread.
                client.newCall(req).enqueue(new okhttp3.Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        authFail();
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                        try {
                            String tokenStr = response.body().string();
                            JSONObject obj = new JSONObject(tokenStr);
                            // optString returns an empty string for a missing key, so a response
                            // lacking either field goes to authFail.
                            String access_token = obj.optString("access_token");
                            String openid = obj.optString("openid");
                            if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(openid)) {
                                // The second request fetches the user profile with the token and
                                // openid just returned.
                                String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token
                                        + "&openid="
                                        + openid;
                                Request req = new Request.Builder().get().url(url).build();
                                client.newCall(req).enqueue(new okhttp3.Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        authFail();
                                    }

                                    @Override
                                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                                        try {
                                            String userInfoStr = response.body().string();
                                            JSONObject obj = new JSONObject(userInfoStr);
                                            String openid = obj.optString("openid");
                                            obj.optString("nickname");
                                            obj.optString("unionid");

                                            // Success needs an openid in the profile; the whole
                                            // profile JSON goes back to the caller under jsonObj.
                                            if (!TextUtils.isEmpty(openid)) {
                                                Intent intent = new Intent();
                                                intent
                                                        .putExtra(
                                                                "jsonObj",
                                                                obj.toString());

                                                ThirdPartLoginActivity.this.setResult(RESULT_OK, intent);
                                                finish();
                                            } else {
                                                authFail();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                authFail();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else
                authFail();
        }
    }
}
