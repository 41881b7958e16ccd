/*
 * Adds a spinner dialog to JsonCallback's request cycle. The dialog is built once per callback on
 * the given activity. onStart shows it after the parent adds the token header, and onFinish hides
 * it after the parent's finish step.
 */
package com.dorvotro.application.callback;

import android.app.Activity;
import android.app.ProgressDialog;

import com.dorvotro.application.R;
import com.lzy.okgo.request.base.Request;

/**
 * 与 JsonCallback 相同，请求期间显示“数据加载中”进度框，结束时关闭。
 */
public abstract class DialogCallback<T> extends JsonCallback<T> {

    private ProgressDialog dialog;

    public DialogCallback(Activity activity) {
        super(activity);
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(activity.getString(R.string.data_loading));
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
        // The isShowing checks mean a repeated start does not show the dialog twice, and a
        // repeated finish does not dismiss it twice.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
