/*
 * Shows gifts from the server and, when opened with key_type 2, returns the tapped gift and that
 * type to the caller through setResult. setUpData reads the type and starts the first load.
 * onRefresh fetches rows into the shared mDataList, and the view holder draws each gift with its
 * title, price and image. With any other key_type the rows are shown but taps do nothing. Requests
 * are tagged with the activity and cancelled in onDestroy.
 */
package com.dorvotro.application.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.dorvotro.application.model.GiftBean;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 赠送礼物
 */
public class SelectGiftActivity extends BaseListActivity<GiftBean> {

    /**
     * Page number sent with each request; reset to 1 on pull-to-refresh and raised by one for any
     * other action.
     */
    private int page;

    /**
     * Copied from the key_type extra, which defaults to 0; only the value 2 makes a row tap return
     * a result.
     */
    private int type;

    @Override
    protected void setUpTitle() {
        setUpTitle(R.string.title_selectgift);
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        // The header is shrunk to a 1dp grey divider line, and the list below gets a 50dp bottom
        // margin.
        LinearLayout llHeader = findViewById(R.id.llHeader);
        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) llHeader.getLayoutParams();
        headerParams.height = ViewUtils.dp2px(this, 1);
        llHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.color_dddddd));

        llHeader.setLayoutParams(headerParams);

        RelativeLayout.LayoutParams recyclerParams = (RelativeLayout.LayoutParams) recycler.getLayoutParams();
        recyclerParams.setMargins(0, 0, 0, ViewUtils.dp2px(this, 50));
        recycler.setLayoutParams(recyclerParams);

        // Load-more is turned off for this list, unlike the fan and service lists.
        recycler.enableLoadMore(false);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        type = getIntent().getIntExtra("key_type", 0);

        if (null == mDataList) {
            mDataList = new ArrayList<>();

            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 1;
        } else {
            page++;
        }
        OkGo.<BaseBean<List<GiftBean>>>get(Api.URL_GOODS_SELECTGOODS)
                .tag(this)
                .params("page", page)
                .execute(new JsonCallback<BaseBean<List<GiftBean>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<GiftBean>>> response) {
                        List<GiftBean> mlist = response.body().resultData;
                        if (null != mlist && mlist.size() > 0) {
                            // A pull-to-refresh that returns gifts replaces the rows. An empty or
                            // null response leaves the existing rows untouched.
                            if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                                mDataList.clear();
                            }
                            mDataList.addAll(mlist);
                            adapter.notifyDataSetChanged();
                        }

                        // Runs after success whether or not rows arrived, and onError does the
                        // same, so the refresh indicator ends in both cases.
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<GiftBean>>> response) {
                        super.onError(response);
                        recycler.onRefreshCompleted();
                    }
                });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.recycleview_item_selectgift, recycler, false);
        return new SelectGiftViewHolder(view);
    }

    class SelectGiftViewHolder extends BaseViewHolder {
        ImageView ivImage;
        TextView tvName;
        TextView tvPrice;

        public SelectGiftViewHolder(View viewItem) {
            super(viewItem);
            ivImage = viewItem.findViewById(R.id.ivImage);
            tvName = viewItem.findViewById(R.id.tvName);
            tvPrice = viewItem.findViewById(R.id.tvPrice);
        }

        @Override
        public void onBindViewHolder(int position) {
            GiftBean bean = mDataList.get(position);
            if (bean != null) {
                tvName.setText(StringUtils.getText(bean.getTitle()));
                // The price is shown after a yuan sign exactly as the bean returns it, with no
                // formatting.
                tvPrice.setText("￥" + bean.getPrice());
                GlideImgManager.loadImage(SelectGiftActivity.this, bean.getImage(), ivImage);
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            GiftBean bean = mDataList.get(position);
            // A gift is returned only in type 2 and only when the row holds a bean. The type is
            // sent back alongside the bean.
            if (type == 2 && null != bean) {
                Intent data = new Intent();
                data.putExtra("key_bean", bean);
                data.putExtra("key_type", type);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity so their callbacks do not run against a
        // destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }
}
