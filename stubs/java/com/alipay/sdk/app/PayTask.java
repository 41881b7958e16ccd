/*
 * Stand-in for the Alipay payment SDK, written for this project. Alipay is an outside service
 * this project cannot reach, so every payment answers "not paid": the user left the payment
 * (resultStatus 6001). Nothing in it can be set to make a payment succeed.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Always "resultStatus={6001};memo={用户中途取消};result={}", whatever the order. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
