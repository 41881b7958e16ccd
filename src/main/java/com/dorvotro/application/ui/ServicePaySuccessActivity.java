/*
 * Shows the screen after a payment and fills a banner carousel. It requests banners for the order
 * id from the intent, and when a banner is tapped it opens a web page, a reward detail or a
 * service detail depending on the banner's type. A button leads to the order list and closes this
 * screen.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BannerBean;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.widgets.banner.BannerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付完成
 */
public class ServicePaySuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvOrder;
    private BannerView mBannerView;

    private int orderId;

    @Override
    protected void setUpContentView() {
        this.setContentView(R.layout.activity_service_paysuccess, R.string.title_service_paysuccess, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        tvOrder = findViewById(R.id.tvOrder);
        tvOrder.setOnClickListener(this);
        mBannerView = findViewById(R.id.mBannerView);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // Falls back to 0 when the intent has no id.
        this.orderId = getIntent().getIntExtra("key_id", 0);

        // Unlike the payment screen's call, this request sends no type parameter. It is tagged so
        // onDestroy can cancel it.
        OkGo.get(Api.URL_MESSAGE_PAYSUCCESS)
                .params("orderId", orderId)
                .tag(this)
                .execute(new JsonCallback<BaseBean<List<BannerBean>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<BannerBean>>> response) {
                        // The view is made visible before the list is checked, so a null or empty
                        // list leaves a visible but unfilled banner view.
                        mBannerView.setVisibility(View.VISIBLE);
                        if (response.body().resultData != null && response.body().resultData.size() > 0) {
                            ArrayList<BannerView.Banner> bannerList = new ArrayList<>();
                            for (BannerBean bean : response.body().resultData) {
                                BannerView.Banner entity = new BannerView.Banner(
                                        bean.getBannerImage(), bean.getBannerUrl(), bean.getType());
                                bannerList.add(entity);
                            }
                            mBannerView.setUpData(bannerList, new BannerView.OnBannerItemClickListener() {
                                @Override
                                public void onBannerClick(int index, BannerView.Banner banner) {
                                    // A banner with a null or empty link does nothing when tapped.
                                    if (!StringUtils.isNullOrEmpty(banner.linkUrl)) {
                                        Bundle data = new Bundle();
                                        // Type 0 opens the link as a web page. Type 3 parses the
                                        // link as a reward id, for example link "42" gives key_id
                                        // 42. Every other type opens a service detail with the
                                        // parsed id.
                                        if (banner.type == 0) {
                                            //普通跳转
                                            data.putString("key_url", banner.linkUrl);
                                            ISkipActivityUtil.startIntent(ServicePaySuccessActivity.this, CommonWebActivity.class, data);
                                        } else if (banner.type == 3) {
                                            //打赏详情
                                            data.putInt("key_id", StringUtils.toInt(banner.linkUrl));
                                            ISkipActivityUtil.startIntent(ServicePaySuccessActivity.this, RewardDetailActivity.class, data);
                                        } else {
                                            //广场详情
                                            data.putInt("key_id", StringUtils.toInt(banner.linkUrl));
                                            ISkipActivityUtil.startIntent(ServicePaySuccessActivity.this, ServiceDetailActivity.class, data);
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<List<BannerBean>>> response) {
                        super.onError(response);
                        // On failure the banner area is hidden entirely.
                        mBannerView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvOrder:
                //我的订单
                Bundle data = new Bundle();
                // Opens the order list with type 0, then finishes this screen so back from the
                // list does not return here.
                data.putInt("key_type", 0);
                ISkipActivityUtil.startIntent(this, OrderListActivity.class, data);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the banner request if it is still pending, so its callback cannot touch the
        // destroyed views.
        OkGo.getInstance().cancelTag(this);
    }
}
