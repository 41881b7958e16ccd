/*
 * Shows the user's point history as a paged list in which each day's date row is followed by that
 * day's point entries. onRefresh picks the page from the action, fetches a list of day groups and
 * flattens it into mDataList with item types 1 and 2. getItemType and getViewHolder use those
 * types to choose the date or entry layout. Apart from the list itself, pageIndex is the only
 * state kept between requests.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorvotro.application.model.UserScoreDetailBean;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.DividerItemDecoration;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

public class UserScoreDetailActivity extends BaseListActivity<UserScoreDetailBean.ScoreBean> {

    /**
     * Page sent with each request: 1 after setup or a pull-to-refresh, and raised by one for each
     * load-more.
     */
    private int pageIndex;

    @Override
    protected void setUpTitle() {
        setUpTitle(R.string.title_score_detail);
    }

    @Override
    protected void setUpView() {
        // Turns the header into a 1 dp coloured line and leaves 50 dp below the list; load-more is
        // on because the history is fetched page by page.
        super.setUpView();
        LinearLayout llHeader = findViewById(R.id.llHeader);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llHeader.getLayoutParams();
        layoutParams.height = ViewUtils.dp2px(this, 1);
        llHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.color_dddddd));
        llHeader.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams recyclerParams = (RelativeLayout.LayoutParams) recycler.getLayoutParams();
        recyclerParams.setMargins(0, 0, 0, ViewUtils.dp2px(this, 50));
        recycler.setLayoutParams(recyclerParams);
        recycler.enableLoadMore(true);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        pageIndex = 1;
        // Only the first run creates the list and triggers the initial load.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        // Example: after pages 1 and 2 are loaded, a load-more sends page 3, and a pull sends page
        // 1 again.
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            pageIndex = 1;
        } else {
            pageIndex += 1;
        }
        OkGo.<BaseBean<List<UserScoreDetailBean>>>get(Api.URL_MINE_SCORE)
                .tag(this)
                .params("page", pageIndex)
                .execute(new JsonCallback<BaseBean<List<UserScoreDetailBean>>>(this) {

                    @Override
                    public void onSuccess(Response<BaseBean<List<UserScoreDetailBean>>> response) {
                        List<UserScoreDetailBean> mlist = response.body().resultData;
                        // A null or empty page changes nothing in the list, while pageIndex keeps
                        // its raised value.
                        if (mlist != null && mlist.size() > 0) {
                            if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                                mDataList.clear();
                            }
                            // Flatten each day into a date header (type 1) followed by its entries (type 2)
                            List<UserScoreDetailBean.ScoreBean> list = new ArrayList<>();
                            // Example: two days, the first with three entries and the second with
                            // none, give five rows: date, entry, entry, entry, date. The entry
                            // objects from the response are reused with their item type
                            // overwritten, while each date row is a new ScoreBean holding only the
                            // date.
                            for (UserScoreDetailBean bean : mlist) {
                                UserScoreDetailBean.ScoreBean header = new UserScoreDetailBean.ScoreBean();
                                header.setDateTime(bean.getDateTime());
                                header.setItemType(1);
                                list.add(header);
                                if (bean.getDetail() != null && bean.getDetail().size() > 0) {
                                    for (UserScoreDetailBean.ScoreBean entry : bean.getDetail()) {
                                        entry.setItemType(2);
                                        list.add(entry);
                                    }
                                }
                            }
                            mDataList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<UserScoreDetailBean>>> response) {
                        super.onError(response);
                        // A failed load-more is asked for again by the next one.
                        if (action != PullRecycler.ACTION_PULL_TO_REFRESH) {
                            pageIndex--;
                        }
                        recycler.onRefreshCompleted();
                    }
                });

    }

    @Override
    protected int getItemType(int position) {
        // Reads the type written during flattening; no header view is added here, so adapter
        // positions match list indices directly.
        return mDataList.get(position).getItemType();
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(null);
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Type 1 gets the date layout, and any other value gets the entry layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_score_first, parent, false);
            holder = new UserScoreDetailHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_score_second, parent, false);
            holder = new UserScoreDetailItemHolder(view);
        }
        return holder;
    }

    class UserScoreDetailHeaderViewHolder extends BaseViewHolder {

        TextView tvDate;

        public UserScoreDetailHeaderViewHolder(View viewItem) {
            super(viewItem);
            tvDate = viewItem.findViewById(R.id.tvDate);
        }

        @Override
        public void onBindViewHolder(int position) {
            UserScoreDetailBean.ScoreBean bean = mDataList.get(position);
            if (bean != null) {
                tvDate.setText(bean.getDateTime());
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }

    class UserScoreDetailItemHolder extends BaseViewHolder {

        TextView tvName;
        TextView tvCreateTime;
        TextView tvScore;

        public UserScoreDetailItemHolder(View viewItem) {
            super(viewItem);
            tvName = viewItem.findViewById(R.id.tvName);
            tvCreateTime = viewItem.findViewById(R.id.tvCreateTime);
            tvScore = viewItem.findViewById(R.id.tvScore);
        }

        @Override
        public void onBindViewHolder(int position) {
            UserScoreDetailBean.ScoreBean bean = mDataList.get(position);
            if (bean != null) {
                tvName.setText(StringUtils.getText(bean.getName()));
                tvCreateTime.setText(StringUtils.getText(bean.getDateTime()));
                // The entry's own type field, separate from its item type, picks the sign: 2 shows
                // the score with a minus, any other value with a plus.
                if (bean.getType() == 2) {
                    tvScore.setText("-" + StringUtils.getText(bean.getScore()));
                } else {
                    tvScore.setText("+" + StringUtils.getText(bean.getScore()));
                }
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending page requests started with tag(this).
        OkGo.getInstance().cancelTag(this);
    }
}
