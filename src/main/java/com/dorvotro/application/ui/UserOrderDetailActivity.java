/*
 * Loads one order's detail from the server and shows its status, driver, address, items, totals,
 * delivery and invoice info, with pay, cancel or confirm-receipt buttons chosen by the order
 * status. setUpView must bind every view before setUpData's request returns, because the success
 * callback writes straight into those fields and the three buttons. The order id from the intent
 * and the loaded bean are kept in fields and shared by the load callback, the button handler and
 * the dialog callback. Every request is tagged with the activity so onDestroy can cancel what is
 * still pending.
 */
package com.dorvotro.application.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.OrderDetailBean;
import com.dorvotro.application.model.OrderProductBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.alertview.AlertView;
import com.dorvotro.application.widgets.alertview.OnDismissListener;
import com.dorvotro.application.widgets.alertview.OnItemClickListener;

import java.text.DecimalFormat;

/**
 * Listens for taps on the three action buttons itself, and also acts as the item-click and dismiss
 * listener for AlertView dialogs, where position 0 starts a cancel.
 */
public class UserOrderDetailActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, OnDismissListener{

    private TextView tvOrderStatus, tvOrderTime, tvDriverName, tvDriverMobile, tvUserName,
            tvMobile, tvAddress, tvOrderNo, tvDeliveryTypeValue, tvDeliveryTimeValue, tvActivityName,
            tvDiscount, tvTransPrice, tvTaxInfo, tvTotalNum, tvTotalPrice, tvDriveCall;
    private LinearLayout llItemInfo, llDriveInfo, llActivity, llDiscount, llPrice, llTaxInfo;
    private RelativeLayout llAddressInfo, llAction;
    private OrderDetailBean bean;
    private TextView btnCancle, btnConfirm, btnPay;
    private String id;
    /**
     * Always gives two decimals but no forced integer digit: 12.5 becomes "12.50", 8 becomes
     * "8.00", and 0.5 becomes ".50".
     */
    DecimalFormat df = new DecimalFormat("#.00");
    private AlertView alertView;


   @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_order_detail, R.string.title_order_detail, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        tvOrderStatus = findViewById(R.id.tvOrderStatus);
        tvOrderTime = findViewById(R.id.tvOrderTime);
        tvDriverName = findViewById(R.id.tvDriverName);
        tvDriverMobile = findViewById(R.id.tvDriverMobile);
        tvDriveCall = findViewById(R.id.tvDriveCall);
        tvUserName = findViewById(R.id.tvUserName);
        tvMobile = findViewById(R.id.tvMobile);
        tvAddress = findViewById(R.id.tvAddress);
        tvOrderNo = findViewById(R.id.tvOrderNo);
        tvDeliveryTypeValue = findViewById(R.id.tvDeliveryTypeValue);
        tvDeliveryTimeValue = findViewById(R.id.tvDeliveryTimeValue);
        tvActivityName = findViewById(R.id.tvActivityName);
        tvDiscount = findViewById(R.id.tvDiscount);
        tvTransPrice = findViewById(R.id.tvTransPrice);
        tvTaxInfo = findViewById(R.id.tvTaxInfo);
        tvTotalNum = findViewById(R.id.tvTotalNum);
        tvTotalPrice = findViewById(R.id.tvTotalPrice);

        llItemInfo = findViewById(R.id.llItemInfo);
        llDriveInfo = findViewById(R.id.llDriveInfo);
        llActivity = findViewById(R.id.llActivity);
        llDiscount = findViewById(R.id.llDiscount);
        llPrice = findViewById(R.id.llPrice);
        llTaxInfo = findViewById(R.id.llTaxInfo);

        llAction = findViewById(R.id.llAction);
        llAddressInfo = findViewById(R.id.llAction);


        btnCancle = findViewById(R.id.btnCancle);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnPay = findViewById(R.id.btnPay);
        // All three actions start hidden, so if the load fails or returns no data the page offers
        // no action at all.
        btnPay.setVisibility(View.GONE);
        btnCancle.setVisibility(View.GONE);
        btnConfirm.setVisibility(View.GONE);
        btnCancle.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnPay.setOnClickListener(this);

    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // The id stays null if the extra is missing; it is sent with the detail request and reused
        // by the pay, cancel and confirm handlers.
        id = getIntent().getStringExtra("key_id");
        OkGo.<BaseBean<OrderDetailBean>>get(Api.URL_MINE_ORDER_DETAIL)
                .params("id", id)
                .tag(this)
                .execute(new JsonCallback<BaseBean<OrderDetailBean>>(UserOrderDetailActivity.this) {
                    @Override
                    public void onSuccess(Response<BaseBean<OrderDetailBean>> response) {
                        // bean stays null when the response has no data, and the whole if-block
                        // below is then skipped, leaving the layout's defaults.
                        bean = response.body().data;
                        if (bean != null){
                            // Status must be non-null because equals is called on it. "1" shows
                            // pay and cancel, "2" cancel only, "3" confirm only, "4" no action,
                            // and any other value falls through to the cancelled label with no
                            // action.
                            if (bean.getStatus().equals("1")){
                                tvOrderStatus.setText("待支付");
                                btnPay.setVisibility(View.VISIBLE);
                                btnCancle.setVisibility(View.VISIBLE);
                            }else if (bean.getStatus().equals("2")){
                                tvOrderStatus.setText("卖家待发货");
                                btnCancle.setVisibility(View.VISIBLE);
                            }else if(bean.getStatus().equals("3")){
                                tvOrderStatus.setText("卖家已发货");
                                btnConfirm.setVisibility(View.VISIBLE);
                            }else if (bean.getStatus().equals("4")){
                                tvOrderStatus.setText("买家已收货");
                            }else{
                                tvOrderStatus.setText("已取消");
                            }
                            tvOrderTime.setText(StringUtils.getText(bean.getDatetime(),""));

                            // The driver block appears only when a driver phone is present. The
                            // call listener reads the phone from the bean field at tap time, not
                            // from a copy taken here.
                            if (!StringUtils.isNullOrEmpty(bean.getCarPhone())){
                                llDriveInfo.setVisibility(View.VISIBLE);
                                tvDriverName.setText(StringUtils.getText(bean.getCarName(),""));
                                tvDriverMobile.setText(StringUtils.getText(bean.getCarPhone(),""));
                                tvDriveCall.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StringUtils.intentToCall(UserOrderDetailActivity.this,bean.getCarPhone());
                                    }
                                });
                            }else{
                                llDriveInfo.setVisibility(View.GONE);
                            }
                            tvUserName.setText(StringUtils.getText(bean.getUserName(),""));
                            tvMobile.setText(StringUtils.getText(bean.getPhone(),""));
                            tvAddress.setText(StringUtils.getText(bean.getUserAddress(),""));
                            tvOrderNo.setText("订单号："+bean.getCode());
                            // Clearing first stops rows from an earlier load from piling up if
                            // this runs again.
                            llItemInfo.removeAllViews();
                            if (bean.getBillResponses()!=null && bean.getBillResponses().size()>0){
                                for (OrderProductBean entity:bean.getBillResponses()){
                                    // Inflating against llItemInfo with attach set to false gives
                                    // the row that container's layout params; the row is then
                                    // added by hand after it is filled.
                                    View view = LayoutInflater.from(UserOrderDetailActivity.this).inflate(R.layout.layout_item_order, llItemInfo,false);
                                    ImageView ivProduct = view.findViewById(R.id.ivProduct);
                                    TextView tvName = view.findViewById(R.id.tvName);
                                    TextView tvSpecInfo = view.findViewById(R.id.tvSpecInfo);
                                    TextView tvPrice = view.findViewById(R.id.tvPrice);
                                    TextView tvNum = view.findViewById(R.id.tvNum);
                                    tvName.setText(entity.getName());
                                    // The image is requested at 95 by 63 dp, converted to pixels
                                    // for this screen.
                                    GlideImgManager.loadImage(UserOrderDetailActivity.this, entity.getPicture(), ivProduct,
                                            ViewUtils.dp2px(UserOrderDetailActivity.this,95),ViewUtils.dp2px(UserOrderDetailActivity.this,63));
                                    tvSpecInfo.setText(StringUtils.getText(entity.getSpecinfo(),""));
                                    // The unit price uses the two-decimal format, so 3 shows as
                                    // "￥3.00"; the count is shown after an "X".
                                    tvPrice.setText("￥"+df.format(entity.getSinglePrice()));
                                    tvNum.setText("X"+entity.getNum());
                                    llItemInfo.addView(view);
                                }
                            }
                            // The discount is printed as the server returns it, without the
                            // two-decimal format used for the total.
                            tvDiscount.setText("-￥"+bean.getTotalDiscount());
                            tvTotalPrice.setText("￥"+df.format(bean.getOrderMoney()));
                            tvTotalNum.setText("共"+bean.getAmount()+"件");
                            // Distribution must be non-null; only "1" picks the first delivery
                            // label, and any other value picks the second.
                            if (bean.getDistribution().equals("1")){
                                tvDeliveryTypeValue.setText("自提");
                            }else{
                                tvDeliveryTypeValue.setText("普通配送");
                            }
                            tvDeliveryTimeValue.setText(StringUtils.getText(bean.getDeliveryTime(),""));
                            // Only an isBill value of exactly 1 shows the yes label; every other
                            // value shows no.
                            if (bean.getIsBill() == 1){
                                tvTaxInfo.setText("是");
                            }else{
                                tvTaxInfo.setText("否");
                            }

                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<OrderDetailBean>> response) {
                        super.onError(response);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnConfirm:
                confirmReceive(id);
                break;
            case R.id.btnPay:
                // The pay screen gets the same order id under the same "key_id" key this screen
                // was opened with.
                Bundle bundle = new Bundle();
                bundle.putString("key_id",id);
                ISkipActivityUtil.startIntent(this, PayTypeActivity.class,bundle);
                break;
            case R.id.btnCancle:
                cancleOrder(id);
                break;

        }
    }

    @Override
    public void onItemClick(Object o, final int position) {
        // This path sends the order code from the loaded bean, not the intent id, so it needs the
        // detail to have loaded first.
        if(position == 0){
            cancleOrder(bean.getCode());
        }
    }

    @Override
    public void onDismiss(Object o) {

    }


    /**
     * Sends the given value as the "id" query parameter. A successful reply leaves the screen as
     * it is, so the status and buttons only change on the next load.
     */
    private void cancleOrder(String orderCode){
        OkGo.<BaseBean<String>>get(Api.URL_MINE_CANCLEORDER)
                .params("id",orderCode)
                .tag(this)
                .execute(new JsonCallback<BaseBean<String>>(UserOrderDetailActivity.this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                       if (bean != null){

                       }
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Same request shape as cancleOrder, aimed at the confirm endpoint, and a success likewise
     * leaves the screen unchanged.
     */
    private void confirmReceive(String orderCode){
        OkGo.<BaseBean<String>>get(Api.URL_MINE_CONFRIMORDER)
                .params("id",orderCode)
                .tag(this)
                .execute(new JsonCallback<BaseBean<String>>(UserOrderDetailActivity.this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        if (bean != null){

                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消本页面发起的所有请求
        OkGo.getInstance().cancelTag(this);
    }
}
