/*
 * Lazily creates one shared WeChat IWXAPI for the fixed app id and registers the app on first use,
 * whether it is first reached through getApi or isWXInstalled.
 */
package com.dorvotro.application.utils;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXApiUtil {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private static IWXAPI api;

    public static final String WECHAT_APP_KEY = "YOUR_WECHAT_APP_KEY";

    public static IWXAPI getApi(Context mContext) {
        // Only the first caller's Context is used to create the instance; later calls ignore
        // theirs.
        if (api == null){
            api = WXAPIFactory.createWXAPI(mContext, WX_APP_ID);
            /*将该app注册到微信*/
            api.registerApp(WX_APP_ID);
        }


        return api;
    }

    public static boolean isWXInstalled(Context mContext) {
        if (api == null){
            api = WXAPIFactory.createWXAPI(mContext, WX_APP_ID);
            /*将该app注册到微信*/
            api.registerApp(WX_APP_ID);
        }


        return api.isWXAppInstalled();

    }
}
