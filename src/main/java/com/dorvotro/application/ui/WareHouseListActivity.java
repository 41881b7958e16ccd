/*
 * Lists the warehouses carried by a BuyProductBean passed in the intent under "key_bean" and
 * returns the tapped one to the caller. Nothing is fetched from the network: onRefresh only copies
 * the bean's warehouse list into the list data, which is why load-more is turned off. Tapping a
 * row returns RESULT_OK with that warehouse under the same key and closes the screen. Rows reuse
 * the address item layout with the edit icon and the default mark hidden.
 */
package com.dorvotro.application.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.dorvotro.application.R;
import com.dorvotro.application.core.BaseListActivity;
import com.dorvotro.application.model.BuyProductBean;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

public class WareHouseListActivity extends BaseListActivity<BuyProductBean.WarehouseBean> {

    BuyProductBean bean;

    @Override
    protected void setUpTitle() {
        setUpTitle(R.string.title_warehouse);
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        recycler.enableLoadMore(false);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        recycler.enableLoadMore(false);
        // The bean must be in the intent before the first refresh, because onRefresh reads its
        // warehouse list without a null check.
        bean = (BuyProductBean) getIntent().getSerializableExtra("key_bean");
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(int action) {
        List<BuyProductBean.WarehouseBean> mList = bean.getWarehouse();
        // Old rows are cleared before the copy, so pulling again does not duplicate the
        // warehouses.
        if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            mDataList.clear();
        }
        if (mList != null && mList.size() > 0) {
            mDataList.addAll(mList);
            adapter.notifyDataSetChanged();
        }
        recycler.onRefreshCompleted();
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_address, parent, false);
        return new AddressViewHolder(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }

    class AddressViewHolder extends BaseViewHolder {
        TextView tvReceiveName;
        TextView tvMobile;
        TextView tvAddress;
        ImageView ivEdit;
        ImageView ivAddress;
        TextView tvDefault;

        public AddressViewHolder(View viewItem) {
            super(viewItem);
            tvReceiveName = viewItem.findViewById(R.id.tvReceiveName);
            tvMobile = viewItem.findViewById(R.id.tvMobile);
            tvAddress = viewItem.findViewById(R.id.tvAddress);
            ivEdit = viewItem.findViewById(R.id.ivEdit);
            ivAddress = viewItem.findViewById(R.id.ivAddress);
            tvDefault = viewItem.findViewById(R.id.tvDefault);
        }

        @Override
        public void onBindViewHolder(int position) {
            // This list has no header, so the adapter position is used directly as the index.
            BuyProductBean.WarehouseBean bean = mDataList.get(position);
            if (bean != null) {
                tvReceiveName.setText(StringUtils.getText(bean.getName()));
                tvMobile.setText(StringUtils.getText(bean.getContact()));
                tvAddress.setText(StringUtils.getText(bean.getAddress()));
                tvDefault.setVisibility(View.GONE);
                ivEdit.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            BuyProductBean.WarehouseBean bean = mDataList.get(position);
            Intent data = new Intent();
            // The chosen warehouse goes back under the same "key_bean" key that carried the bean
            // in.
            data.putExtra("key_bean", bean);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
