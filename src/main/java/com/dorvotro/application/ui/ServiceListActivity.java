/*
 * Lists the services of one user, identified by the key_userid extra, loading them page by page
 * with pull-to-refresh and load-more. onRefresh keeps pageIndex in step with the action, and the
 * response callback fills the shared mDataList. Each row shows a title, an image and a price.
 * Tapping a row builds a ServiceDetailBean from that row plus the user id, returns it to the
 * caller through setResult and finishes. Pending requests tagged with the activity are cancelled
 * in onDestroy.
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
import com.dorvotro.application.model.ServiceBean;
import com.dorvotro.application.model.ServiceDetailBean;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

public class ServiceListActivity extends BaseListActivity<ServiceBean> {

    /**
     * Page number sent as pageIndex: 1 for each pull-to-refresh, then 2, 3 and so on for each
     * load-more that follows.
     */
    private int pageIndex;
    /**
     * Owner of the listed services, taken from the key_userid extra and 0 when it is missing. It
     * is sent with every request and copied into the returned detail bean.
     */
    private int userId;

    @Override
    protected void setUpTitle() {
        setUpTitle(R.string.title_service_list);
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        // The header is shrunk to a 1dp grey divider line, and the list gets a 50dp bottom margin.
        LinearLayout llHeader = findViewById(R.id.llHeader);
        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) llHeader.getLayoutParams();
        headerParams.height = ViewUtils.dp2px(this, 1);
        llHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.color_dddddd));

        llHeader.setLayoutParams(headerParams);

        RelativeLayout.LayoutParams recyclerParams = (RelativeLayout.LayoutParams) recycler.getLayoutParams();
        recyclerParams.setMargins(0, 0, 0, ViewUtils.dp2px(this, 50));
        recycler.setLayoutParams(recyclerParams);

        recycler.enableLoadMore(true);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        userId = getIntent().getIntExtra("key_userid", 0);
        // Starts at 1; each onRefresh then resets or advances it according to its action.
        pageIndex = 1;
        if (null == mDataList) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }

        // The page and the user id go with the request as parameters; the request is tagged with
        // this activity for cancellation.
        OkGo.<BaseBean<List<ServiceBean>>>get(Api.URL_MESSAGE_SERVICELIST)
                .tag(this)
                .params("pageIndex", pageIndex)
                .params("userId", userId)
                .execute(new JsonCallback<BaseBean<List<ServiceBean>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<ServiceBean>>> response) {
                        List<ServiceBean> mList = response.body().resultData;
                        if (null != mList && mList.size() > 0) {
                            // Rows are replaced only when a pull-to-refresh returns services. A
                            // null or empty result leaves the list as it was.
                            if (action == PullRecycler.ACTION_PULL_TO_REFRESH && mDataList.size() > 0) {
                                mDataList.clear();
                            }
                            mDataList.addAll(mList);
                            adapter.notifyDataSetChanged();
                        }

                        // Called on success and again in onError, so the recycler always leaves
                        // its loading state.
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<ServiceBean>>> response) {
                        super.onError(response);
                        recycler.onRefreshCompleted();
                    }
                });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the row gets the list's layout
        // params without being attached twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_service, parent, false);
        return new ServiceListViewHolder(view);
    }

    class ServiceListViewHolder extends BaseViewHolder {

        private ImageView ivImage;

        private TextView tvTitle, tvPrice;

        public ServiceListViewHolder(View viewItem) {
            super(viewItem);

            ivImage = viewItem.findViewById(R.id.ivImage);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvPrice = viewItem.findViewById(R.id.tvPrice);
        }

        @Override
        public void onBindViewHolder(int position) {
            final ServiceBean bean = mDataList.get(position);
            if (bean != null) {
                tvTitle.setText(StringUtils.getText(bean.getTitle()));
                GlideImgManager.loadImage(ServiceListActivity.this, bean.getImage(), ivImage);

                // A price of 0 or below shows the text for an unstated price instead of an amount
                // after a yuan sign.
                if (bean.getPrice() > 0) {
                    tvPrice.setText("￥" + bean.getPrice());
                } else {
                    tvPrice.setText("未标明价格");
                }
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            final ServiceBean bean = mDataList.get(position);
            if (null != bean) {
                // The detail bean is assembled here, not fetched. It takes the content id, image,
                // title, price and promotion price from the row and the user id from this
                // activity; other fields stay as the constructor sets them.
                ServiceDetailBean detailBean = new ServiceDetailBean();
                detailBean.setContentId(bean.getContentId());
                detailBean.setUserId(userId);
                detailBean.setImage(bean.getImage());
                detailBean.setTitle(bean.getTitle());

                detailBean.setPrice(bean.getPrice());
                detailBean.setPromotionPrice(bean.getPromotionPrice());

                Intent data = new Intent();
                data.putExtra("key_bean", detailBean);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity so no response updates the list after the
        // screen is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
