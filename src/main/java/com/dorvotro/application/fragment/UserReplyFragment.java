/*
 * Shows the user's replies from Api.URL_MINE_RESPONSE as a pull-to-refresh list, with load-more
 * switched off in setUpView. onRefresh requests the page computed from the action, tagged with
 * this fragment, and on success changes the rows only when the server sends some. Each row shows
 * the title, time, price, deposit and viewed flags, and a status label; taps do nothing. onDestroy
 * cancels pending requests.
 */
package com.dorvotro.application.fragment;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListFragment;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.MyReplyBean;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的应答
 */
public class UserReplyFragment extends BaseListFragment<MyReplyBean> implements ITabFragment {

    /**
     * Reset to 1 on pull-to-refresh; it grows only if another action reaches onRefresh, and it is
     * never rolled back on error.
     */
    private int page;

    @Override
    protected void initToolBar() {

    }

    @Override
    public void setUpView(View rootView) {
        super.setUpView(rootView);
        recycler.enableLoadMore(false);
    }

    @Override
    public void setUpData() {
        page = 1;
        //进入页面直接刷新数据
        if(mDataList ==null){
            // First call only creates the list and starts a refresh.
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
            page += 1;
        }
        OkGo.<BaseBean<List<MyReplyBean>>>get(Api.URL_MINE_RESPONSE)
                .tag(this)
                .params("page", page)
                .execute(new JsonCallback<BaseBean<List<MyReplyBean>>>(mContext) {

                    @Override
                    public void onSuccess(Response<BaseBean<List<MyReplyBean>>> response) {
                        List<MyReplyBean> mList = response.body().resultData;
                        // A null or empty result leaves the old rows and the adapter untouched, so
                        // a pull that returns nothing keeps showing the previous list; a non-empty
                        // result replaces the rows on a pull and is appended otherwise.
                        if (mList != null && mList.size() > 0) {
                            if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                                mDataList.clear();
                            }
                            mDataList.addAll(mList);
                            adapter.notifyDataSetChanged();
                        }
                        // Called on every success, with or without data, so the refresh indicator
                        // stops.
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<MyReplyBean>>> response) {
                        super.onError(response);
                        recycler.onRefreshCompleted();
                    }
                });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycleview_item_reply, parent, false);
        return new UserReplyViewHolder(itemView);
    }

    class UserReplyViewHolder extends BaseViewHolder {

        TextView tvTitle;
        TextView tvCreateTime;
        TextView tvPrice;
        TextView tvPayStatus;
        TextView tvBrowse;
        TextView tvStatus;

        public UserReplyViewHolder(View viewItem) {
            super(viewItem);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvCreateTime = viewItem.findViewById(R.id.tvCreateTime);
            tvPrice = viewItem.findViewById(R.id.tvPrice);
            tvPayStatus = viewItem.findViewById(R.id.tvPayStatus);
            tvBrowse = viewItem.findViewById(R.id.tvBrowse);
            tvStatus = viewItem.findViewById(R.id.tvStatus);
        }

        @Override
        public void onBindViewHolder(int position) {
            MyReplyBean bean = mDataList.get(position);
            if (bean != null) {
                tvTitle.setText(StringUtils.getText(bean.getTitle()));
                // Set as given, without the StringUtils.getText wrapping used for the title.
                tvCreateTime.setText(bean.getCreateTime());
                tvPrice.setText("￥"+bean.getPrice());
                tvPayStatus.setText(bean.getIsPay() == 1 ? "（已交付诚意金）":"（未交付诚意金）");
                // Setting an empty string when the reply is not viewed clears text left over from
                // a recycled row.
                tvBrowse.setText(bean.getIsbrowse() == 1 ? "题主已浏览" : "");
                // Status 0 is in progress, 1 done, 2 done and chosen, and any other value shows
                // expired.
                if(bean.getStatus()==0){
                    tvStatus.setText("进行中");
                }else if(bean.getStatus()==1){
                    tvStatus.setText("已完成");
                }else if(bean.getStatus()==2){
                    tvStatus.setText("已完成（被选中）");
                }else{
                    tvStatus.setText("已过期");
                }

            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this fragment, so responses after destruction are
        // dropped.
        OkGo.getInstance().cancelTag(this);
    }
}
