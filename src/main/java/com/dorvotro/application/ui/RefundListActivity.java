/*
 * Lists refund orders filtered by a status tab and lets the user add a refund or cancel a waiting
 * one. The filter starts from the "key_id" extra, defaulting to 3, and the four header tabs change
 * it. After each change changeStatus recolours the tabs and a refresh is requested, and onRefresh
 * sends status and page as a GET and rebuilds mDataList. The title's right text opens
 * RefundProductListActivity with request code 100, and a RESULT_OK reply with that code refreshes
 * the list. Each row totals its bill entries and, for status "0", shows a cancel button that calls
 * cancleRefund, whose success also refreshes.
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
import com.dorvotro.application.model.RefundOrderBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * 退货订单列表
 */
public class RefundListActivity extends BaseListActivity<RefundOrderBean> implements View.OnClickListener {
    /**
     * Header tabs; for a status of 0 to 3, changeStatus draws exactly one of them in color_ff6600.
     */
    TextView tvRefund;
    TextView tvAll;
    TextView tvWaiting;
    TextView tvRefuse;

    /**
     * Current filter sent to the server; it starts at 3 and is replaced by the intent extra in
     * setUpData, then by tab clicks.
     */
    int status = 3;

    /**
     * Zero-based page number sent with each request.
     */
    int page = 0;

    @Override
    protected void setUpTitle() {
        setUpTitle(R.string.title_refundorder);
        setRightText(R.string.text_add);
        setRightTextColor(R.color.color_ff6600);
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 is the one onActivityResult matches to refresh the list after
                // an add.
                ISkipActivityUtil.startIntentForResult(RefundListActivity.this, RefundListActivity.this, RefundProductListActivity.class, 100);
            }
        });
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        LinearLayout llHeader = findViewById(R.id.llHeader);
        // Inflated with llHeader as parent but not attached, so it gets llHeader's layout params
        // before the explicit addView below.
        View view = LayoutInflater.from(this).inflate(R.layout.recycleview_header_refundorder, llHeader, false);
        tvAll = view.findViewById(R.id.tvAll);
        tvWaiting = view.findViewById(R.id.tvWaiting);
        tvRefund = view.findViewById(R.id.tvRefund);
        tvRefuse = view.findViewById(R.id.tvRefuse);
        tvAll.setOnClickListener(this);
        tvWaiting.setOnClickListener(this);
        tvRefund.setOnClickListener(this);
        tvRefuse.setOnClickListener(this);
        llHeader.addView(view);
        recycler.enableLoadMore(false);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        // changeStatus must run after this read so that the highlighted tab matches the status
        // from the intent.
        status = getIntent().getIntExtra("key_id", 3);
        changeStatus();
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    // 退货状态[0等待  1退单  2拒绝  3全部]
    private void changeStatus() {
        // Each branch colours one tab color_ff6600 and the other three color_333333. A status
        // outside 0 to 3 matches no branch and leaves the colours as they were.
        if (status == 3) {
            tvAll.setTextColor(getResources().getColor(R.color.color_ff6600));
            tvWaiting.setTextColor(getResources().getColor(R.color.color_333333));
            tvRefund.setTextColor(getResources().getColor(R.color.color_333333));
            tvRefuse.setTextColor(getResources().getColor(R.color.color_333333));
        } else if (status == 0) {
            tvWaiting.setTextColor(getResources().getColor(R.color.color_ff6600));
            tvAll.setTextColor(getResources().getColor(R.color.color_333333));
            tvRefund.setTextColor(getResources().getColor(R.color.color_333333));
            tvRefuse.setTextColor(getResources().getColor(R.color.color_333333));
        } else if (status == 1) {
            tvRefund.setTextColor(getResources().getColor(R.color.color_ff6600));
            tvAll.setTextColor(getResources().getColor(R.color.color_333333));
            tvWaiting.setTextColor(getResources().getColor(R.color.color_333333));
            tvRefuse.setTextColor(getResources().getColor(R.color.color_333333));
        } else if (status == 2) {
            tvRefuse.setTextColor(getResources().getColor(R.color.color_ff6600));
            tvAll.setTextColor(getResources().getColor(R.color.color_333333));
            tvWaiting.setTextColor(getResources().getColor(R.color.color_333333));
            tvRefund.setTextColor(getResources().getColor(R.color.color_333333));
        }
    }

    @Override
    public void onRefresh(final int action) {
        // Pull-to-refresh starts again at page 0 and any other action moves to the next page;
        // after two non-pull loads page is 2, and a pull sets it back to 0.
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 0;
        } else {
            page++;
        }
        OkGo.<BaseBean<List<RefundOrderBean>>>get(Api.URL_MINE_BACKBILL).tag(this)
                .params("status", status)
                .params("page", page)
                .execute(new JsonCallback<BaseBean<List<RefundOrderBean>>>(this) {

                    @Override
                    public void onSuccess(Response<BaseBean<List<RefundOrderBean>>> response) {
                        List<RefundOrderBean> mList = response.body().data;
                        // The clear happens before the result is checked, so a refresh that
                        // returns nothing still drops the old rows, and the adapter is told
                        // either way so that they leave the screen.
                        if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                            mDataList.clear();
                        }
                        if (mList != null && mList.size() > 0) {
                            mDataList.addAll(mList);
                        }
                        adapter.notifyDataSetChanged();
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<RefundOrderBean>>> response) {
                        super.onError(response);
                        // The spinner stops on error as well, and mDataList is left as it was.
                        recycler.onRefreshCompleted();
                    }
                });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and holder, so viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_refundorder, parent, false);
        return new RefundOrderViewHolder(view);
    }

    /**
     * 取消订单
     */
    private void cancleRefund(String code) {
        // Sends the order code as the code parameter. The response body is not read, and success
        // alone requests a refresh so the order is reloaded under the current filter.
        OkGo.<BaseBean<String>>get(Api.URL_MINE_CLEARBUYPRODUCT).tag(this)
                .params("code", code)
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
    public void onClick(View view) {
        // Each tab sets its status, recolours the tabs and requests a refresh. Because onSuccess
        // clears before checking the result, a filter with no orders empties the list.
        switch (view.getId()) {
            case R.id.tvRefund:
                status = 1;
                changeStatus();
                recycler.setRefreshing();
                break;
            case R.id.tvAll:
                status = 3;
                changeStatus();
                recycler.setRefreshing();
                break;
            case R.id.tvWaiting:
                status = 0;
                changeStatus();
                recycler.setRefreshing();
                break;
            case R.id.tvRefuse:
                status = 2;
                changeStatus();
                recycler.setRefreshing();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: any result code other than RESULT_OK, or another request code,
        // leaves the list alone.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                recycler.setRefreshing();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Row for one refund order, with the order number and reason, one inflated line per bill
     * entry, totals and an optional cancel action.
     */
    class RefundOrderViewHolder extends BaseViewHolder {

        LinearLayout llItemInfo;
        LinearLayout llReason;
        LinearLayout llTotal;
        RelativeLayout llAction;
        TextView tvOrderNo;
        TextView tvTotalNum;
        TextView tvTotalPrice;
        TextView tvRefundReason;
        TextView btnCancle;

        public RefundOrderViewHolder(View viewItem) {
            super(viewItem);
            llItemInfo = viewItem.findViewById(R.id.llItemInfo);
            llReason = viewItem.findViewById(R.id.llReason);
            llTotal = viewItem.findViewById(R.id.llTotal);
            llAction = viewItem.findViewById(R.id.llAction);
            tvOrderNo = viewItem.findViewById(R.id.tvOrderNo);
            tvTotalNum = viewItem.findViewById(R.id.tvTotalNum);
            tvTotalPrice = viewItem.findViewById(R.id.tvTotalPrice);
            tvRefundReason = viewItem.findViewById(R.id.tvRefundReason);
            btnCancle = viewItem.findViewById(R.id.btnCancle);
        }

        @Override
        public void onItemClick(View view, int position) {
            final RefundOrderBean bean = mDataList.get(position);
        }

        @Override
        public void onBindViewHolder(int position) {
            // No header view is set on this list, so position maps straight to the list index.
            final RefundOrderBean bean = mDataList.get(position);
            if (bean != null) {
                String orderNo = "订单号：" + bean.getCode();
                tvOrderNo.setText(orderNo);
                tvRefundReason.setText(bean.getReason());

                // Totals accumulate over all bill entries. Entries with totalPrice 10.0 and 5.5
                // and nums 1 and 2 give "共3件商品" and "合计：￥15.5", while 10.0 and 5.0 print as 15.0
                // because price is a double.
                double price = 0;
                int num = 0;
                if (bean.getBillResponses() != null && bean.getBillResponses().size() > 0) {
                    // Entry views left from an earlier bind of this reused holder are removed
                    // before the new ones are added, so lines do not pile up.
                    llItemInfo.removeAllViews();
                    for (RefundOrderBean.BillResponsesBean entity : bean.getBillResponses()) {
                        price += entity.getTotalPrice();
                        num += entity.getNum();
                        // Inflated with llItemInfo as parent for its layout params and attached by
                        // the addView at the end of the loop.
                        View view = LayoutInflater.from(RefundListActivity.this).inflate(R.layout.layout_item_order, llItemInfo, false);
                        ImageView ivProduct = view.findViewById(R.id.ivProduct);
                        TextView tvName = view.findViewById(R.id.tvName);
                        TextView tvSpecInfo = view.findViewById(R.id.tvSpecInfo);
                        TextView tvPrice = view.findViewById(R.id.tvPrice);
                        TextView tvNum = view.findViewById(R.id.tvNum);

                        tvName.setText(entity.getName());
                        // The image is requested at 95 by 63 dp, converted to pixels.
                        GlideImgManager.loadImage(RefundListActivity.this, entity.getPicture(), ivProduct, ViewUtils.dp2px(RefundListActivity.this, 95), ViewUtils.dp2px(RefundListActivity.this, 63));
                        tvSpecInfo.setText(StringUtils.getText(entity.getSpecinfo(), ""));
                        tvPrice.setText("￥" + entity.getPrice());
                        tvNum.setText("X" + entity.getNum());

                        llItemInfo.addView(view);
                    }
                }
                String totalNum = "共" + num + "件商品";
                String totalPrice = "合计：￥" + price;
                tvTotalNum.setText(totalNum);
                tvTotalPrice.setText(totalPrice);

                // 显示订单状态 [0等待  1退单  2拒绝  3全部]
                if (bean.getStatus().equals("0")) {
                    // 展示取消按钮
                    llAction.setVisibility(View.VISIBLE);
                    // A fresh listener is set on each bind, so the button cancels the order bound
                    // now and not one from an earlier use of this holder.
                    btnCancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancleRefund(bean.getCode());
                        }
                    });
                } else {
                    // Other statuses hide the action area, so a reused holder does not keep the
                    // cancel button from a waiting order.
                    llAction.setVisibility(View.GONE);
                }
            }
        }
    }
}
