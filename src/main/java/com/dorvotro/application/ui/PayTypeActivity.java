/*
 * Lets the user choose how to pay for one order and then submits that choice. setUpData reads the
 * order id, fetches the order's price and allowed methods, shows only those rows and preselects
 * one. The three radio listeners keep paytype matched to whichever button is checked. confirmPay
 * sends orderId and paytype to the pay endpoint. Codes 1 and 2 end there and open the success
 * screen. Code 3 fetches an order string, runs the Alipay PayTask on a worker thread and gets the
 * result back on the main thread through handler. Every request is tagged with the activity so
 * onDestroy can cancel it.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.PayTypeBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;

import java.text.DecimalFormat;

/**
 * 类描述：支付方式
 */

public class PayTypeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Last payment-options response; stays null until one arrives, or if the server sends no data.
     */
    private PayTypeBean bean;
    private TextView tvTotalPrice;
    private TextView tvWhitePay;
    private RelativeLayout rlWhitePay;
    private RelativeLayout rlCashPay;
    private RelativeLayout rlAlipay;
    private RadioButton radWhite;
    private RadioButton radCash;
    private RadioButton radAlipay;
    /**
     * 0 means nothing chosen, and confirmPay refuses to send it; the white-pay, cash and Alipay
     * buttons set 1, 2 and 3 respectively, and the value is sent unchanged as the "paytype"
     * parameter.
     */
    private int paytype = 0;
    private Button btnConfirm;
    /**
     * Set from the intent in setUpData and reused by every request and by the bundle passed to the
     * success screen.
     */
    private String orderId = "";
    /**
     * The pattern always prints two decimals but has no required integer digit: 12.5 becomes
     * "12.50" and 0.5 becomes ".50".
     */
    DecimalFormat df = new DecimalFormat("#.00");

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_paytype, R.string.title_paytype, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        tvTotalPrice = findViewById(R.id.tvTotalPrice);
        tvWhitePay = findViewById(R.id.tvWhitePay);
        rlWhitePay = findViewById(R.id.rlWhitePay);
        rlCashPay = findViewById(R.id.rlCashPay);
        //先设置白条、现金选项隐藏，根据后台返回数据显示
        rlWhitePay.setVisibility(View.GONE);
        rlCashPay.setVisibility(View.GONE);
        // The Alipay row keeps its layout visibility until the options response decides it.
        rlAlipay = findViewById(R.id.rlAlipay);
        radWhite = findViewById(R.id.radWhite);
        radCash = findViewById(R.id.radCash);
        radAlipay = findViewById(R.id.radAlipay);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        // Each listener unchecks the other two only when its own button becomes checked, so at
        // most one of the three stays checked and paytype names it; the unchecking calls arrive
        // with isChecked false and leave paytype alone.
        radWhite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                radWhite.setChecked(isChecked);
                if (isChecked) {
                    radCash.setChecked(false);
                    radAlipay.setChecked(false);
                    paytype = 1;
                }
            }
        });
        radCash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                radCash.setChecked(isChecked);
                if (isChecked) {
                    radWhite.setChecked(false);
                    radAlipay.setChecked(false);
                    paytype = 2;
                }
            }
        });
        radAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                radAlipay.setChecked(isChecked);
                if (isChecked) {
                    radWhite.setChecked(false);
                    radCash.setChecked(false);
                    paytype = 3;
                }
            }
        });
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // A missing or empty id returns before any request, so paytype stays 0 and confirming only
        // shows the choose-a-method toast.
        orderId = getIntent().getStringExtra("key_id");
        if (StringUtils.isNullOrEmpty(orderId)) return;
        OkGo.<BaseBean<PayTypeBean>>get(Api.URL_MALL_PAYTYPE)
                .tag(this)//
                .params("orderId", orderId)
                .execute(new JsonCallback<BaseBean<PayTypeBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<PayTypeBean>> response) {
                        bean = response.body().data;
                        if (bean != null) {
                            // Price goes through df, so 99 shows as "￥99.00".
                            tvTotalPrice.setText("￥" + df.format(bean.getPrice()));
                            // Offering white pay preselects it, checked as cash and Alipay are,
                            // so the method sent is the one shown.
                            if (bean.getWhitepay() == 1) {
                                // The available limit is formatted the same way as the price,
                                // inside the white-pay label.
                                tvWhitePay.setText("白条支付（可用额度：¥" + df.format(bean.getLimit()) + "）");
                                rlWhitePay.setVisibility(View.VISIBLE);
                                radWhite.setChecked(true);
                                paytype = 1;
                            }
                            if (bean.getCashpay() == 1) {
                                rlCashPay.setVisibility(View.VISIBLE);
                                // Cash is preselected only when getWhitepay() is 0; with whitepay
                                // 1 and cashpay 1, white pay stays checked and paytype stays 1.
                                if (bean.getWhitepay() == 0) {
                                    radCash.setChecked(true);
                                    paytype = 2;
                                }
                            }
                            // Only 0 hides the Alipay row; any other value shows it.
                            if (bean.getAlipay() == 0) {
                                rlAlipay.setVisibility(View.GONE);
                            } else {
                                rlAlipay.setVisibility(View.VISIBLE);
                            }
                            // Alipay is preselected only for the exact flags 0, 0, 1; with
                            // whitepay 0, cashpay 1 and alipay 1, cash stays checked and paytype
                            // stays 2.
                            if (bean.getWhitepay() == 0 && bean.getCashpay() == 0 && bean.getAlipay() == 1) {
                                radAlipay.setChecked(true);
                                paytype = 3;
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<PayTypeBean>> response) {
                        super.onError(response);
                        // Only CustomExcepiton carries a message to toast; other failures get
                        // whatever super.onError does.
                        if (response.getException() instanceof CustomExcepiton) {
                            ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                        }
                    }
                });
    }

    /**
     * The first step of payment; for Alipay it leads into getAlipayInfo and then AliPay.
     */
    private void confirmPay() {
        if (paytype == 0) {
            ToastUtils.getInstance().showToast("请选择支付方式");
            return;
        }
        OkGo.<BaseBean<String>>get(Api.URL_MALL_PAY)
                .tag(this)//
                .params("orderId", orderId)
                .params("paytype", paytype)
                .execute(new JsonCallback<BaseBean<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        // For codes 1 and 2 a successful reply counts as paid; code 3 needs a
                        // second request and the Alipay SDK before anything is confirmed.
                        if (paytype != 3) {
                            ToastUtils.getInstance().showToast("支付成功");
                            Bundle bundle = new Bundle();
                            bundle.putString("key_id", orderId);
                            // The success screen receives the same order id under "key_id".
                            ISkipActivityUtil.startIntent(PayTypeActivity.this, RefundSuccessActivity.class, bundle);
                            finish();
                        } else {
                            getAlipayInfo();
                        }

                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        if (response.getException() instanceof CustomExcepiton) {
                            ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                        }
                    }
                });
    }

    /**
     * Fetches the signed order string for the same order; null or empty data ends the flow with no
     * message.
     */
    private void getAlipayInfo() {
        OkGo.<BaseBean<String>>get(Api.URL_MALL_ALIPAYINFO)
                .tag(this)//
                .params("orderId", orderId)
                .execute(new JsonCallback<BaseBean<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        String orderInfo = response.body().data;
                        if (!StringUtils.isNullOrEmpty(orderInfo)) {
                            AliPay(response.body().data);
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        if (response.getException() instanceof CustomExcepiton) {
                            ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                        }
                    }
                });
    }

    /**
     * PayTask.pay blocks until the Alipay flow returns, so it runs on a new thread, and its raw
     * result is posted to handler as message what 1.
     */
    private void AliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayTypeActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and can touch
     * views and call finish.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String resultInfo = (String) msg.obj;
                    // A result containing "{9000}" is treated as paid and goes to the same screen
                    // as the other methods; "{8000}" only shows a pending message and stays on
                    // this screen; anything else shows failure, and the user can confirm again.
                    if (resultInfo.contains("{9000}")) {
                        ToastUtils.getInstance().showToast("支付成功");
                        Bundle bundle = new Bundle();
                        bundle.putString("key_id", orderId);
                        ISkipActivityUtil.startIntent(PayTypeActivity.this, RefundSuccessActivity.class, bundle);
                        finish();
                    } else if (resultInfo.contains("{8000}")) {
                        ToastUtils.getInstance().showToast("支付结果确认中");
                    } else {
                        ToastUtils.getInstance().showToast("支付失败");

                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only btnConfirm registers this activity as its click listener.
            case R.id.btnConfirm:
                confirmPay();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still in flight that were tagged with this activity in any of the three
        // request methods.
        OkGo.getInstance().cancelTag(this);
    }
}
