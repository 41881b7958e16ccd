/*
 * Shows the user's point balance and a list of coupons that can be bought with points, with a
 * sign-in button and a link to the point history in a header view above the list. One GET request
 * in onRefresh fills both the header and the list from a single UserScoreBean. That bean is kept
 * in scoreBean and read later by the buy and sign-in handlers. A buy goes through a confirm
 * dialog: the row's click stores the coupon id in selectedCouponId, and the dialog's item callback
 * passes it to exchange. A successful exchange or sign-in starts a new refresh, so the balance and
 * list are redrawn.
 */
package com.dorvotro.application.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.UserScoreBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.UserUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.widgets.alertview.AlertView;
import com.dorvotro.application.widgets.alertview.OnDismissListener;
import com.dorvotro.application.widgets.alertview.OnItemClickListener;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;

public class UserScoreActivity extends BaseListActivity<UserScoreBean.CounponConvertBean> implements View.OnClickListener, OnItemClickListener, OnDismissListener {

    private TextView tvScore;
    private TextView tvSign;
    private TextView tvScoreDetail;
    /**
     * Last loaded response; null until the first successful refresh, and read by the buy-button
     * check and the sign-in click.
     */
    private UserScoreBean scoreBean;
    /**
     * Copies the sign-in flag of the last response and is set to true after a successful sign-in;
     * the sign-in click itself checks scoreBean instead.
     */
    private boolean hasSign = false;
    /**
     * Created on the first buy that passes the checks and reused afterwards; dismissed and cleared
     * in onDestroy.
     */
    private AlertView alertView;
    /**
     * Coupon chosen by the last buy click, held until the dialog's confirm button calls exchange
     * with it.
     */
    private int selectedCouponId;

    @Override
    protected void setUpTitle() {
        setUpTitle(R.string.title_score);
    }

    @Override
    protected void setUpView() {
        // Shrinks the shared header to a 1 dp coloured line and leaves 50 dp free below the list.
        // Load-more is off because onRefresh sends no page and fetches the whole coupon set each
        // time.
        super.setUpView();
        LinearLayout llHeader = findViewById(R.id.llHeader);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llHeader.getLayoutParams();
        layoutParams.height = ViewUtils.dp2px(this, 1);
        llHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.color_dddddd));
        llHeader.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams recyclerParams = (RelativeLayout.LayoutParams) recycler.getLayoutParams();
        recyclerParams.setMargins(0, 0, 0, ViewUtils.dp2px(this, 50));
        recycler.setLayoutParams(recyclerParams);
        recycler.enableLoadMore(false);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        // Inflating with a null parent means the root layout params from the XML are not applied.
        // This header becomes adapter position 0, which is why coupon rows read mDataList at
        // position minus one.
        View view = LayoutInflater.from(this).inflate(R.layout.recycleview_header_score, null);
        tvScore = view.findViewById(R.id.tvScore);
        tvSign = view.findViewById(R.id.tvSign);
        tvScoreDetail = view.findViewById(R.id.tvScoreDetail);
        tvSign.setOnClickListener(this);
        tvScoreDetail.setOnClickListener(this);
        recycler.getAdapter().setHeaderView(view);
        // Only the first run creates the list and triggers the initial load; an existing list is
        // kept without a new request.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        OkGo.<BaseBean<UserScoreBean>>get(Api.URL_MINE_LEVEL)
                .tag(this)
                .execute(new JsonCallback<BaseBean<UserScoreBean>>(this) {

                    @Override
                    public void onSuccess(Response<BaseBean<UserScoreBean>> response) {
                        scoreBean = response.body().resultData;
                        if (scoreBean != null) {
                            // Appending an empty string turns the numeric score into text.
                            tvScore.setText(scoreBean.getScore() + "");
                            hasSign = scoreBean.isSign();
                            // Stores the VIP flag app-wide; the buy check compares it with each
                            // coupon's own VIP flag.
                            UserUtils.setVip(scoreBean.isVip());
                            // Signed shows the signed label with no icon; unsigned shows the sign
                            // label with the mine_sign icon. The icon's bounds must be set because
                            // setCompoundDrawables draws a drawable only within its bounds.
                            if (hasSign) {
                                tvSign.setText("已签到");
                                tvSign.setCompoundDrawables(null, null, null, null);
                            } else {
                                tvSign.setText("签到");
                                Drawable image = getResources().getDrawable(R.drawable.mine_sign);
                                image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                                tvSign.setCompoundDrawables(image, null, null, null);
                            }
                            // Old rows are dropped only on a pull-to-refresh that brings at least
                            // one coupon; a null or empty coupon list leaves the rows as they
                            // were.
                            if (scoreBean.getCounpons() != null && scoreBean.getCounpons().size() > 0) {
                                if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                                    mDataList.clear();
                                }
                                mDataList.addAll(scoreBean.getCounpons());
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Reached whether or not resultData was null, so the refresh indicator
                        // stops on every successful response.
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<UserScoreBean>> response) {
                        super.onError(response);
                        recycler.onRefreshCompleted();
                    }
                });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_score, parent, false);
        return new UserScoreViewHolder(view);
    }

    @Override
    public void onDismiss(Object o) {

    }

    @Override
    public void onItemClick(Object o, int position) {
        // Position 0 is the index of the only entry in the button array given to the dialog, so
        // only that button starts the exchange.
        if (position == 0) {
            exchange(selectedCouponId);
        }
    }

    class UserScoreViewHolder extends BaseViewHolder {

        LinearLayout llCounpon;
        TextView tvName;
        TextView tvVip;
        TextView tvValidDay;
        TextView tvValidDate;
        TextView tvScore;
        TextView tvBuy;

        public UserScoreViewHolder(View viewItem) {
            super(viewItem);
            llCounpon = viewItem.findViewById(R.id.llCounpon);
            tvName = viewItem.findViewById(R.id.tvName);
            tvVip = viewItem.findViewById(R.id.tvVip);
            tvValidDay = viewItem.findViewById(R.id.tvValidDay);
            tvValidDate = viewItem.findViewById(R.id.tvValidDate);
            tvScore = viewItem.findViewById(R.id.tvScore);
            tvBuy = viewItem.findViewById(R.id.tvBuy);
        }

        @Override
        public void onBindViewHolder(int position) {
            // Adapter position 0 is the header view, so coupon rows start at 1 and map to index
            // position - 1; for example, position 3 shows the third coupon, at index 2.
            if (position > 0) {
                final UserScoreBean.CounponConvertBean bean = mDataList.get(position - 1);
                if (bean != null) {
                    tvName.setText(StringUtils.getText(bean.getName()));
                    tvValidDay.setText(StringUtils.getText(bean.getValidityPeriod()));
                    tvValidDate.setText(StringUtils.getText(bean.getTime()));
                    tvScore.setText(bean.getPrice() + "");
                    if (bean.isVip()) {
                        tvVip.setText("VIP专属");
                        llCounpon.setBackgroundResource(R.drawable.ic_score_vipbg);
                    } else {
                        tvVip.setText("");
                        llCounpon.setBackgroundResource(R.drawable.ic_score_normalbg);
                    }

                    tvBuy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Checks run in order: first whether there are too few points, then
                            // whether a VIP-only coupon is being bought by a non-VIP user, using
                            // the flag last set by onRefresh. Only when both pass is the dialog
                            // shown. Example: a balance of 80 and a price of 100 stop at the first
                            // check.
                            if (scoreBean.getScore() < bean.getPrice()) {
                                ToastUtils.getInstance().showToast("积分不足");
                            } else if (bean.isVip() && !UserUtils.isVip()) {
                                ToastUtils.getInstance().showToast("非会员不能兑换");
                            } else {
                                if (alertView == null) {
                                    // Built with this activity as both the item-click and the
                                    // dismiss listener.
                                    alertView = new AlertView("确认兑换？", null, "取消", new String[]{"确定"}, null, UserScoreActivity.this, AlertView.Style.Alert, UserScoreActivity.this);
                                    alertView.setCancelable(false);
                                }
                                alertView.show();
                                // Set while the dialog is open and before confirm can be pressed,
                                // so onItemClick reads this row's coupon id.
                                selectedCouponId = bean.getId();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSign:
                // Signs in only when data is loaded and the last response reports not yet signed.
                if (scoreBean != null && !scoreBean.isSign()) {
                    sign();
                }
                break;
            case R.id.tvScoreDetail:
                ISkipActivityUtil.startIntent(this, UserScoreDetailActivity.class);
                break;
        }
    }

    /**
     * Sends the coupon id as counponId; on success, a refresh reloads the balance and list. Errors
     * first go to the base callback, and only a CustomExcepiton also shows its message as a toast.
     */
    private void exchange(int counponId) {
        OkGo.<BaseBean<String>>get(Api.URL_CONTENT_EXCHANGE)
                .tag(this)
                .params("counponId", counponId)
                .execute(new JsonCallback<BaseBean<String>>(this) {

                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        recycler.setRefreshing();
                        ToastUtils.getInstance().showToast("兑换成功");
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
     * On success, the label changes at once to the signed text. The following refresh then redraws
     * it from the server flag and removes the icon.
     */
    private void sign() {
        OkGo.<BaseBean<String>>get(Api.URL_MINE_SIGN)
                .tag(this)
                .execute(new JsonCallback<BaseBean<String>>(this) {

                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        hasSign = true;
                        ToastUtils.getInstance().showToast("签到成功");
                        tvSign.setText(R.string.mine_hassign);
                        recycler.setRefreshing();
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        ToastUtils.getInstance().showToast("签到失败");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialog before dropping it, then cancels the pending requests started
        // with tag(this).
        if (alertView != null) {
            alertView.dismiss();
            alertView = null;
        }
        OkGo.getInstance().cancelTag(this);
    }
}
