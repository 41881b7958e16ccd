/*
 * Lets the user pick items from an order to return, set how many of each to return, choose a
 * reason and submit the return. A refresh sends two requests tagged with the activity. One appends
 * server reasons after the prompt in reasons and unlocks the reason picker. The other fills
 * mDataList and sums the footer total. Rows tie their checkboxes and quantity fields to the beans,
 * and edited quantities are stored in nums by item id; confirmRefund reads the selection and nums,
 * posts them with the chosen reason, and on success opens RefundSuccessActivity with the server's
 * msg and closes.
 */
package com.dorvotro.application.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.RefundProductBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从订单中选择要退货的产品
 */

public class RefundProductListActivity extends BaseListActivity<RefundProductBean> implements View.OnClickListener {

    /**
     * Header view that opens the reason picker; it is made clickable only after the reason request
     * succeeds.
     */
    TextView tvReason;
    /**
     * Footer label showing the sum of getTotalMoney over every loaded item.
     */
    TextView tvTotalPrice;
    TextView tvConfirmRefund;
    CheckBox rbCheckAll;

    /**
     * Picker entries: entry 0 is the prompt added in setUpData, and server reasons are appended
     * after it.
     */
    List<String> reasons = new ArrayList<>();
    /**
     * Reason sent with the return. It stays empty until a real reason (index above 0) is picked,
     * and confirmRefund refuses to post while it is empty.
     */
    String reason = "";
    /**
     * Quantity the user chose to return, by item id. An item without an entry returns its whole
     * ordered quantity.
     */
    SparseIntArray nums = new SparseIntArray();

    /**
     * Page sent with the list request: reset to 0 on pull-to-refresh and raised by one for any
     * other refresh action.
     */
    int page = 0;

    @Override
    protected void setUpTitle() {
        setUpTitle(R.string.title_refundorder);
    }

    @Override
    protected void setUpView() {
        super.setUpView();

        LinearLayout llHeader = findViewById(R.id.llHeader);
        View view = LayoutInflater.from(this).inflate(R.layout.recycleview_header_refundproduct, llHeader, false);
        tvReason = view.findViewById(R.id.tvReason);
        tvReason.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so turning that off has to come after it; the
        // picker stays shut until the reason request in onRefresh succeeds.
        tvReason.setClickable(false);
        llHeader.addView(view);

        LinearLayout llFooter = findViewById(R.id.llBottom);
        View footerView = LayoutInflater.from(this).inflate(R.layout.recycleview_footer_refundproduct, llFooter, false);
        tvTotalPrice = footerView.findViewById(R.id.tvTotalPrice);
        tvConfirmRefund = footerView.findViewById(R.id.tvConfirmRefund);
        rbCheckAll = footerView.findViewById(R.id.rbCheckAll);
        // Select-all writes the flag into each bean rather than into row views, then notifies the
        // adapter so every row rebinds and its checkbox reads the flag; an empty or null list only
        // triggers the redraw.
        rbCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (mDataList != null && mDataList.size() > 0) {
                        for (RefundProductBean bean : mDataList) {
                            bean.setSelected(true);
                        }
                    }
                } else {
                    if (mDataList != null && mDataList.size() > 0) {
                        for (RefundProductBean bean : mDataList) {
                            bean.setSelected(false);
                        }
                    }
                }
                recycler.getAdapter().notifyDataSetChanged();
            }
        });
        tvConfirmRefund.setOnClickListener(this);
        llFooter.addView(footerView);

        // Load-more is switched off on the recycler, leaving pull-to-refresh as the way to reload
        // the list.
        recycler.enableLoadMore(false);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        // Added before any reasons arrive, so the server reasons appended later always come after
        // it.
        reasons.add("请选择您的退货原因");

        // Only a list that does not exist yet gets created and starts the first load through the
        // recycler's refresh; a list already present is kept as it is.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 0;
        } else
            page++;
        // Reasons and items are fetched as two separate requests, and either may finish first.
        // Both are tagged with this, so onDestroy cancels whatever is still pending.
        OkGo.<BaseBean<List<String>>>get(Api.URL_MINE_BACKREASON)
                .tag(this)
                .execute(new JsonCallback<BaseBean<List<String>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<String>>> response) {
                        List<String> list = response.body().data;
                        if (list != null && list.size() > 0)
                            reasons.addAll(list);

                        // Enabled even when the server sends no reasons; the picker then offers
                        // only the prompt, which leaves reason empty.
                        tvReason.setClickable(true);
                    }

                    @Override
                    public void onError(Response<BaseBean<List<String>>> response) {
                        super.onError(response);
                        // Ends the refresh indicator on failure, as the item request does on
                        // either outcome.
                        recycler.onRefreshCompleted();
                    }
                });

        // The page number goes with the list request, and the rows returned are appended to
        // mDataList.
        OkGo.<BaseBean<List<RefundProductBean>>>get(Api.URL_MINE_BACKBILLLIST)
                .tag(this)
                .params("page", page)
                .execute(new JsonCallback<BaseBean<List<RefundProductBean>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<RefundProductBean>>> response) {
                        List<RefundProductBean> mList = response.body().data;
                        // Old rows and their chosen quantities are dropped only on
                        // pull-to-refresh. Clearing nums stops a quantity picked for an old id
                        // from applying to a reloaded item with the same id. Other actions append
                        // to what is already loaded.
                        if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                            mDataList.clear();
                            nums.clear();
                        }
                        if (mList != null && mList.size() > 0) {
                            mDataList.addAll(mList);
                        }
                        // The total covers every loaded item, selected or not, and the adapter is
                        // told even when a refresh brought nothing, so cleared rows leave the
                        // screen. For example, items with totals 30 and 45 show "￥75".
                        int sum = 0;
                        for (RefundProductBean entity : mDataList) {
                            sum += entity.getTotalMoney();
                        }
                        tvTotalPrice.setText("￥" + sum);

                        adapter.notifyDataSetChanged();
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<RefundProductBean>>> response) {
                        super.onError(response);
                        recycler.onRefreshCompleted();
                    }
                });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Rows reuse the shopping-cart item layout, which holds the checkbox, image, price, plus
        // and minus buttons and quantity field looked up below.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_shopcart, parent, false);
        return new RefundOrderViewHolder(view);
    }

    /**
     * Binds one RefundProductBean to a recycled row. Every listener is rebuilt on each bind and
     * captures that bean and its ordered quantity.
     */
    class RefundOrderViewHolder extends BaseViewHolder {

        CheckBox chkItem;
        ImageView ivProduct;

        TextView tvName;
        TextView tvSpecInfo;
        TextView tvPrice;
        TextView tvPlus;
        TextView tvMinus;
        EditText etNum;
        /**
         * Watcher last added to etNum. It is kept so the next bind can remove it before setting
         * the text for a different bean.
         */
        TextWatcher watcher;

        public RefundOrderViewHolder(View viewItem) {
            super(viewItem);
            chkItem = viewItem.findViewById(R.id.chkItem);
            ivProduct = viewItem.findViewById(R.id.ivProduct);
            tvName = viewItem.findViewById(R.id.tvName);
            tvSpecInfo = viewItem.findViewById(R.id.tvSpecInfo);
            tvPrice = viewItem.findViewById(R.id.tvPrice);
            tvPlus = viewItem.findViewById(R.id.tvPlus);
            tvMinus = viewItem.findViewById(R.id.tvMinus);
            etNum = viewItem.findViewById(R.id.etNum);
        }

        @Override
        public void onBindViewHolder(int position) {
            // The checked-change listener is replaced on each bind, so toggling writes to the bean
            // now shown in this recycled row. It is taken off before the box is set, so setting it
            // never writes to the bean shown before.
            RefundProductBean bean = mDataList.get(position);
            if (bean != null) {
                tvName.setText(bean.getName());
                chkItem.setOnCheckedChangeListener(null);
                chkItem.setChecked(bean.isSelected());
                chkItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        bean.setSelected(isChecked);
                    }
                });
                // Ordered quantity, captured as the upper bound for the plus button and for typed
                // values.
                int maxNumber = bean.getNumber();
                // The image is requested at 100 x 70 dp, converted to pixels for the loader.
                GlideImgManager.loadImage(RefundProductListActivity.this, bean.getImg(), ivProduct,
                        ViewUtils.dp2px(RefundProductListActivity.this, 100),
                        ViewUtils.dp2px(RefundProductListActivity.this, 70));
                tvPrice.setText("￥" + bean.getSinglePrice());
                // Warehouse, measurement and thickness names joined with single spaces.
                tvSpecInfo.setText(bean.getWareHouseName() + " " + bean.getMeasurementName() + " " + bean.getThicknessName());
                tvPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The value is clamped to maxNumber even if the field already holds more.
                        // For example, with a max of 5, a field showing 7 becomes 5, and 5 stays
                        // 5. An empty field counts as 0, so it gives 1.
                        int num = StringUtils.toInt(etNum.getText().toString().trim(), 0);
                        if (num < maxNumber) {
                            num++;
                        }
                        if (num > maxNumber)
                            num = maxNumber;
                        // Setting the text fires the watcher below, which stores the new value in
                        // nums for this bean.
                        etNum.setText("" + num);
                    }
                });
                tvMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int num = StringUtils.toInt(etNum.getText().toString().trim(), 0);
                        // The count never goes below 1 through this button; an empty field
                        // counts as 0 and stays 0.
                        if (num > 1)
                            num--;
                        // As with plus, the new text goes through the watcher into nums; an empty
                        // field becomes "0" here, and 0 is then stored.
                        etNum.setText("" + num);
                    }
                });
                // Each row starts at the full ordered quantity, or at the one the user chose. The
                // watcher of the bean shown before is taken off first, so it neither clamps nor
                // stores this bean's quantity.
                etNum.removeTextChangedListener(watcher);
                // Shows the saved quantity or falls back to the ordered one. For example, with 4
                // ordered and nothing saved it shows "4", and after the user set 2 it shows "2" on
                // rebind. The watcher is added only afterwards, so this initial text is not
                // written to nums.
                etNum.setText("" + nums.get(bean.getId(), bean.getNumber()));
                watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Empty text stores nothing, so nums keeps its last value for this id;
                        // with no value saved, the ordered quantity is used.
                        int len = s.toString().trim().length();
                        if (len > 0) {
                            int num = Integer.parseInt(s.toString().trim());
                            // Clamping calls setText, which runs this method again with the
                            // clamped value; that inner run stores it and stops, since the value
                            // is no longer above the max. For example, with a max of 5 and 8
                            // typed, the inner run stores 5 and the outer run then stores 5 again.
                            if (num > maxNumber) {
                                num = maxNumber;
                                etNum.setText("" + num);
                            }
                            nums.put(bean.getId(), num);
                        }
                    }
                };
                etNum.addTextChangedListener(watcher);
            }
        }

        /**
         * Tapping a row does nothing; selection happens only through its checkbox or select-all.
         */
        @Override
        public void onItemClick(View view, int position) {

        }
    }

    @Override
    public void onClick(View v) {
        // Handles the header reason view and the footer confirm button, the two views registered
        // with this listener.
        switch (v.getId()) {
            case R.id.tvReason: {
                if (reasons != null && reasons.size() > 0) {
                    // A new picker is built on each tap from the current reasons list, so reasons
                    // loaded since the last tap are included.
                    OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            // options1 indexes the same list passed to setPicker below.
                            // Entry 0 is the prompt, which is no reason.
                            String selectedReason = reasons.get(options1);
                            reason = options1 > 0 ? selectedReason : "";
                            // Picking entry 0 shows the prompt text itself while reason is
                            // cleared.
                            tvReason.setText(selectedReason);
                        }
                    }).build();
                    pvOptions.setPicker(reasons);
                    pvOptions.show();
                }
                break;
            }
            case R.id.tvConfirmRefund: {
                confirmRefund();
                break;
            }
        }
    }

    // 确认退货
    private void confirmRefund() {
        // No reason chosen, including having picked the prompt, stops here before any item is
        // looked at.
        if (StringUtils.isNullOrEmpty(reason)) {
            ToastUtils.getInstance().showToast("请选择您退货的原因");
            return;
        }
        JSONArray jsonArray = new JSONArray();
        if (mDataList != null && mDataList.size() > 0) {
            JSONObject jsonObject;
            for (RefundProductBean entity : mDataList) {
                // Only selected items are sent, each as {"specId": id, "num": the quantity the
                // user chose, or the whole ordered quantity}.
                if (entity.isSelected()) {
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("specId", entity.getId());
                        jsonObject.put("num", nums.get(entity.getId(), entity.getNumber()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(jsonObject);
                }
            }
        }
        // An empty array means no item is selected, so the user is asked to pick items and nothing
        // is posted.
        if (jsonArray != null & jsonArray.length() > 0) {
            // The items go as one JSON array string in "back", alongside the reason text.
            OkGo.<BaseBean<String>>post(Api.URL_MINE_BACK)
                    .tag(this)
                    .params("back", jsonArray.toString())
                    .params("reason", reason)
                    .execute(new JsonCallback<BaseBean<String>>(this) {
                        @Override
                        public void onSuccess(Response<BaseBean<String>> response) {
                            // The msg field of the reply is passed on as key_id, which
                            // RefundSuccessActivity shows as the order number.
                            String code = response.body().msg;
                            Bundle bundle = new Bundle();
                            bundle.putString("key_id", code);
                            ISkipActivityUtil.startIntent(RefundProductListActivity.this, RefundSuccessActivity.class, bundle);
                            // Finishing here keeps Back from returning to an order that was
                            // already submitted; RESULT_OK has the refund list reload.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(Response<BaseBean<String>> response) {
                            super.onError(response);
                            // Only server-reported errors, carried as CustomExcepiton, get their
                            // message shown here; other failures are left to the base callback.
                            if (response.getException() instanceof CustomExcepiton) {
                                ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                            }
                        }
                    });
        } else {
            ToastUtils.getInstance().showToast("请选择要退货的商品");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 coming back with RESULT_OK reloads the list through the recycler's
        // refresh.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            recycler.setRefreshing();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending reason, list and submit requests tagged with this, so their
        // callbacks do not touch the views of a destroyed activity.
        OkGo.getInstance().cancelTag(this);
    }
}
