/*
 * Lists the user's coupons from Api.URL_MINE_COUPON as a paged, pull-to-refresh list and, in one
 * picking mode, returns a tapped coupon to the caller. onRefresh computes the page from the pull
 * action, sends a request tagged with this fragment, and merges the results into mDataList,
 * rolling the page back when a load-more fails. The view holder sets each row's background by
 * status and fills in price, limit, name and validity. The type from the activity intent decides
 * whether taps select a coupon, and onDestroy cancels outstanding requests.
 */
package com.dorvotro.application.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListFragment;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.CouponBean;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.DividerItemDecoration;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券
 */
public class UserCounponFragment extends BaseListFragment<CouponBean> implements ITabFragment {

    /**
     * Page last requested; 1 after a pull, plus one for each load-more.
     */
    private int page;
    /**
     * Mode from the intent's "key_type" extra, default 0; only 2 lets a tap return a coupon.
     */
    private int type;

    @Override
    protected void initToolBar() {

    }

    @Override
    public void setUpView(View rootView) {
        super.setUpView(rootView);
        recycler.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_f6f6f6));
        recycler.enableLoadMore(true);
    }

    @Override
    public void setUpData() {
        page = 1;
        type = getActivity().getIntent().getIntExtra("key_type",0);

        //进入页面直接刷新数据
        if(mDataList ==null){
            // First call only: creates the list and starts a refresh; a repeated setUpData keeps
            // rows already loaded.
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onRefresh(final int action) {
        //1 为下拉刷新，其余为加载更多
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 1;
        } else {
            // Example: a pull sets 1, and load-mores ask for 2 and then 3; a failed 3 steps back
            // to 2, so the retry asks for 3 again.
            page += 1;
        }
        // The tag lets onDestroy cancel this request.
        OkGo.<BaseBean<List<CouponBean>>>get(Api.URL_MINE_COUPON)
                .tag(this)
                .params("page", page)
                .execute(new JsonCallback<BaseBean<List<CouponBean>>>(mContext) {

                    @Override
                    public void onSuccess(Response<BaseBean<List<CouponBean>>> response) {
                        List<CouponBean> mList = response.body().resultData;
                        // Pull-to-refresh clears the old rows even when nothing comes back, so
                        // coupons that are gone leave the screen; load-more appends.
                        if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                            mDataList.clear();
                        }
                        if (mList != null && mList.size() > 0) {
                            mDataList.addAll(mList);
                        }
                        // Runs on every success, so an empty page still stops the loading
                        // indicator.
                        adapter.notifyDataSetChanged();
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<CouponBean>>> response) {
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
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(null);
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycleview_item_counpon, parent, false);
        return new UserCounponViewHolder(itemView);
    }

    class UserCounponViewHolder extends BaseViewHolder {

        LinearLayout llCounpon;
        TextView tvPrice;
        TextView tvMinValue;
        TextView tvName;
        TextView tvValidDate;

        public UserCounponViewHolder(View viewItem) {
            super(viewItem);
            llCounpon = viewItem.findViewById(R.id.llCounpon);
            tvPrice = viewItem.findViewById(R.id.tvPrice);
            tvMinValue = viewItem.findViewById(R.id.tvMinValue);
            tvName = viewItem.findViewById(R.id.tvName);
            tvValidDate = viewItem.findViewById(R.id.tvValidDate);
        }

        @Override
        public void onBindViewHolder(int position) {
            CouponBean bean = mDataList.get(position);
            if (bean != null) {
                //背景
                if(bean.getStauts()==0){
                    // Status 0 gets the usable background, 1 the used one, and every other value,
                    // such as 2, the expired one.
                    llCounpon.setBackgroundResource(R.drawable.ic_counpon_bj);
                }else if(bean.getStauts()==1){
                    llCounpon.setBackgroundResource(R.drawable.ic_counpon_bj_used);
                }else{
                    llCounpon.setBackgroundResource(R.drawable.ic_counpon_bj_expired);
                }
                tvName.setText(StringUtils.getText(bean.getCouponName()));
                // Concatenating with an empty string makes a String, so the text form of setText
                // is used for the numeric amount.
                tvPrice.setText(""+bean.getCouponMoney());
                tvMinValue.setText(StringUtils.getText(bean.getCouponLimit()));

                tvValidDate.setText(StringUtils.getText(bean.getCouponTime()));

            }
        }

        @Override
        public void onItemClick(View view, int position) {
            CouponBean bean = mDataList.get(position);
            // Only a usable coupon (status 0) in mode 2 is returned; taps in other modes, or on
            // used or expired coupons, do nothing.
            if (bean != null && bean.getStauts()==0 && type==2) {
                Intent intent = new Intent();
                intent.putExtra("key_bean",bean);
                // The mode goes back to the caller along with the coupon.
                intent.putExtra("key_type",type);
                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this fragment, so late responses do not reach its
        // destroyed list.
        OkGo.getInstance().cancelTag(this);
    }
}
