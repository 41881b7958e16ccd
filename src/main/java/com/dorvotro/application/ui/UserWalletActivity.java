/*
 * Shows the user's wallet summary in a list header, a paged bill history below it, and a popup for
 * asking for a withdrawal. Each refresh or load-more first fetches the wallet summary, and the
 * bill page is requested only when that summary comes back with data, so the header and the bills
 * always load in that order. Each bill page comes as days, each holding bills. These are flattened
 * into one list of date rows (type 1) and bill rows (type 2), which getViewHolder and the two
 * holders read back, one position past the header. The popup stores the chosen method in the
 * activity's payType field and posts the withdrawal. Every request is tagged with the activity and
 * cancelled in onDestroy.
 */
package com.dorvotro.application.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.WalletBean;
import com.dorvotro.application.model.WalletBillBean;
import com.dorvotro.application.model.WalletBillDetailBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.widgets.basepopup.BasePopupWindow;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.DividerItemDecoration;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

public class UserWalletActivity extends BaseListActivity<WalletBillBean> implements View.OnClickListener {

    /**
     * One-based page number for the bill list. It is reset to 1 when action is 1 and incremented
     * for any other action, before the request is sent, and put back when that request fails.
     */
    private int page;
    /**
     * Withdrawal method picked in the popup. It is 0 until the user taps a method, then 1 or 2.
     * getPopupView sets it back to 0 each time it builds the popup view, and the Take button
     * refuses to send while it is 0.
     */
    private int payType;
    private View headView;
    private TextView tvTotalAmout;
    private TextView tvAccount;
    private TextView tvBalance;
    private TextView tvTakingAmout;
    private TextView tvRule;
    private TextView tvTake;

    /**
     * Built on the first Take tap and reused after that. It is set to null when the close icon is
     * tapped, after a withdrawal succeeds while it is showing, and in onDestroy, so the next tap
     * builds a new popup with empty input.
     */
    private TakeMoneyPopup takeMoneyPopup;

    @Override
    protected void setUpTitle() {
        setUpTitle(R.string.title_wallet);
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        // Bills come in pages, so load-more stays on and reaches onRefresh with an action other
        // than pull-to-refresh.
        recycler.enableLoadMore(true);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        payType = 0;
        // The header is inflated without a parent and hidden until a wallet summary arrives, so an
        // empty or failed summary shows no header at all.
        headView = LayoutInflater.from(this).inflate(R.layout.recycleview_header_wallet, null);
        headView.setVisibility(View.GONE);
        tvTotalAmout = headView.findViewById(R.id.tvTotalAmout);
        tvAccount = headView.findViewById(R.id.tvAccount);
        tvBalance = headView.findViewById(R.id.tvBalance);
        tvTakingAmout = headView.findViewById(R.id.tvTakingAmout);
        tvRule = headView.findViewById(R.id.tvRule);
        tvTake = headView.findViewById(R.id.tvTake);

        tvAccount.setOnClickListener(this);
        tvTake.setOnClickListener(this);
        tvRule.setOnClickListener(this);

        // Attaching the header puts it at adapter position 0, which is why every list lookup in
        // this class subtracts one.
        recycler.getAdapter().setHeaderView(headView);
        page = 1;
        // A new list and a refresh are started only when the base setup left no data list.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(null);
    }

    // Position 0 is the header view, so list items are offset by one
    @Override
    protected int getItemType(int position) {
        // For example, with rows [date, bill, bill], adapter position 2 reads index 1, a bill row
        // of type 2.
        return mDataList.get(position - 1).getItemType();
    }

    @Override
    public void onRefresh(final int action) {

        // The summary request comes first for both refresh and load-more. Only its success with a
        // non-null body goes on to the bill request.
        OkGo.<BaseBean<WalletBean>>get(Api.URL_WALLET).tag(this)
                .execute(new JsonCallback<BaseBean<WalletBean>>(UserWalletActivity.this) {
                    @Override
                    public void onSuccess(Response<BaseBean<WalletBean>> response) {
                        WalletBean bean = response.body().resultData;
                        if (bean != null) {
                            headView.setVisibility(View.VISIBLE);
                            tvTotalAmout.setText("" + bean.getTotalIncome());
                            tvBalance.setText("可提现金额" + bean.getAvailableBalance());
                            tvTakingAmout.setText("提现中" + bean.getWithdrawing());
                            // The action is passed through so getWalletBill can tell a refresh,
                            // which goes back to page 1, from a load-more, which moves to the next
                            // page.
                            getWalletBill(action);
                        } else {
                            // Without a summary no bill page is requested, so the page number and
                            // the list stay as they were and only the spinner is stopped.
                            headView.setVisibility(View.GONE);
                            recycler.onRefreshCompleted();
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<WalletBean>> response) {
                        super.onError(response);
                        // The bill request was never sent, so page is left unchanged here.
                        recycler.onRefreshCompleted();
                    }
                });
    }

    /**
     * Loads one bill page for the given action and adds its rows to mDataList. It ends the
     * recycler's refresh in every outcome.
     */
    private void getWalletBill(final int action) {
        // A refresh restarts at page 1. A load-more advances first, so a list that holds page 3
        // asks for page 4.
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 1;
        } else {
            page++;
        }
        OkGo.<BaseBean<List<WalletBillDetailBean>>>get(Api.URL_WALLET_BILL).tag(this)
                .params("page", page)
                .execute(new JsonCallback<BaseBean<List<WalletBillDetailBean>>>(UserWalletActivity.this) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<WalletBillDetailBean>>> response) {
                        List<WalletBillDetailBean> mList = response.body().resultData;
                        // A null or empty page leaves the rows untouched but still ends the
                        // refresh. On a load-more the page number stays advanced.
                        if (mList != null && mList.size() > 0) {
                            // Old rows are cleared only when a refresh brings new data, so a
                            // refresh that fails or comes back empty keeps the list on screen.
                            if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                                mDataList.clear();
                            }
                            // Flatten each day into a date row followed by its bill rows
                            List<WalletBillBean> list = new ArrayList<>();
                            for (WalletBillDetailBean bean : mList) {
                                // Every day adds a date row, even a day with no bills. For
                                // example, days holding 2 and 0 bills give [date, bill, bill,
                                // date].
                                WalletBillBean dateBean = new WalletBillBean();
                                dateBean.setTime(bean.getDate());
                                dateBean.setItemType(1);
                                list.add(dateBean);

                                if (bean.getBill() != null && bean.getBill().size() > 0) {
                                    for (WalletBillBean bill : bean.getBill()) {
                                        // The item type is set on the bill objects from the
                                        // response themselves. getItemType later reads it as the
                                        // view type.
                                        bill.setItemType(2);
                                        list.add(bill);
                                    }
                                }
                            }
                            // Rows are appended, so a load-more extends the list. A refresh lands
                            // on a list that was just cleared.
                            mDataList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<WalletBillDetailBean>>> response) {
                        super.onError(response);
                        // A failed load-more is asked for again by the next one.
                        if (action != PullRecycler.ACTION_PULL_TO_REFRESH) {
                            page--;
                        }
                        recycler.onRefreshCompleted();
                    }
                });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        View view;
        // View type 1 gets the date layout, and any other value, type 2 included, gets the bill
        // layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_wallet_first, parent, false);
            holder = new UserWalletFirstViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_wallet_second, parent, false);
            holder = new UserWalletSecondViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvTake:
                if (takeMoneyPopup == null) {
                    takeMoneyPopup = new TakeMoneyPopup(this);
                }
                takeMoneyPopup.showPopupWindow();
                break;
            case R.id.tvRule:
                ISkipActivityUtil.startIntent(this, WalletRuleActivity.class);
                break;
            case R.id.tvAccount:
                // SettingActivity holds the account rows (bind WeChat, bind Alipay); it is started
                // with an empty bundle.
                Bundle bundle = new Bundle();
                ISkipActivityUtil.startIntent(this, SettingActivity.class, bundle);
                break;
        }
    }

    /**
     * Holder for date rows. It shows only the day stored in the row's time.
     */
    class UserWalletFirstViewHolder extends BaseViewHolder {
        TextView tvDate;

        public UserWalletFirstViewHolder(View viewItem) {
            super(viewItem);
            tvDate = viewItem.findViewById(R.id.tvDate);
        }

        @Override
        public void onBindViewHolder(int position) {
            // Subtracting one skips the header at adapter position 0.
            WalletBillBean bean = mDataList.get(position - 1);
            if (bean != null) {
                tvDate.setText(StringUtils.getText(bean.getTime()));
            }
        }

        @Override
        public void onItemClick(View view, int position) {
        }
    }

    class UserWalletSecondViewHolder extends BaseViewHolder {
        TextView tvName;
        TextView tvCreateTime;
        TextView tvAmout;

        public UserWalletSecondViewHolder(View viewItem) {
            super(viewItem);
            tvName = viewItem.findViewById(R.id.tvName);
            tvCreateTime = viewItem.findViewById(R.id.tvCreateTime);
            tvAmout = viewItem.findViewById(R.id.tvAmout);
        }

        @Override
        public void onBindViewHolder(int position) {
            WalletBillBean bean = mDataList.get(position - 1);
            if (bean != null) {
                tvName.setText(StringUtils.getText(bean.getReason()));
                tvCreateTime.setText(StringUtils.getText(bean.getTime()));
                // Only type 1 is shown as income with a "+" prefix. Every other type gets "-", so
                // type 1 with money 5 shows "+5" and type 2 shows "-5".
                if (bean.getType() == 1) {
                    tvAmout.setText("+" + bean.getMoney());
                } else {
                    tvAmout.setText("-" + bean.getMoney());
                }
            }
        }

        @Override
        public void onItemClick(View view, int position) {
        }
    }

    /**
     * Sends the amount as the trimmed text the user entered, without parsing it. On success the
     * popup is closed and dropped. On error, a message is shown here only for CustomExcepiton;
     * every other error is left to JsonCallback, and the Take button is enabled again.
     */
    private void takeMoney(final String money, final int payType) {
        OkGo.<BaseBean<String>>post(Api.URL_WALLET_WITHDRAW).tag(this)
                .params("money", money)
                .params("type", payType)
                .execute(new JsonCallback<BaseBean<String>>(UserWalletActivity.this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        // Only a popup that is still showing is dismissed and dropped. The success
                        // toast is shown in every case.
                        if (takeMoneyPopup != null && takeMoneyPopup.isShowing()) {
                            takeMoneyPopup.dismiss();
                            takeMoneyPopup = null;
                        }
                        ToastUtils.getInstance().showToast("提现成功等待审核");
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        Throwable exception = response.getException();
                        if (exception instanceof CustomExcepiton) {
                            ToastUtils.getInstance().showToast(((CustomExcepiton) exception).getMsg());
                        }
                        // The button takes a tap again once the request has failed.
                        if (takeMoneyPopup != null) {
                            takeMoneyPopup.findViewById(R.id.btnTake).setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Withdrawal form. It reads the amount, lets the user pick one of two methods, and hands both
     * to takeMoney. The choice is stored in the activity's payType field rather than in the popup.
     */
    public class TakeMoneyPopup extends BasePopupWindow {

        public TakeMoneyPopup(Activity context) {
            super(context);
        }


        @Override
        public View getAnimaView() {
            return null;
        }

        @Override
        public View getPopupView() {
            // Building the view clears any earlier choice, so a new popup starts with no method
            // selected.
            payType = 0;
            View view = getPopupViewById(R.layout.popup_takemoney);
            ImageView ivClose = view.findViewById(R.id.ivClose);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    // Dropping the reference makes the next Take tap build a new popup instead of
                    // reopening this one.
                    takeMoneyPopup = null;
                }
            });

            final EditText etMoney = view.findViewById(R.id.etMoney);
            LinearLayout llWeChat = view.findViewById(R.id.llWeChat);
            LinearLayout llAlipay = view.findViewById(R.id.llAlipay);
            final ImageView ivWeChatChecked = view.findViewById(R.id.ivWeChatChecked);
            final ImageView ivAlipayChecked = view.findViewById(R.id.ivAlipayChecked);
            // payType: 1 = WeChat, 2 = Alipay
            llWeChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivAlipayChecked.setVisibility(View.GONE);
                    ivWeChatChecked.setVisibility(View.VISIBLE);
                    payType = 1;
                }
            });
            llAlipay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivAlipayChecked.setVisibility(View.VISIBLE);
                    ivWeChatChecked.setVisibility(View.GONE);
                    payType = 2;
                }
            });
            Button btnTake = view.findViewById(R.id.btnTake);
            btnTake.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String money = etMoney.getText().toString().trim();
                    // Checks come in this order: an empty amount is reported first, then a missing
                    // method. Only input that passes both is sent.
                    if (StringUtils.isNullOrEmpty(money)) {
                        ToastUtils.getInstance().showToast(R.string.withdraw_takemoney);
                    } else if (payType == 0) {
                        ToastUtils.getInstance().showToast("请选择提现方式");
                    } else {
                        // The button waits for the answer, so a second tap sends nothing.
                        v.setEnabled(false);
                        takeMoney(money, payType);
                    }
                }
            });
            return view;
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup still showing is dismissed before the activity ends. cancelTag stops every
        // request tagged with this activity, so no callback runs against its views afterwards.
        if (takeMoneyPopup != null && takeMoneyPopup.isShowing()) {
            takeMoneyPopup.dismiss();
            takeMoneyPopup = null;
        }
        OkGo.getInstance().cancelTag(this);
    }
}
