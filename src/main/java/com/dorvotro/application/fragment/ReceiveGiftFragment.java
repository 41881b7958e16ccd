/*
 * Lists gift history grouped by date, with a header row for each date followed by that date's gift
 * rows. onRefresh requests one page of history for the current date filter. It flattens each day
 * group into header and item GiftBeans tagged with item types 1 and 2, then appends them to
 * mDataList. getItemType reads that tag so getViewHolder picks the header or item layout, and both
 * holders bind from mDataList by position. Refreshes start from setUpData, setUpData(String) and
 * the fragment being shown again, and each sets date first.
 */
package com.dorvotro.application.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListFragment;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.GiftBean;
import com.dorvotro.application.model.UserGiftBean;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.DividerItemDecoration;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货礼物
 */
public class ReceiveGiftFragment extends BaseListFragment<GiftBean> implements ITabFragment {

    /**
     * The date filter sent with every request: set to empty by setUpData() and onHiddenChanged, or
     * to a given value by setUpData(String).
     */
    private String date;
    /**
     * The page number sent with the request; pull-to-refresh resets it to 1 and any other action
     * advances it by one.
     */
    private int page;

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    public void setUpView(View view) {
        super.setUpView(view);
        recycler.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_ffffff));
        recycler.enableLoadMore(false);
    }


    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(null);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again drops any date filter and reloads from page 1.
        if (!hidden) {
            date = "";
            page = 1;
            recycler.setRefreshing();
        }
    }

    @Override
    public void setUpData() {
        // The date is reset before the refresh starts, so a value left from setUpData(String) is
        // not reused.
        date = "";
        recycler.setRefreshing();
        // mDataList is created only when missing, so repeated calls keep the same list object that
        // the adapter and holders read.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
    }

    public void setUpData(String date) {
        this.date = date;
        recycler.setRefreshing();
    }

    @Override
    public void onRefresh(int action) {
        // After a pull-to-refresh, page is 1, and any other action from there sends page 2.
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 1;
        } else {
            page = page + 1;
        }
        OkGo.<BaseBean<List<UserGiftBean>>>get(Api.URL_GOODS_GIFTHISTORY)
                .params("type", 0)
                .params("page", page)
                .params("date", date)
                .tag(this)
                .execute(new JsonCallback<BaseBean<List<UserGiftBean>>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<UserGiftBean>>> response) {
                        List<UserGiftBean> mlist = response.body().resultData;
                        // Old rows are cleared on every successful pull-to-refresh before the new
                        // data is checked, so an empty or null result leaves the list empty.
                        if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                            mDataList.clear();
                        }
                        if (mlist != null && mlist.size() > 0) {
                            List<GiftBean> list = new ArrayList<>();
                            // For example, two days, the first with 3 gifts and the second with
                            // none, become 5 rows: header, 3 items, header. A day with an empty or
                            // null item list still gets its header.
                            for (UserGiftBean bean : mlist) {
                                // date header row, followed by that day's gifts
                                GiftBean header = new GiftBean();
                                header.setTitle(bean.getDate());
                                header.setItemType(1);
                                list.add(header);
                                if (bean.getItemList() != null && bean.getItemList().size() > 0) {
                                    for (GiftBean gift : bean.getItemList()) {
                                        // Gift beans from the response are tagged in place with
                                        // type 2, so getItemType sends them to the item layout.
                                        gift.setItemType(2);
                                        list.add(gift);
                                    }
                                }
                            }
                            mDataList.addAll(list);
                        }
                        // The adapter is notified even when nothing was added, so a cleared list
                        // is redrawn as empty.
                        adapter.notifyDataSetChanged();
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<UserGiftBean>>> response) {
                        super.onError(response);
                        recycler.onRefreshCompleted();
                    }
                });
    }


    @Override
    protected int getItemType(int position) {
        // Returns the stored tag, 1 for date headers and 2 for gifts, which getViewHolder receives
        // as viewType.
        return mDataList.get(position).getItemType();
    }


    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Type 1 gets the header layout; every other value, 2 included, falls to the gift item
        // layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_usergift_first, parent, false);
            holder = new UserGiftHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_usergift_second, parent, false);
            holder = new UserGiftItemViewHolder(view);
        }
        return holder;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this fragment so their callbacks do not update views after
        // it is destroyed.
        OkGo.getInstance().cancelTag(this);
    }

    class UserGiftHeaderViewHolder extends BaseViewHolder {
        TextView tvDate;

        public UserGiftHeaderViewHolder(View viewItem) {
            super(viewItem);
            tvDate = viewItem.findViewById(R.id.tvDate);
        }

        @Override
        public void onBindViewHolder(int position) {
            GiftBean bean = mDataList.get(position);
            if (bean != null) {
                tvDate.setText(bean.getTitle());
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }


    class UserGiftItemViewHolder extends BaseViewHolder {

        TextView tvName, tvPrice;
        ImageView ivImage;

        public UserGiftItemViewHolder(View viewItem) {
            super(viewItem);
            tvName = viewItem.findViewById(R.id.tvName);
            tvPrice = viewItem.findViewById(R.id.tvPrice);
            ivImage = viewItem.findViewById(R.id.ivImage);
        }

        @Override
        public void onBindViewHolder(int position) {
            GiftBean bean = mDataList.get(position);
            if (bean != null) {
                tvName.setText(StringUtils.getText(bean.getTitle()));
                tvPrice.setText("￥" + bean.getPrice());
                GlideImgManager.loadImage(mContext, bean.getImage(), ivImage);
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }


}
