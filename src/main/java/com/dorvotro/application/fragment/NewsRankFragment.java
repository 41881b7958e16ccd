/*
 * Shows a single-page list of news rankings, each row an image and a name that opens a rank detail
 * screen when tapped. setUpData creates the shared list once and starts a refresh, which leads the
 * pull recycler to call onRefresh. onRefresh fetches the rankings, fills mDataList and notifies
 * the adapter. The inner view holder reads rows from mDataList by position, so the list and the
 * adapter must change together.
 */
package com.dorvotro.application.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.dorvotro.application.model.RankBean;
import com.dorvotro.application.ui.RankDetailActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯排行榜
 */
public class NewsRankFragment extends BaseListFragment<RankBean> implements ITabFragment {


    @Override
    public Fragment getFragment() {
        return this;
    }


    @Override
    public void setUpView(View view) {
        super.setUpView(view);
        // The request carries no page parameter, so load-more is switched off and only
        // pull-to-refresh is offered.
        recycler.enableLoadMore(false);
    }

    @Override
    public void setUpData() {
        // The null check means loading starts only on the first call; later calls keep the current
        // rows and start no refresh.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(int action) {
        OkGo.<BaseBean<List<RankBean>>>get(Api.URL_NEWS_RANK)
                .tag(this)
                .execute(new JsonCallback<BaseBean<List<RankBean>>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<RankBean>>> response) {
                        List<RankBean> mList = response.body().resultData;
                        if (mList != null && mList.size() > 0) {
                            // Old rows are cleared only when a pull-to-refresh returns a non-empty
                            // list, so an empty or null result leaves the previous rankings on
                            // screen instead of blanking them.
                            if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                                mDataList.clear();
                            }
                            mDataList.addAll(mList);
                            adapter.notifyDataSetChanged();
                        }
                        // Ends the refresh indicator whether or not new rows came back; onError
                        // does the same, so a failed request also ends it.
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<RankBean>>> response) {
                        super.onError(response);
                        recycler.onRefreshCompleted();
                    }
                });
    }


    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_news_rank, parent, false);
        return new NewsRankViewHolder(view);
    }

    @Override
    protected void initToolBar() {

    }


    class NewsRankViewHolder extends BaseViewHolder {

        TextView tvName;
        ImageView ivImage;


        public NewsRankViewHolder(View viewItem) {
            super(viewItem);
            tvName = viewItem.findViewById(R.id.tvName);
            ivImage = viewItem.findViewById(R.id.ivImage);
        }

        @Override
        public void onBindViewHolder(int position) {
            // The position indexes mDataList directly, so it must match the adapter's item
            // positions.
            RankBean bean = mDataList.get(position);
            if (bean != null) {
                GlideImgManager.loadImage(mContext, bean.getRankImage(), ivImage);
                tvName.setText(StringUtils.getText(bean.getRankText()));
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            RankBean bean = mDataList.get(position);
            if (bean != null) {
                Bundle bundle = new Bundle();
                // The detail screen receives the rank id under "key_id".
                bundle.putInt("key_id", bean.getRankId());
                ISkipActivityUtil.startIntent(mContext, RankDetailActivity.class, bundle);
            }
        }
    }
}
