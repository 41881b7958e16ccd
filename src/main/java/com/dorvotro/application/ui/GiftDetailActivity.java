/*
 * Shows a gift's web page and offers two actions: request the gift, or send it to chosen fans and
 * pay for it through Alipay or WeChat. The send path runs in order: tvSend opens
 * SelectFansActivity with request code 100, and onActivityResult stores the chosen ids in userIds
 * and shows PayPostPopup. The popup's radio buttons set payType and its pay button calls pay(),
 * which asks the server for an order and hands the signed data to AliPay or WxPay. Alipay's result
 * comes back through the handler on the main thread, and WeChat's through a preference checked in
 * onResume. Either success dismisses the shared payPostPopup.
 */
package com.dorvotro.application.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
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
import com.dorvotro.application.model.GiftBean;
import com.dorvotro.application.model.OrderSuccessBean;
import com.dorvotro.application.model.PaymentSignBean;
import com.dorvotro.application.utils.GsonUtils;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.PrefUtils;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.widgets.basepopup.BasePopupWindow;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 描述：礼物详情
 */
public class GiftDetailActivity extends BaseActivity {
    private PayPostPopup payPostPopup;
    /**
     * Title string resource from the key_id extra, or -1 when the extra is absent.
     */
    private int titleResId;
    private ProgressDialog progressDialog;
    private WebView webView;
    private TextView tvWant, tvSend;
    /**
     * url is the page to show. userIds holds the ids returned by fan selection and is empty until
     * a selection arrives.
     */
    private String url, userIds;
    private GiftBean bean;
    /**
     * Last order response from pay(), holding the Alipay or WeChat signing payload.
     */
    private OrderSuccessBean orderSuccessBean;
    /**
     * Read by pay(), the order callback and onResume, and written by the popup's radio buttons.
     */
    private int payType;

    @Override
    protected void setUpContentView() {
        titleResId = getIntent().getIntExtra("key_id", -1);
        url = getIntent().getStringExtra("key_url");
        bean = (GiftBean) getIntent().getSerializableExtra("key_bean");
        // A positive resource id shows the title with a back button. A missing extra gives -1 and
        // selects MODE_NONE.
        if (titleResId > 0)
            setContentView(R.layout.activity_gift_detail, titleResId, MODE_BACK);
        else
            setContentView(R.layout.activity_gift_detail, titleResId, MODE_NONE);
    }

    @Override
    protected void setUpView() {
        webView = findViewById(R.id.webView);
        tvWant = findViewById(R.id.tvWant);
        tvSend = findViewById(R.id.tvSend);
        // Requesting the gift opens ServicePostActivity with the gift and key_type 1 and does not
        // wait for a result.
        tvWant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_bean", bean);
                bundle.putInt("key_type", 1);
                ISkipActivityUtil.startIntent(GiftDetailActivity.this, ServicePostActivity.class, bundle);
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_bean", bean);
                bundle.putInt("key_type", 1);
                // Request code 100 is matched in onActivityResult, which opens the payment popup
                // only when a selection comes back.
                ISkipActivityUtil.startIntentForResult(GiftDetailActivity.this, GiftDetailActivity.this, SelectFansActivity.class, bundle, 100);
            }
        });
        // JavaScript and DOM storage are enabled so that script-driven gift pages render.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        // With no URL the WebView is hidden and the screen shows only the two action buttons.
        if (!StringUtils.isNullOrEmpty(url)) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
            // Links with the "file;///" prefix get a plain WebViewClient. All others get
            // MyWebViewClient, which adds the loading dialog and the link filter.
            if (url.startsWith("file;///")) {
                webView.setWebViewClient(new WebViewClient());
            } else {
                webView.setWebViewClient(new MyWebViewClient());
            }
        } else {
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // Empty until fans are chosen, which is what keeps the popup from opening without
        // recipients.
        userIds = "";
        // 支付类型，1支付宝2微信
        payType = 2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WeChat flow reports back through the "WeChatPayResult" preference. The flag is reset
        // after the popup closes, so a later resume does not act on it again. payType starts at 2,
        // so a flag left from an earlier payment is met before any popup exists.
        if (payType == 2 && PrefUtils.getBoolean(this, "WeChatPayResult", false)) {
            if (payPostPopup != null) {
                payPostPopup.dismiss();
            }
            PrefUtils.putBoolean(this, "WeChatPayResult", false);
        }
    }

    /**
     * 礼物支付
     */
    private void pay() {
        // Creates the order on the server for this gift, the chosen recipients and the selected
        // payment type. It needs bean from the intent extras and userIds from the fan selection.
        OkGo.<BaseBean<OrderSuccessBean>>get(Api.URL_GOODS_SEND)
                .params("type", payType)
                .params("goodsId", bean.getId())
                .params("userId", userIds)
                .tag(this)
                .execute(new JsonCallback<BaseBean<OrderSuccessBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<OrderSuccessBean>> response) {
                        orderSuccessBean = response.body().resultData;
                        // The branch reads payType when the response arrives, and each branch
                        // rejects an empty signing string with a toast.
                        if (payType == 1) {
                            if (StringUtils.isNullOrEmpty(orderSuccessBean.getAlipayInfo())) {
                                ToastUtils.getInstance().showToast("签名错误");
                            } else {
                                AliPay(orderSuccessBean.getAlipayInfo());
                            }
                        } else {
                            if (StringUtils.isNullOrEmpty(orderSuccessBean.getWechatPayInfo())) {
                                ToastUtils.getInstance().showToast("签名错误");
                            } else {
                                // The WeChat payload is itself a JSON string. It is parsed into
                                // PaymentSignBean and used only when its code is 200; otherwise
                                // its msg is shown.
                                PaymentSignBean signBean = GsonUtils.fromJson(orderSuccessBean.getWechatPayInfo(), PaymentSignBean.class);
                                if (signBean.getCode() == 200) {
                                    WxPay(signBean);
                                } else {
                                    ToastUtils.getInstance().showToast(signBean.getMsg());
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<OrderSuccessBean>> response) {
                        super.onError(response);
                        // Only CustomExcepiton failures show their server message here; other
                        // errors are left to JsonCallback's own onError.
                        if (response.getException() instanceof CustomExcepiton) {
                            ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                        }
                    }
                });
    }

    /**
     * 微信支付
     */
    private void WxPay(PaymentSignBean bean) {
        // Checks that WeChat is installed and supports payment, then copies the signed fields into
        // a PayReq and sends it. The result does not return here; it is picked up in onResume.
        if (bean != null) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true);
            api.registerApp(bean.getAppId());
            if (api != null) {
                //判断手机有没有安装微信
                if (!api.isWXAppInstalled()) {
                    ToastUtils.getInstance().showToast("没有安装微信");
                } else if (api.getWXAppSupportAPI() == 0x0) {
                    ToastUtils.getInstance().showToast("当前版本不支持支付功能");
                } else {
                    PayReq req = new PayReq();
                    req.appId = bean.getAppId();
                    // Prefixing "" converts the prepay id and timestamp into the strings PayReq
                    // expects.
                    req.prepayId = "" + bean.getPrepayId();
                    req.nonceStr = bean.getNonceStr();
                    req.timeStamp = "" + bean.getTimeStamp();
                    req.partnerId = bean.getPartnerId();
                    req.sign = bean.getSign();
                    req.packageValue = bean.getPackageValue();
                    api.sendReq(req);
                }
            }
        }
    }

    /**
     * 支付宝支付
     */
    private void AliPay(final String orderInfo) {

        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and posts its
        // raw result string as a what=1 message.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(GiftDetailActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created as a field initializer, so it is bound to the thread that builds the activity, and
     * Alipay results are handled on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    String resultInfo = (String) msg.obj;
                    // 9000 结果码代表支付成功
                    if (resultInfo.contains("{9000}")) {
                        ToastUtils.getInstance().showToast("支付成功");
                        // onDestroy drops the popup when the user left during the payment.
                        if (payPostPopup != null) {
                            payPostPopup.dismiss();
                        }
                    } else if (resultInfo.contains("{8000}")) {
                        ToastUtils.getInstance().showToast("支付结果确认中");
                    } else {
                        ToastUtils.getInstance().showToast("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The selected ids arrive in the key_value extra. The popup is created once and
            // reused, and an empty selection shows nothing.
            userIds = data.getStringExtra("key_value");
            if (!StringUtils.isNullOrEmpty(userIds)) {
                if (payPostPopup == null) {
                    payPostPopup = new PayPostPopup(this);
                }
                payPostPopup.showPopupWindow();
            }
        }
    }

    /**
     * Keeps in-page navigation inside this WebView and shows a loading dialog while a page loads.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http, https and "file;///" links load in this WebView; links with any other scheme
            // are dropped by returning true.
            if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file;///")) {
                view.loadUrl(url);
                return false;
            }
            return true;
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A dialog is created only when none exists, so several page starts in one load do not
            // stack dialogs. The WebView stays disabled until the load finishes.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(GiftDetailActivity.this);
                progressDialog.setMessage(getResources().getString(R.string.data_loading));
                progressDialog.show();
                webView.setEnabled(false);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clearing the field lets the next page start show a fresh dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
                webView.setVisibility(View.VISIBLE);
                webView.setEnabled(true);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failed load hides the WebView rather than showing the error page.
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Payment chooser built on popup_pay_new with the title, price row and seek bar hidden. The
     * radio buttons keep one method selected and write payType, and the pay button starts pay().
     */
    public class PayPostPopup extends BasePopupWindow {

        public PayPostPopup(Activity context) {
            super(context);
        }

        @Override
        protected View getClickToDismissView() {
            return null;
        }

        @Override
        public View getPopupView() {
            View view = getPopupViewById(R.layout.popup_pay_new);
            view.findViewById(R.id.tvTitle).setVisibility(View.GONE);
            view.findViewById(R.id.rlPrice).setVisibility(View.GONE);
            view.findViewById(R.id.seekBar).setVisibility(View.GONE);
            final RadioButton radWeChat = view.findViewById(R.id.radWeChat);
            final RadioButton radAlipay = view.findViewById(R.id.radAlipay);
            // Checking one method unchecks the other, so payType always matches the visible
            // choice.
            radWeChat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    radWeChat.setChecked(isChecked);
                    if (isChecked) {
                        radAlipay.setChecked(false);
                        // 微信支付
                        payType = 2;
                    }
                }
            });
            radAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    radAlipay.setChecked(isChecked);
                    if (isChecked) {
                        radWeChat.setChecked(false);
                        // 支付宝支付
                        payType = 1;
                    }
                }
            });
            Button btnPay = view.findViewById(R.id.btnPay);
            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay();
                }
            });
            ImageView ivClose = view.findViewById(R.id.ivClose);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return view;
        }

        @Override
        public View getAnimaView() {
            return null;
        }

        @Override
        protected Animation getShowAnimation() {
            return getTranslateAnimation(500, 0, 300);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView = null;
        }
        // The popup is dismissed and released only while it is still showing.
        if (payPostPopup != null && payPostPopup.isShowing()) {
            payPostPopup.dismiss();
            payPostPopup = null;
        }
        super.onDestroy();
    }
}
