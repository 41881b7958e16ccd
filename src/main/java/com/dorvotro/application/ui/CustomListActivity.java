/*
 * Shows a list of custom-order records fetched in one GET request, with a card per record.
 * setUpData creates the backing list and puts the recycler into its refreshing state. onRefresh
 * fetches the records, replaces the rows on pull-to-refresh or appends them otherwise, and then
 * redraws. CustomViewHolder writes each record's fields into its card. Every request is tagged
 * with the activity and cancelled in onDestroy, so no callback arrives after the screen is gone.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.CustomBean;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：定制列表
 */

public class CustomListActivity extends BaseListActivity<CustomBean>{

    /**
     * Read from the "key_type" intent extra in setUpData; it is 0 when the extra is absent.
     */
    private int type;
    private Button btnAdd;

    @Override
    protected void setUpTitle( ) {
        setUpTitle(R.string.title_custom);
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        // The request in onRefresh sends no paging parameters, so the whole list arrives in one
        // response and load-more is switched off.
        recycler.enableLoadMore(false);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        type = getIntent().getIntExtra("key_type",0);
        // A list is created only when none exists yet. Only in that case is the first load started
        // here.
        if(mDataList == null){
            mDataList = new ArrayList<>();
            // Runs after mDataList is assigned, so the result handler in onRefresh always has a
            // list to clear or add to.
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        // The tag ties the request to this activity so that onDestroy can cancel it.
        GetRequest request = OkGo.get(Api.URL_MINE_SPECIAL_LIST)
                .tag(this);
        request.execute(new JsonCallback<BaseBean<List<CustomBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseBean<List<CustomBean>>> response) {
                List<CustomBean> mList = response.body().data;
                // Old rows are dropped only on pull-to-refresh; any other action appends. Example:
                // with 5 rows shown, a pull that returns 3 leaves 3 rows, while another action
                // returning 3 leaves 8.
                if(mDataList.size()>0 && action == PullRecycler.ACTION_PULL_TO_REFRESH){
                    mDataList.clear();
                }
                // A null or empty result adds nothing. After a pull-to-refresh has cleared the
                // rows, this leaves the list empty.
                if(null != mList && mList.size()>0){
                    mDataList.addAll(mList);
                }
                // The redraw and the completion call run on every success, even when nothing
                // changed, so the refresh indicator always stops.
                adapter.notifyDataSetChanged();
                recycler.onRefreshCompleted();
            }

            @Override
            public void onError(Response<BaseBean<List<CustomBean>>> response) {
                super.onError(response);
                // On failure the rows already shown are kept; only the refresh indicator is
                // stopped.
                recycler.onRefreshCompleted();
            }
        });
    }

    @Override
    protected BaseViewHolder getViewHolder(android.view.ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View view = inflater.inflate(R.layout.recycleview_item_custom, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no success or error handler runs
        // against the views of a destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Looks up each card's views once in the constructor and fills them from mDataList in
     * onBindViewHolder.
     */
    class CustomViewHolder extends BaseViewHolder {

        TextView tvCreateTime, tvStatus;
        ImageView ivProduct;
        TextView tvName, tvSpecInfo, tvNum;

        LinearLayout llFunc,llBrand,llStructure,llSize,llMaterial,llTechnology,llEnvironmental,llColorsystem,llDays,llpacking;
        TextView tvFunc,tvBrand,tvBoard,tvStructure,tvSize,tvMaterial,tvTechnology,tvEnvironmental,tvColorsystem,tvDays,tvpacking;

        TextView tvCompanyName, tvUserName, tvMobile, tvAddress;

        public CustomViewHolder(View viewItem) {
            super(viewItem);
            tvCreateTime = viewItem.findViewById(R.id.tvCreateTime);
            tvStatus = viewItem.findViewById(R.id.tvStatus);
            ivProduct = viewItem.findViewById(R.id.ivProduct);
            tvName = viewItem.findViewById(R.id.tvName);
            tvSpecInfo = viewItem.findViewById(R.id.tvSpecInfo);
            tvNum = viewItem.findViewById(R.id.tvNum);

            llFunc = viewItem.findViewById(R.id.llFunc);
            llBrand = viewItem.findViewById(R.id.llBrand);
            llStructure = viewItem.findViewById(R.id.llStructure);
            llSize = viewItem.findViewById(R.id.llSize);
            llMaterial = viewItem.findViewById(R.id.llMaterial);
            llTechnology = viewItem.findViewById(R.id.llTechnology);
            llEnvironmental = viewItem.findViewById(R.id.llEnvironmental);
            llColorsystem = viewItem.findViewById(R.id.llColorsystem);
            llDays = viewItem.findViewById(R.id.llDays);
            llpacking = viewItem.findViewById(R.id.llpacking);
            tvFunc = viewItem.findViewById(R.id.tvFunc);
            tvBrand = viewItem.findViewById(R.id.tvBrand);
            tvBoard = viewItem.findViewById(R.id.tvBoard);
            tvStructure = viewItem.findViewById(R.id.tvStructure);
            tvSize = viewItem.findViewById(R.id.tvSize);
            tvMaterial = viewItem.findViewById(R.id.tvMaterial);
            tvTechnology = viewItem.findViewById(R.id.tvTechnology);
            tvEnvironmental = viewItem.findViewById(R.id.tvEnvironmental);
            tvColorsystem = viewItem.findViewById(R.id.tvColorsystem);
            tvDays = viewItem.findViewById(R.id.tvDays);
            tvpacking = viewItem.findViewById(R.id.tvpacking);

            tvCompanyName = viewItem.findViewById(R.id.tvCompanyName);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvMobile = viewItem.findViewById(R.id.tvMobile);
            tvAddress = viewItem.findViewById(R.id.tvAddress);
        }

        @Override
        public void onBindViewHolder(int position) {
            // The adapter position is used directly as an index into mDataList.
            CustomBean bean = mDataList.get(position);
            if(bean != null){
                // Concatenating with "" turns the value into text whatever its type.
                tvCreateTime.setText(bean.getCreateTime()+"");
                //status	1待处理 2处理中 3已处理 其他已取消
                if(bean.getStatus() == 1){
                    tvStatus.setText("待处理");
                }else if(bean.getStatus() == 2){
                    tvStatus.setText("处理中");
                }else if(bean.getStatus() == 3){
                    tvStatus.setText("已处理");
                }else{
                    tvStatus.setText("已取消");
                }
                GlideImgManager.loadImage(CustomListActivity.this, bean.getUpload(), ivProduct);
                tvName.setText(bean.getBoard());
                // The colour is prefixed with a fixed label, and StringUtils.getText is given ""
                // as its fallback.
                tvSpecInfo.setText("颜色 " + StringUtils.getText(bean.getColor(),""));
                // Example: an order number of "3" shows "x3". A missing number clears the field,
                // so a recycled view keeps no stale value.
                if(!StringUtils.isNullOrEmpty(bean.getOrdernumber())){
                    tvNum.setText("x" + bean.getOrdernumber());
                }else{
                    tvNum.setText("");
                }

                tvFunc.setText(StringUtils.getText(bean.getFunc(),""));
                tvBrand.setText(StringUtils.getText(bean.getBrand(),""));
                tvStructure.setText(StringUtils.getText(bean.getStructure(),""));

                // The size is shown only when length, width and thickness are all present.
                // Example: 100, 50 and 2 give "100*50*2"; if any one is missing the field is blank
                // instead of a partial value such as "100**2".
                if(!StringUtils.isNullOrEmpty(bean.getLenth()) && !StringUtils.isNullOrEmpty(bean.getWidth()) && !StringUtils.isNullOrEmpty(bean.getThickness()) ){
                    tvSize.setText(StringUtils.getText(bean.getLenth()+"*"+bean.getWidth()+"*"+bean.getThickness(),""));
                }else{
                    tvSize.setText("");
                }

                tvMaterial.setText(StringUtils.getText(bean.getMaterial(),""));
                tvTechnology.setText(StringUtils.getText(bean.getTechnology(),""));
                tvEnvironmental.setText(StringUtils.getText(bean.getEnvironmental(),""));
                tvColorsystem.setText(StringUtils.getText(bean.getColorsystem(),""));
                tvDays.setText(StringUtils.getText(bean.getDays(),""));
                tvpacking.setText(StringUtils.getText(bean.getPacking(),""));

                tvCompanyName.setText(StringUtils.getText(bean.getCompanyname(),""));
                tvUserName.setText(StringUtils.getText(bean.getName(),""));
                tvMobile.setText(StringUtils.getText(bean.getMobile(),""));
                tvAddress.setText(StringUtils.getText(bean.getAddress(),""));
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }


}
