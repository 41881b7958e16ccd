/*
 * Shows the user's orders in a pull-to-refresh list, filtered by one of five header tabs whose
 * index (0 to 4) is held in status. setUpData takes the first status from the launching intent,
 * colors the matching tab and starts a refresh. onRefresh then fetches one page of orders for that
 * status. Each row builds one sub-view per product, sums quantity and price, and shows cancel, pay
 * or confirm buttons by the order's own status. Cancel and confirm call the server and then
 * refresh. Pay and row taps open other screens, and a successful return from the detail screen
 * also refreshes. Every request is tagged with this activity so onDestroy can cancel whatever is
 * still pending.
 */
package com.dorvotro.application.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.OrderBean;
import com.dorvotro.application.model.OrderProductBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseListActivity<OrderBean> implements View.OnClickListener {

    TextView tvAll;
    TextView tvUnPay;
    TextView tvUnDelivery;
    TextView tvUnReceive;
    TextView tvFinish;

    /**
     * Page index sent with each list request: it is reset to 0 on a pull-to-refresh and
     * incremented for any other refresh action.
     */
    int page = 0;
    /**
     * Selected tab index, sent as the "status" query parameter: 0 for tvAll, 1 tvUnPay, 2
     * tvUnDelivery, 3 tvUnReceive, 4 tvFinish.
     */
    int status = 0;

    @Override
    protected void setUpTitle() {
        setUpTitle(R.string.title_order);
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        // The tab header is inflated with attachToRoot false and then added to llHeader by hand
        // once its five tabs are wired. The tab fields must be set here before setUpData calls
        // changeStatus, which colors them.
        LinearLayout llHeader = findViewById(R.id.llHeader);
        View view = LayoutInflater.from(this).inflate(R.layout.recycleview_header_order, llHeader, false);
        tvAll = view.findViewById(R.id.tvAll);
        tvUnPay = view.findViewById(R.id.tvUnPay);
        tvUnDelivery = view.findViewById(R.id.tvUnDelivery);
        tvUnReceive = view.findViewById(R.id.tvUnReceive);
        tvFinish = view.findViewById(R.id.tvFinish);

        tvAll.setOnClickListener(this);
        tvUnPay.setOnClickListener(this);
        tvUnDelivery.setOnClickListener(this);
        tvUnReceive.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        llHeader.addView(view);
        // With load-more turned off, pull-to-refresh is the only way new data is requested, so
        // page normally stays at 0.
        recycler.enableLoadMore(false);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        // A caller can open a given tab by passing its index under "key_id". Without that extra
        // the screen starts on tab 0.
        status = getIntent().getIntExtra("key_id", 0);
        changeStatus();
        // The list is created only when it is still null, so the first load goes through the same
        // refresh path as a user pull.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    /**
     * Colors the tab for the current status with color_ff6600 and the other four with
     * color_333333. A status outside 0 to 4 matches no branch and leaves all colors as they were.
     */
    private void changeStatus() {
        if (status == 0) {
            tvAll.setTextColor(getResources().getColor(R.color.color_ff6600));
            tvUnPay.setTextColor(getResources().getColor(R.color.color_333333));
            tvUnDelivery.setTextColor(getResources().getColor(R.color.color_333333));
            tvUnReceive.setTextColor(getResources().getColor(R.color.color_333333));
            tvFinish.setTextColor(getResources().getColor(R.color.color_333333));
        } else if (status == 1) {
            tvUnPay.setTextColor(getResources().getColor(R.color.color_ff6600));
            tvAll.setTextColor(getResources().getColor(R.color.color_333333));
            tvUnDelivery.setTextColor(getResources().getColor(R.color.color_333333));
            tvUnReceive.setTextColor(getResources().getColor(R.color.color_333333));
            tvFinish.setTextColor(getResources().getColor(R.color.color_333333));
        } else if (status == 2) {
            tvUnDelivery.setTextColor(getResources().getColor(R.color.color_ff6600));
            tvAll.setTextColor(getResources().getColor(R.color.color_333333));
            tvUnPay.setTextColor(getResources().getColor(R.color.color_333333));
            tvUnReceive.setTextColor(getResources().getColor(R.color.color_333333));
            tvFinish.setTextColor(getResources().getColor(R.color.color_333333));
        } else if (status == 3) {
            tvUnReceive.setTextColor(getResources().getColor(R.color.color_ff6600));
            tvAll.setTextColor(getResources().getColor(R.color.color_333333));
            tvUnPay.setTextColor(getResources().getColor(R.color.color_333333));
            tvUnDelivery.setTextColor(getResources().getColor(R.color.color_333333));
            tvFinish.setTextColor(getResources().getColor(R.color.color_333333));
        } else if (status == 4) {
            tvFinish.setTextColor(getResources().getColor(R.color.color_ff6600));
            tvAll.setTextColor(getResources().getColor(R.color.color_333333));
            tvUnPay.setTextColor(getResources().getColor(R.color.color_333333));
            tvUnDelivery.setTextColor(getResources().getColor(R.color.color_333333));
            tvUnReceive.setTextColor(getResources().getColor(R.color.color_333333));
        }
    }

    @Override
    public void onRefresh(final int action) {
        // Example: on the tvUnDelivery tab, a pull sets page to 0 and sends status=2&page=0, and
        // the reply replaces the shown rows.
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 0;
        } else {
            page++;
        }
        OkGo.<BaseBean<List<OrderBean>>>get(Api.URL_MINE_ORDER_LIST).tag(this)
                .params("status", status)
                .params("page", page)
                .execute(new JsonCallback<BaseBean<List<OrderBean>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<OrderBean>>> response) {
                        List<OrderBean> mList = response.body().data;
                        // Old rows are dropped only for a pull-to-refresh; any other action
                        // appends the new page to what is already shown.
                        if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                            mDataList.clear();
                        }
                        // A null or empty data list adds nothing, but the adapter is told either
                        // way so that cleared rows leave the screen.
                        if (mList != null && mList.size() > 0) {
                            mDataList.addAll(mList);
                        }
                        adapter.notifyDataSetChanged();
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<OrderBean>>> response) {
                        super.onError(response);
                        // Ends the refresh indicator on failure too, so the spinner does not stay
                        // up after a failed request. The rows already shown are kept.
                        recycler.onRefreshCompleted();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Every tab follows the same steps: store the new index, recolor the tabs, then refresh so
        // the list is reloaded for that status from page 0.
        switch (v.getId()) {
            case R.id.tvUnPay:
                status = 1;
                changeStatus();
                recycler.setRefreshing();
                break;
            case R.id.tvUnDelivery:
                status = 2;
                changeStatus();
                recycler.setRefreshing();
                break;
            case R.id.tvAll:
                status = 0;
                changeStatus();
                recycler.setRefreshing();
                break;
            case R.id.tvUnReceive:
                status = 3;
                changeStatus();
                recycler.setRefreshing();
                break;
            case R.id.tvFinish:
                status = 4;
                changeStatus();
                recycler.setRefreshing();
                break;
        }
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching; the recycler adds it to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycleview_item_order, parent, false);
        return new OrderItemViewHolder(view);
    }

    /**
     * Holds one order row. Its views are looked up once in the constructor and filled again on
     * every bind, because the recycler reuses holders for other positions.
     */
    class OrderItemViewHolder extends BaseViewHolder {
        TextView tvOrderNo;
        LinearLayout llItemInfo;
        LinearLayout llActivity;
        LinearLayout llDiscount;
        LinearLayout llPrice;
        LinearLayout llTaxInfo;
        LinearLayout llTotal;
        RelativeLayout llAction;

        TextView tvActivity;
        TextView tvActivityName;
        TextView tvDiscount;
        TextView tvTransPrice;
        TextView tvTaxInfo;
        TextView tvTotalNum;
        TextView tvTotalPrice;
        TextView btnCancle;
        TextView btnConfirm;
        TextView btnPay;

        public OrderItemViewHolder(View viewItem) {
            super(viewItem);
            tvOrderNo = viewItem.findViewById(R.id.tvOrderNo);
            llItemInfo = viewItem.findViewById(R.id.llItemInfo);
            llActivity = viewItem.findViewById(R.id.llActivity);
            llDiscount = viewItem.findViewById(R.id.llDiscount);
            llPrice = viewItem.findViewById(R.id.llPrice);
            // The price block is hidden for every row when the holder is created and is never
            // shown again in this class.
            llPrice.setVisibility(View.GONE);
            llTaxInfo = viewItem.findViewById(R.id.llTaxInfo);
            llTotal = viewItem.findViewById(R.id.llTotal);
            llAction = viewItem.findViewById(R.id.llAction);
            tvActivity = viewItem.findViewById(R.id.tvActivity);
            tvActivityName = viewItem.findViewById(R.id.tvActivityName);
            tvDiscount = viewItem.findViewById(R.id.tvDiscount);
            tvTransPrice = viewItem.findViewById(R.id.tvTransPrice);
            tvTaxInfo = viewItem.findViewById(R.id.tvTaxInfo);
            tvTotalNum = viewItem.findViewById(R.id.tvTotalNum);
            tvTotalPrice = viewItem.findViewById(R.id.tvTotalPrice);
            btnCancle = viewItem.findViewById(R.id.btnCancle);
            btnConfirm = viewItem.findViewById(R.id.btnConfirm);
            btnPay = viewItem.findViewById(R.id.btnPay);
        }

        @Override
        public void onBindViewHolder(int position) {
            final OrderBean bean = mDataList.get(position);
            if (bean != null) {
                String orderNo = "订单号：" + bean.getCode();
                tvOrderNo.setText(orderNo);

                double price = 0.0;
                int num = 0;
                // Each product adds one inflated line to llItemInfo and adds to the totals.
                // Example: lines with totals 10.0 and 5.5 and quantities 1 and 2 give 共3件商品 and
                // 合计：￥15.5. The old lines are removed first only when the order has at least one
                // product.
                if (bean.getBillResponses() != null && bean.getBillResponses().size() > 0) {
                    llItemInfo.removeAllViews();
                    for (OrderProductBean entity : bean.getBillResponses()) {
                        price += entity.getTotalPrice();
                        num += entity.getNum();
                        View view = LayoutInflater.from(OrderListActivity.this)
                                .inflate(R.layout.layout_item_order, llItemInfo, false);
                        ImageView ivProduct = view.findViewById(R.id.ivProduct);
                        TextView tvName = view.findViewById(R.id.tvName);
                        TextView tvSpecInfo = view.findViewById(R.id.tvSpecInfo);
                        TextView tvPrice = view.findViewById(R.id.tvPrice);
                        TextView tvNum = view.findViewById(R.id.tvNum);

                        tvName.setText(entity.getName());
                        // The product image is loaded at a size of 95 by 63 dp, converted to
                        // pixels for this device.
                        GlideImgManager.loadImage(OrderListActivity.this,
                                entity.getPicture(), ivProduct,
                                ViewUtils.dp2px(OrderListActivity.this, 95),
                                ViewUtils.dp2px(OrderListActivity.this, 63));
                        // The spec text falls back to an empty string through StringUtils.getText.
                        tvSpecInfo.setText(StringUtils.getText(entity.getSpecinfo(), ""));
                        tvPrice.setText("￥" + entity.getTotalPrice());
                        tvNum.setText("X" + entity.getNum());

                        llItemInfo.addView(view);
                    }
                }

                String totalNum = "共" + num + "件商品";
                // The total is only the sum of the line totals. The discount is shown on its own
                // line and is not subtracted here. Because price is a double, an order with no
                // products shows 0.0.
                String totalPrice = "合计：￥" + price;
                tvTotalNum.setText(totalNum);
                tvDiscount.setText("-￥" + bean.getTotalDiscount());
                tvTotalPrice.setText(totalPrice);

                // All three buttons are hidden first, because a reused holder may still show the
                // buttons of the order bound to it before. The branches below then show only the
                // ones that apply; any other status value shows none.
                btnConfirm.setVisibility(View.GONE);
                btnCancle.setVisibility(View.GONE);
                btnPay.setVisibility(View.GONE);
                if (bean.getStatus().equals("1")) {//待支付
                    btnPay.setVisibility(View.VISIBLE);
                    btnCancle.setVisibility(View.VISIBLE);
                } else if (bean.getStatus().equals("2")) {//待发货
                    btnCancle.setVisibility(View.VISIBLE);
                } else if (bean.getStatus().equals("3")) {//待收货
                    btnConfirm.setVisibility(View.VISIBLE);
                }

                // Listeners are set again on every bind so that each one uses the order now at
                // this position, not one from an earlier bind.
                btnCancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancleOrder(bean.getCode());
                    }
                });

                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmReceive(bean.getCode());
                    }
                });

                btnPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pay screen receives the order code under "key_id".
                        Bundle bundle = new Bundle();
                        bundle.putString("key_id", bean.getCode());
                        ISkipActivityUtil.startIntent(OrderListActivity.this, PayTypeActivity.class, bundle);
                    }
                });
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            // Opens the detail screen with request code 100. onActivityResult checks for that code
            // and refreshes the list when the screen returns RESULT_OK.
            OrderBean bean = mDataList.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("key_id", bean.getCode());
            ISkipActivityUtil.startIntentForResult(OrderListActivity.this, OrderListActivity.this, UserOrderDetailActivity.class, bundle, 100);
        }
    }

    /**
     * Sends the order code as "id". A successful reply triggers a full refresh instead of editing
     * the row in place, so the list shows the order's status as the server now reports it.
     */
    private void cancleOrder(String orderCode) {
        OkGo.<BaseBean<String>>get(Api.URL_MINE_CANCLEORDER)
                .params("id", orderCode).tag(this)
                .execute(new JsonCallback<BaseBean<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        recycler.setRefreshing();
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Same flow as cancleOrder, against the confirm-receipt endpoint: the code goes as "id" and
     * success refreshes the list.
     */
    private void confirmReceive(String orderCode) {
        OkGo.<BaseBean<String>>get(Api.URL_MINE_CONFRIMORDER)
                .params("id", orderCode).tag(this)
                .execute(new JsonCallback<BaseBean<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        recycler.setRefreshing();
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
        // Only a RESULT_OK from the detail screen opened with request code 100 reloads the list.
        // Other results leave it as it is.
        if (resultCode == RESULT_OK && requestCode == 100) {
            recycler.setRefreshing();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request still pending under this activity's tag (list, cancel and confirm
        // calls) once the activity is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
