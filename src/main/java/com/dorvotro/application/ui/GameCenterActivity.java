/*
 * Shows a paged list of games from the server, each row with an image, name and description, and
 * opens a game's Android URL in a web screen when its row is tapped. setUpData seeds an empty
 * mDataList and starts a refresh. onRefresh then picks the page number from the action, fetches
 * that page with OkGo tagged to this activity, and merges the result into mDataList, which the
 * view holder reads by position. onDestroy cancels every request under that tag, so no callback
 * arrives after the screen is gone.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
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
import com.dorvotro.application.model.GameBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.DividerItemDecoration;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

public class GameCenterActivity extends BaseListActivity<GameBean> {
    /**
     * Page number sent as the pageIndex query parameter: set to 1 in setUpData and on
     * pull-to-refresh, and raised by one for each load-more.
     */
    private int pageIndex;

    @Override
    protected void setUpTitle() {
        setUpTitle(R.string.title_gamecenter);
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        // Turns the inherited header into a 1dp line in color_dddddd that divides the title from
        // the list.
        LinearLayout llHeader = findViewById(R.id.llHeader);
        // The cast requires llHeader to sit inside a RelativeLayout; any other parent throws
        // ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llHeader.getLayoutParams();
        layoutParams.height = ViewUtils.dp2px(this, 1);
        llHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.color_dddddd));
        llHeader.setLayoutParams(layoutParams);
        recycler.enableLoadMore(true);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        pageIndex = 1;
        // A list that already exists is kept and no automatic load starts; only a missing list is
        // created and triggers the first page.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(null);
    }

    @Override
    public void onRefresh(int action) {
        // action 1 means pull-to-refresh, anything else loads the next page
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }
        // Tagging with this ties the request to the cancelTag call in onDestroy.
        OkGo.<BaseBean<List<GameBean>>>get(Api.URL_MINE_GAMECENTER)
                .tag(this)
                .params("pageIndex", pageIndex)
                .execute(new JsonCallback<BaseBean<List<GameBean>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<GameBean>>> response) {
                        List<GameBean> mList = response.body().resultData;
                        // A null or empty page leaves the rows as they are, so a refresh that
                        // returns nothing still shows the old list.
                        if (mList != null && mList.size() > 0) {
                            // Old rows are cleared only after new ones have arrived, so the list
                            // stays filled while a pull-to-refresh is loading.
                            if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                                mDataList.clear();
                            }
                            mDataList.addAll(mList);
                            adapter.notifyDataSetChanged();
                        }
                        // Called on success, whether or not rows came back, so the refresh or
                        // load-more indicator always stops.
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<GameBean>>> response) {
                        super.onError(response);
                        // A failed load-more is asked for again by the next one.
                        if (action != PullRecycler.ACTION_PULL_TO_REFRESH) {
                            pageIndex--;
                        }
                        // Stops the indicator on failure too, after the page counter has been
                        // adjusted.
                        recycler.onRefreshCompleted();
                    }
                });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_game, parent, false);
        return new GameCenterViewHolder(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Binds one GameBean row and turns a tap into navigation. Both methods index mDataList
     * directly with the adapter position.
     */
    class GameCenterViewHolder extends BaseViewHolder {
        ImageView ivImage;
        TextView tvName, tvDesc;

        public GameCenterViewHolder(View viewItem) {
            super(viewItem);
            ivImage = viewItem.findViewById(R.id.ivImage);
            tvName = viewItem.findViewById(R.id.tvName);
            tvDesc = viewItem.findViewById(R.id.tvDesc);
        }

        @Override
        public void onBindViewHolder(int position) {
            GameBean bean = mDataList.get(position);
            if (bean != null) {
                // Image, name and description are filled only for a non-null bean;
                // StringUtils.getText wraps the name and description.
                GlideImgManager.loadImage(GameCenterActivity.this, bean.getImage(), ivImage);
                tvName.setText(StringUtils.getText(bean.getName()));
                tvDesc.setText(StringUtils.getText(bean.getInfo()));

            }
        }

        @Override
        public void onItemClick(View view, final int position) {
            GameBean bean = mDataList.get(position);
            // Rows without an Android URL ignore taps.
            if (bean != null && !StringUtils.isNullOrEmpty(bean.getAndroidUrl())) {
                Bundle bundle = new Bundle();
                // key_id carries the title string resource and key_url the page, the same keys
                // GiftDetailActivity reads from its intent.
                bundle.putInt("key_id", R.string.title_gamecenter);
                bundle.putString("key_url", bean.getAndroidUrl());
                ISkipActivityUtil.startIntent(GameCenterActivity.this, CommonWebActivity.class, bundle);
            }
        }
    }
}
