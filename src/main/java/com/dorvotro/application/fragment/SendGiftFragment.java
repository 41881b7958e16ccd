/*
 * Fetches gift history from Api.URL_GOODS_GIFTHISTORY with type 1, optionally filtered by a date
 * string. It shows the history as a flat list of date headers, each followed by that date's gifts.
 * The server returns UserGiftBean groups, one per date with its own item list. onSuccess turns
 * each group into a header GiftBean marked item type 1, followed by its gifts marked type 2, and
 * appends them to the shared mDataList. getItemType reads that mark back and getViewHolder uses it
 * to choose the header or gift layout, so the marks and the view-type check must agree. The date
 * filter is cleared whenever the tab is shown or set up, and is set only through
 * setUpData(String).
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

public class SendGiftFragment extends BaseListFragment<GiftBean> implements ITabFragment {


    /**
     * Sent as the "date" query parameter. It is an empty string when no date is chosen and is set
     * only by setUpData(String).
     */
    private String date;
    /**
     * Page sent with each request: 1 on pull-to-refresh, and one more than the last page on any
     * other action.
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
        // The list background is set from the color_ffffff resource after the base class has set
        // up the recycler.
        recycler.setBackgroundColor(ContextCompat.getColor(mContext,R.color.color_ffffff));
        recycler.enableLoadMore(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the tab again drops any date filter and restarts at page 1 before refreshing.
        if (!hidden){
            date="";
            page=1;
            recycler.setRefreshing();
        }
    }

    @Override
    public void setUpData() {
        // The date is reset before the refresh starts, so the first load goes out unfiltered.
        date="";
        recycler.setRefreshing();
        // Created only when null, so rows already held are kept.
        if (mDataList==null){
            mDataList=new ArrayList<>();
        }
    }
    /**
     * Applies a date filter and refreshes. Unlike setUpData() it does not create mDataList, so the
     * list must already exist when this is called.
     */
    public void setUpData(String date){
        this.date=date;
        recycler.setRefreshing();
    }

    @Override
    protected int getItemType(int position) {
        // Returns the mark set in onSuccess, 1 for a date header and 2 for a gift, which
        // getViewHolder receives as viewType.
        return mDataList.get(position).getItemType();
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(null);
    }

    @Override
    public void onRefresh(final int action) {
        // Pull-to-refresh asks for page 1 again; any other action moves to the next page, e.g.
        // from 1 to 2.
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 1;
        } else {
            page += 1;
        }
        OkGo.<BaseBean<List<UserGiftBean>>>get(Api.URL_GOODS_GIFTHISTORY).params("type", 1)
                .params("page", page).params("date", date).tag(this)
                .execute(new JsonCallback<BaseBean<List<UserGiftBean>>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<UserGiftBean>>> response) {
                        // Each element is one date group holding its date and its own list of
                        // gifts.
                        List<UserGiftBean> mlist=response.body().resultData;
                        // Only a pull-to-refresh replaces the rows, and it does so even when the
                        // reply is empty; other actions keep what is shown.
                        if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                            mDataList.clear();
                        }
                        if (mlist!=null&&mlist.size()>0){
                            // flatten each date group into a header row followed by its gift rows
                            List<GiftBean> list=new ArrayList<>();
                            for (UserGiftBean bean:
                                    mlist) {
                                // A header is added for every group, even one with no gifts. For
                                // example, group A with two gifts and group B with none give four
                                // rows: header A, gift, gift, header B.
                                GiftBean header=new GiftBean();
                                header.setTitle(bean.getDate());
                                // 1 marks a header and must match the viewType check in
                                // getViewHolder.
                                header.setItemType(1);
                                list.add(header);
                                if (bean.getItemList()!=null&&bean.getItemList().size()>0){
                                    for (GiftBean gift:
                                            bean.getItemList()) {
                                        // The gift beans from the reply are marked 2 in place and
                                        // added as rows directly.
                                        gift.setItemType(2);
                                        list.add(gift);
                                    }
                                }
                            }
                            // The whole flattened reply is added in one step, so mDataList holds
                            // only rows already marked 1 or 2.
                            mDataList.addAll(list);
                        }
                        // Runs even for an empty reply, since a refresh may have just cleared the
                        // list.
                        adapter.notifyDataSetChanged();
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<UserGiftBean>>> response) {
                        // JsonCallback deals with the failure. The rows stay as they were and the
                        // refresh state is ended so the spinner stops.
                        super.onError(response);
                        recycler.onRefreshCompleted();
                    }
                });
    }


    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // viewType 1 gets the header layout; any other value, including 2, gets the gift layout.
        if (viewType==1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_usergift_first,
                    parent, false);
          holder=new UserGiftHeaderViewHolder(view);
        } else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_usergift_second,
                    parent, false);
            holder=new UserGiftItemViewHolder(view);
        }
        return holder;
    }

    /**
     * Shows a header row's title, which onSuccess filled with the group's date.
     */
    class UserGiftHeaderViewHolder extends BaseViewHolder {
        TextView tvDate;

        public UserGiftHeaderViewHolder(View viewItem) {
            super(viewItem);
            tvDate= viewItem.findViewById(R.id.tvDate);
        }

        @Override
        public void onBindViewHolder(int position) {
            GiftBean bean= mDataList.get(position);
            if (bean!=null){
                tvDate.setText(bean.getTitle());
            }
        }

        /**
         * Header rows ignore taps.
         */
        @Override
        public void onItemClick(View view, int position) {

        }
    }
    class UserGiftItemViewHolder extends BaseViewHolder {
        TextView tvName;
        TextView tvPrice;
        ImageView ivImage;

        public UserGiftItemViewHolder(View viewItem) {
            super(viewItem);
            tvName= viewItem.findViewById(R.id.tvName);
            tvPrice= viewItem.findViewById(R.id.tvPrice);
            ivImage= viewItem.findViewById(R.id.ivImage);
        }

        @Override
        public void onBindViewHolder(int position) {
            GiftBean bean= mDataList.get(position);
            if (bean!=null){
                tvName.setText(StringUtils.getText(bean.getTitle()));
                // The price is shown after the "￥" sign exactly as the bean returns it, with no
                // formatting.
                tvPrice.setText("￥"+bean.getPrice());
                GlideImgManager.loadImage(mContext,bean.getImage(),ivImage);
            }
        }

        /**
         * Gift rows also ignore taps.
         */
        @Override
        public void onItemClick(View view, int position) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any gift-history request still tagged with this fragment.
        OkGo.getInstance().cancelTag(this);
    }
}
