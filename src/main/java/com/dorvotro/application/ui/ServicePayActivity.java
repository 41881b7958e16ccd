/*
 * Takes payment of a reward for one item and confirms it with the server. The item id, price and
 * tips mode arrive as intent extras, and the pay button opens a popup with three payment choices.
 * Each choice stores payType and calls payReward, which posts the order and then, by payType and
 * the returned payResult, confirms at once or passes signed data to the Alipay or WeChat SDK.
 * Alipay reports back through a worker thread and the handler, while WeChat is checked in onResume
 * through a stored preference flag. checkPayResult is the shared last step: on a non-empty reply
 * it shows success and leaves through onLeftBtnClick.
 */
package com.dorvotro.application.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BannerBean;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.OrderSuccessBean;
import com.dorvotro.application.model.PaymentSignBean;
import com.dorvotro.application.utils.GsonUtils;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.PrefUtils;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.widgets.banner.BannerView;
import com.dorvotro.application.widgets.basepopup.BasePopupWindow;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏支付
 */
public class ServicePayActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTips;
    private TextView tvPayPrice;
    private TextView tvPay;

    /**
     * Raw price text from the intent, shown in the amount label exactly as received.
     */
    private String price;
    /**
     * Item id from the intent; payReward sends it as contentId and checkPayResult sends it as
     * orderId.
     */
    private int id;
    /**
     * Mode from the intent: 1 picks the second tips text, and 0 makes leaving the screen open the
     * reward detail for id.
     */
    private int type;
    private int payType;//0：未选择；1:支付宝;2：微信；3：账户余额
    private OrderSuccessBean orderSuccessBean;

    @Override
    protected void setUpContentView() {
        this.setContentView(R.layout.activity_service_pay, R.string.title_service_pay, MODE_BACK);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check only runs when WeChat was the last method chosen and the stored flag is true.
        // The flag is reset afterwards so a later resume does not send the confirmation request
        // again.
        if (payType == 2 && PrefUtils.getBoolean(ServicePayActivity.this, "WeChatPayResult", false)) {
            //微信支付结果
            checkPayResult();
            PrefUtils.putBoolean(ServicePayActivity.this, "WeChatPayResult", false);
        }
    }

    @Override
    protected void setUpView() {
        tvPayPrice = findViewById(R.id.tvPayPrice);
        tvPay = findViewById(R.id.tvPay);
        tvTips = findViewById(R.id.tvTips);

        tvPay.setOnClickListener(this);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // Missing extras fall back to 0 for id and type and to null for price.
        this.id = getIntent().getIntExtra("key_id", 0);
        this.price = getIntent().getStringExtra("key_value");
        this.type = getIntent().getIntExtra("key_type", 0);

        if (type == 1) {
            tvTips.setText(R.string.service_pay_tips2);
        } else {
            tvTips.setText(R.string.service_pay_tips);
        }

        // "支付金额：" is five characters, so index 5 is the "￥" sign. For price "10" the string has
        // length 8, and both spans cover indexes 5 to 8, which is "￥10".
        String str = "支付金额：￥" + price;
        SpannableString ss = new SpannableString(str);
        ForegroundColorSpan redColor = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_ff0000));
        ss.setSpan(redColor, 5, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This local span is named price and hides the field of the same name inside this method.
        // It sets a size of 20sp, converted to pixels.
        AbsoluteSizeSpan price = new AbsoluteSizeSpan(ViewUtils.sp2px(this, 20.0F));
        ss.setSpan(price, 5, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvPayPrice.setText(ss);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPay:
                // Each tap builds a new popup; the field keeps the latest one so onDestroy can
                // dismiss it.
                payPopup = new PayPopup(this);
                payPopup.showPopupWindow();
                break;
        }
    }

    @Override
    protected void onLeftBtnClick() {
        // Only mode 0 opens the reward detail for the same id before the base class handles
        // leaving.
        if (type == 0) {
            Bundle data = new Bundle();
            data.putInt("key_id", id);
            ISkipActivityUtil.startIntent(this, RewardDetailActivity.class, data);
        }
        super.onLeftBtnClick();
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through the same path as the toolbar back button, so both open
        // the reward detail in mode 0.
        onLeftBtnClick();
    }

    private void WxPay(PaymentSignBean bean) {
        if (bean != null) {
            String WEIXIN_APP_ID = "YOUR_WECHAT_APP_ID";
            // The API object is registered with the app id that came from the server. The request
            // is only sent when WeChat is installed and reports a nonzero supported API level;
            // otherwise the user only sees a toast.
            IWXAPI api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, true);
            api.registerApp(bean.getAppId());
            if (api != null) {
                if (!api.isWXAppInstalled()) {
                    ToastUtils.getInstance().showToast("没有安装微信");
                } else if (api.getWXAppSupportAPI() == 0) {
                    ToastUtils.getInstance().showToast("当前版本不支持支付功能");
                } else {
                    PayReq req = new PayReq();
                    //应用id
                    req.appId = bean.getAppId();
                    //预支付id:此参数是由我们服务器返回的
                    req.prepayId = "" + bean.getPrepayId();
                    //随机字符串
                    req.nonceStr = bean.getNonceStr();
                    //时间戳
                    req.timeStamp = "" + bean.getTimeStamp();
                    //商户号
                    req.partnerId = bean.getPartnerId();
                    //签名
                    req.sign = bean.getSign();
                    //扩展字段
                    req.packageValue = bean.getPackageValue();
                    api.sendReq(req);
                }
            }
        }
    }

    private void AliPay(final String orderInfo) {
        // PayTask.pay blocks until the user finishes in the Alipay flow, so it runs on a new
        // thread. Its result string is handed to handler as message 1.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ServicePayActivity.this);//构造PayTask 对象
                String result = alipay.pay(orderInfo, true);//调用支付接口，获取支付结果
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with the activity, so the handler runs on the main thread's looper, and the toasts
     * and checkPayResult run on the UI thread. A result containing "{9000}" shows success and
     * confirms with the server. One containing "{8000}" only shows a pending toast and makes no
     * server call. Any other result shows failure.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    if (result.contains("{9000}")) {
                        ToastUtils.getInstance().showToast("支付成功");
                        checkPayResult();
                    } else if (result.contains("{8000}")) {
                        ToastUtils.getInstance().showToast("支付结果确认中");
                    } else {
                        ToastUtils.getInstance().showToast("支付失败");
                    }
                    break;
            }
        }
    };

    /**
     * 打赏
     */
    private void payReward() {
        // The request is tagged with the activity so onDestroy can cancel it. payType must already
        // be set, because it is both sent here and read again in onSuccess.
        OkGo.post(Api.URL_MESSAGE_PAYREWARD)
                .params("contentId", id)
                .params("payType", payType)
                .tag(this)
                .execute(new JsonCallback<BaseBean<OrderSuccessBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<OrderSuccessBean>> response) {
                        orderSuccessBean = response.body().resultData;
                        // For either SDK, payResult 1 skips the SDK and goes straight to
                        // checkPayResult.
                        if (payType == 1) {
                            //支付宝
                            if (orderSuccessBean.getPayResult() == 1) {
                                checkPayResult();
                            } else {
                                // A null or empty Alipay order string stops here with a toast, and
                                // no payment is started.
                                if (StringUtils.isNullOrEmpty(orderSuccessBean.getAlipayInfo())) {
                                    ToastUtils.getInstance().showToast("签名错误");
                                } else {
                                    AliPay(orderSuccessBean.getAlipayInfo());
                                }
                            }
                        } else if (payType == 2) {
                            //微信
                            if (orderSuccessBean.getPayResult() == 1) {
                                checkPayResult();
                            } else {
                                if (!StringUtils.isNullOrEmpty(orderSuccessBean.getWechatPayInfo())) {
                                    // The WeChat data is a JSON string. It is parsed into
                                    // PaymentSignBean, and the payment only starts when its code
                                    // is 200; any other code shows the message from that bean.
                                    PaymentSignBean bean = GsonUtils.fromJson(orderSuccessBean.getWechatPayInfo(), PaymentSignBean.class);
                                    if (bean.getCode() == 200) {
                                        WxPay(bean);
                                    } else {
                                        ToastUtils.getInstance().showToast(bean.getMsg());
                                    }
                                } else {
                                    ToastUtils.getInstance().showToast("签名错误");
                                }
                            }
                        } else {
                            //账户余额
                            checkPayResult();
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<OrderSuccessBean>> response) {
                        super.onError(response);
                        // Only CustomExcepiton errors get a toast with their own message; other
                        // errors are left to the base callback.
                        if (response.getException() instanceof CustomExcepiton) {
                            ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                        }
                    }
                });
    }

    /**
     * 支付完成请求
     */
    private void checkPayResult() {
        // Sends the item id as orderId with type 2. The success path only acts when the list is
        // non-empty; a null or empty list shows nothing and keeps the user on this screen.
        OkGo.get(Api.URL_MESSAGE_PAYSUCCESS)
                .params("orderId", id)
                .params("type", 2)
                .tag(this)
                .execute(new JsonCallback<BaseBean<List<BannerBean>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<BannerBean>>> response) {
                        if (response.body().resultData != null && response.body().resultData.size() > 0) {
                            ArrayList<BannerView.Banner> bannerList = new ArrayList<>();
                            for (BannerBean bean : response.body().resultData) {
                                BannerView.Banner entity = new BannerView.Banner(
                                        bean.getBannerImage(), bean.getBannerImage(), bean.getType());
                                bannerList.add(entity);
                            }

                            ToastUtils.getInstance().showToast("支付成功");

                            onLeftBtnClick();
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<List<BannerBean>>> response) {
                        super.onError(response);
                        if (response.getException() instanceof CustomExcepiton) {
                            ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a popup that is still open so its window does not outlive the activity.
        if (payPopup != null && payPopup.isShowing()) {
            payPopup.dismiss();
            payPopup = null;
        }
        // Cancels every request tagged with this activity, so pending callbacks do not touch a
        // destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }

    private PayPopup payPopup;

    /**
     * A non-static inner class, so its click handlers can set the activity's payType and call
     * payReward directly.
     */
    public class PayPopup extends BasePopupWindow {

        public PayPopup(Activity context) {
            super(context);
        }

        @Override
        public View getAnimaView() {
            return null;
        }

        @Override
        public View getPopupView() {
            View contentView = this.getPopupViewById(R.layout.popup_pay);
            ImageView ivClose = contentView.findViewById(R.id.ivClose);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            TextView tvAlipay = contentView.findViewById(R.id.tvAlipay);
            tvAlipay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // payType is set before payReward because the request and its response
                    // branches both read it. The popup is dismissed while the request is still
                    // running.
                    payType = 1;
                    payReward();

                    dismiss();
                }
            });
            TextView tvWeChat = contentView.findViewById(R.id.tvWeChat);
            tvWeChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payType = 2;
                    payReward();

                    dismiss();
                }
            });
            TextView tvAccount = contentView.findViewById(R.id.tvAccount);
            tvAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payType = 3;
                    payReward();

                    dismiss();
                }
            });
            return contentView;
        }

        @Override
        protected Animation getShowAnimation() {
            return getTranslateAnimation(500, 0, 300);
        }

        @Override
        protected View getClickToDismissView() {
            return null;
        }
    }
}
