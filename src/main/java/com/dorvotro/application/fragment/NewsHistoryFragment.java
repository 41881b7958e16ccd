/*
 * Shows a list of dates, each with a grid of ServiceBean items, fetched from Api.URL_NEWS_HISTORY
 * in a single request with a dateTime parameter. Load-more is switched off. On success, rows
 * already shown are replaced only for a pull-to-refresh, any other action appends, and the adapter
 * is told the whole set changed. NewsHistoryViewHolder binds a date row by giving its grid a fresh
 * NewsHistoryAdapter, which fills square image cells from that date's list and reuses cell views
 * through NewsHistoryItemHolder tags.
 */
package com.dorvotro.application.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.dorvotro.application.model.HistoryBean;
import com.dorvotro.application.model.ServiceBean;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.GridViewForScrollView;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.DividerItemDecoration;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

public class NewsHistoryFragment extends BaseListFragment<HistoryBean> implements ITabFragment {

    /**
     * Sent as the dateTime parameter; setUpData sets it to an empty string, and nothing in this
     * class changes it afterwards.
     */
    private String datetime;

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
        //关闭上拉加载更多
        recycler.enableLoadMore(false);
    }

    /**
     * datetime is reset on every call, but mDataList is created and a refresh started only the
     * first time.
     */
    @Override
    public void setUpData() {
        datetime = "";
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    /**
     * RecyclerView添加item的分割线
     */
    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(null);
    }

    @Override
    public void onRefresh(final int action) {
        // The action decides only whether old rows are cleared; the request itself is the same for
        // every action.
        OkGo.<BaseBean<List<HistoryBean>>>get(Api.URL_NEWS_HISTORY)
                .params("dateTime", datetime)
                .tag(this)
                .execute(new JsonCallback<BaseBean<List<HistoryBean>>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<HistoryBean>>> response) {
                        List<HistoryBean> mList = response.body().resultData;
                        // A null or empty answer leaves the shown rows in place.
                        if (mList != null && mList.size() > 0) {
                            //action为1时下拉刷新，先清空旧数据
                            if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                                mDataList.clear();
                            }
                            mDataList.addAll(mList);
                            // The whole set is reported changed, since a refresh here may both
                            // remove rows and add them.
                            adapter.notifyDataSetChanged();
                        }
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<HistoryBean>>> response) {
                        super.onError(response);
                        // Ends the indicator on failure too, leaving the list as it was.
                        recycler.onRefreshCompleted();
                    }
                });
    }

    /**
     * 子类实现，返回自定义的ViewHolder
     */
    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_news_history, parent, false);
        return new NewsHistoryViewHolder(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Row holder: a date label over a grid of that date's items.
     */
    class NewsHistoryViewHolder extends BaseViewHolder {

        TextView tvDate;
        GridViewForScrollView gvItems;

        public NewsHistoryViewHolder(View viewItem) {
            super(viewItem);
            tvDate = viewItem.findViewById(R.id.tvDate);
            gvItems = viewItem.findViewById(R.id.gvItems);

        }

        /**
         * 绑定数据
         */
        @Override
        public void onBindViewHolder(int position) {
            HistoryBean bean = mDataList.get(position);
            if (bean != null) {
                tvDate.setText(StringUtils.getText(bean.getDateName()));

                // When a date has no items, the grid is emptied, so a recycled row shows none of
                // the date it showed before.
                if (bean.getDateList() != null && bean.getDateList().size() > 0) {
                    // A new adapter on each bind, reading the bean's list directly; the item click
                    // listener is set but does nothing.
                    NewsHistoryAdapter newsHistoryAdapter = new NewsHistoryAdapter(mContext, bean.getDateList());
                    gvItems.setAdapter(newsHistoryAdapter);
                    gvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                        }
                    });
                } else {
                    gvItems.setAdapter(null);
                }
            }
        }

        /**
         * item 点击事件
         */
        @Override
        public void onItemClick(View view, int position) {

        }
    }

    /**
     * Cell views cached on each grid cell through setTag, so a reused cell skips findViewById.
     */
    private static class NewsHistoryItemHolder {
        private ImageView ivImage;
        private TextView tvName;
    }

    /**
     * Grid adapter over one date's ServiceBean list, kept by reference as passed in.
     */
    class NewsHistoryAdapter extends BaseAdapter {

        Context mContext;
        List<ServiceBean> mList;

        public NewsHistoryAdapter(Context context, List<ServiceBean> list) {
            this.mContext = context;
            this.mList = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid asks for no cells.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public ServiceBean getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            NewsHistoryItemHolder holder;
            // A cell is inflated and its image sized only when no view is offered for reuse; a
            // reused cell keeps its size and holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_history, null);
                holder = new NewsHistoryItemHolder();

                holder.tvName = convertView.findViewById(R.id.tvName);

                holder.ivImage = convertView.findViewById(R.id.ivImage);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ivImage.getLayoutParams();
                // The width is the screen less ViewUtils.dp2px(mContext, 50), split in four, and
                // the height matches it; with 1080 pixels and 150 returned, (1080 - 150) / 4 gives
                // 232 by integer division. The cast requires ivImage's parent to be a
                // LinearLayout.
                params.width = (ViewUtils.getScreenWidth(mContext) - ViewUtils.dp2px(mContext, 50)) / 4;
                params.height = params.width;
                holder.ivImage.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (NewsHistoryItemHolder) convertView.getTag();
            }
            final ServiceBean bean = getItem(position);
            if (bean != null) {
                holder.tvName.setText(StringUtils.getText(bean.getTitle()));
                // Text and image are set on each call, replacing what a reused cell showed.
                GlideImgManager.loadImage(mContext, bean.getImage(), holder.ivImage);
            }
            return convertView;
        }
    }
}
