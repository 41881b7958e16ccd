/*
 * Stand-in for the Alipay sign-in (authorisation) SDK, written for this project. Alipay is an
 * outside service this project cannot reach, so every sign-in is refused (resultStatus 4000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /** Always a refusal: resultStatus "4000", with memo and an empty result. */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "授权失败");
        result.put("result", "");
        return result;
    }
}
