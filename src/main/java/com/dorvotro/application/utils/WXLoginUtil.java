package com.dorvotro.application.utils;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * WeChat sign-in: asks the WeChat app for an authorisation code, which comes back to
 * WXEntryActivity.
 */
public class WXLoginUtil {

    /**
     * Without the WeChat app there is nothing to ask: the user is told so and the sign-in screen
     * closes, cancelled.
     */
    public static void wxLogin(Activity activity) {
        IWXAPI api = WXApiUtil.getApi(activity);
        if (!api.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast("您还未安装微信客户端");
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        api.sendReq(req);
    }
}
