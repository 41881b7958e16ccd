/*
 * Fetches a paged list from Api.URL_MINE_FAVORITELiST and shows it grouped by date in the base
 * list screen. onRefresh requests a page and flattens each returned FavoriteBean into one date
 * header row (item type 1) followed by its entries (item type 2), then appends them to the shared
 * mDataList. getItemType hands that type to getViewHolder, which picks the header or entry holder,
 * and both holders read mDataList by adapter position. The page field is the paging cursor that
 * onRefresh resets, advances or rolls back, and requests carry the activity as tag so onDestroy
 * can cancel them.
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
import com.dorvotro.application.model.FavoriteBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.DividerItemDecoration;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

public class UserCollectActivity extends BaseListActivity<FavoriteBean.FavoriteResult> {

    /**
     * Page number sent with the next request: 1 after setUpData and after each pull-to-refresh,
     * raised by one for each load-more and lowered again when that load fails.
     */
    private int page;

    @Override
    protected void setUpTitle() {
        setUpTitle(R.string.title_collect);
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        // Turns the header area into a 1dp grey line above the list; the casts assume llHeader and
        // the recycler sit in a RelativeLayout, or a ClassCastException is thrown.
        LinearLayout llHeader = findViewById(R.id.llHeader);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llHeader.getLayoutParams();
        layoutParams.height = ViewUtils.dp2px(this, 1);
        llHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.color_dddddd));
        llHeader.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams recyclerParams = (RelativeLayout.LayoutParams) recycler.getLayoutParams();
        recyclerParams.setMargins(0, 0, 0, ViewUtils.dp2px(this, 50));
        recycler.enableLoadMore(true);
    }

    @Override
    protected void setUpData(Bundle bundle) {
        super.setUpData(bundle);
        // mDataList is created only when the base class left it null, and only then is the first
        // load started here; a list that already exists gets no new request.
        page = 1;
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        // Action 1 is a pull-to-refresh and restarts at page 1. Any other action loads the next
        // page, and page is advanced before the request is sent (and put back if it fails).
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 1;
        } else {
            page++;
        }
        // The request carries the current page and the activity as tag, which onDestroy uses to
        // cancel it.
        OkGo.<BaseBean<List<FavoriteBean>>>get(Api.URL_MINE_FAVORITELiST)
                .tag(this)
                .params("page", page)
                .execute(new JsonCallback<BaseBean<List<FavoriteBean>>>(this) {

                    @Override
                    public void onSuccess(Response<BaseBean<List<FavoriteBean>>> response) {
                        List<FavoriteBean> mlist = response.body().resultData;
                        // A null or empty page changes nothing in the list: on a refresh the old
                        // rows stay, and on a load-more the already raised page number is kept.
                        if (mlist != null && mlist.size() > 0) {
                            // Old rows are cleared only on a refresh and only once new rows have
                            // arrived, so the list is never blank between the request and its
                            // answer.
                            if (action == PullRecycler.ACTION_PULL_TO_REFRESH && mDataList.size() > 0) {
                                mDataList.clear();
                            }
                            List<FavoriteBean.FavoriteResult> list = new ArrayList<>();
                            // Example: date A with two entries and date B with none give [header
                            // A, entry, entry]; B gets no header, so every header is followed by
                            // at least one entry.
                            for (FavoriteBean bean : mlist) {
                                if (bean.getFavorites() != null && bean.getFavorites().size() > 0) {
                                    FavoriteBean.FavoriteResult header = new FavoriteBean.FavoriteResult();
                                    // Types 1 and 2 must match the viewType check in
                                    // getViewHolder; a header row's title field holds the date
                                    // string that UserCollectHeaderViewHolder shows.
                                    header.setItemType(1);
                                    header.setTitle(bean.getDate());
                                    list.add(header);
                                    for (FavoriteBean.FavoriteResult result : bean.getFavorites()) {
                                        result.setItemType(2);
                                        list.add(result);
                                    }
                                }
                            }
                            mDataList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                        // Called on every success, with rows or without, so the refresh or
                        // load-more indicator always ends.
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<FavoriteBean>>> response) {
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
    protected int getItemType(int position) {
        // The stored type, 1 for a date header and 2 for an entry, becomes the viewType passed to
        // getViewHolder.
        return mDataList.get(position).getItemType();
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Only type 1 gets the header layout; every other value is bound as an entry.
        if (viewType == 1) {
            //标题
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_collect_first, parent, false);
            holder = new UserCollectHeaderViewHolder(view);
        } else {
            //内容
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_collect_second, parent, false);
            holder = new UserCollectItemViewHolder(view);
        }
        return holder;
    }

    /**
     * Header row: shows the date that onRefresh put into the row's title; clicking it does
     * nothing.
     */
    class UserCollectHeaderViewHolder extends BaseViewHolder {
        TextView tvDate;

        public UserCollectHeaderViewHolder(View viewItem) {
            super(viewItem);
            tvDate = viewItem.findViewById(R.id.tvDate);
        }

        @Override
        public void onBindViewHolder(int position) {
            FavoriteBean.FavoriteResult bean = mDataList.get(position);
            if (bean != null) {
                tvDate.setText(bean.getTitle());
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }

    /**
     * Entry row: a title, an author name, an optional image, an optional author photo and a type
     * label shown in two views.
     */
    class UserCollectItemViewHolder extends BaseViewHolder {
        ImageView ivImage, ivUserPhoto;
        TextView tvServiceType, tvTitle, tvUserName, tvServiceType2;
        LinearLayout llUser;

        public UserCollectItemViewHolder(View viewItem) {
            super(viewItem);
            ivImage = viewItem.findViewById(R.id.ivImage);
            ivUserPhoto = viewItem.findViewById(R.id.ivUserPhoto);
            tvServiceType = viewItem.findViewById(R.id.tvServiceType);
            tvServiceType2 = viewItem.findViewById(R.id.tvServiceType2);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            llUser = viewItem.findViewById(R.id.llUser);
        }

        @Override
        public void onBindViewHolder(int position) {
            FavoriteBean.FavoriteResult bean = mDataList.get(position);
            if (bean != null) {
                // The label depends on whether the entry has an image: with one, type 3 reads "秀"
                // and any other positive type "心愿"; without one, type 1 reads "服务" and any other
                // positive type "悬赏". Example: type 2 shows "心愿" with an image and "悬赏" without. A
                // type of 0 or less hides both labels, and the two label views always get the same
                // text and visibility.
                if (!StringUtils.isNullOrEmpty(bean.getImage())) {
                    ivImage.setVisibility(View.VISIBLE);
                    if (bean.getType() > 0) {
                        tvServiceType.setVisibility(View.VISIBLE);
                        tvServiceType2.setVisibility(View.VISIBLE);
                        tvServiceType.setText(bean.getType() == 3 ? "秀" : "心愿");
                        tvServiceType2.setText(bean.getType() == 3 ? "秀" : "心愿");
                    } else {
                        tvServiceType.setVisibility(View.GONE);
                        tvServiceType2.setVisibility(View.GONE);
                    }
                    GlideImgManager.loadImage(UserCollectActivity.this, bean.getImage(), ivImage);
                } else {
                    if (bean.getType() > 0) {
                        tvServiceType2.setVisibility(View.VISIBLE);
                        tvServiceType.setVisibility(View.VISIBLE);
                        tvServiceType2.setText(bean.getType() == 1 ? "服务" : "悬赏");
                        tvServiceType.setText(bean.getType() == 1 ? "服务" : "悬赏");
                    } else {
                        tvServiceType.setVisibility(View.GONE);
                        tvServiceType2.setVisibility(View.GONE);
                    }
                    // Hiding the image here matters because holders are reused and an earlier row
                    // may have made it visible.
                    ivImage.setVisibility(View.GONE);
                }
                tvTitle.setText(StringUtils.getText(bean.getTitle()));
                tvUserName.setText(StringUtils.getText(bean.getUserName()));
                if (!StringUtils.isNullOrEmpty(bean.getUserImage())) {
                    ivUserPhoto.setVisibility(View.VISIBLE);
                    GlideImgManager.loadCircleImage(UserCollectActivity.this, bean.getUserImage(), ivUserPhoto);
                } else {
                    ivUserPhoto.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Opens a detail screen for the entry's serviceId, passed under "key_id": type 1 goes to
         * ServiceDetailActivity, and every other type, 3 included, goes to RewardDetailActivity.
         */
        @Override
        public void onItemClick(View view, int position) {
            FavoriteBean.FavoriteResult bean = mDataList.get(position);
            if (bean != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_id", bean.getServiceId());
                if (bean.getType() == 1) {
                    //服务广场
                    ISkipActivityUtil.startIntent(UserCollectActivity.this, ServiceDetailActivity.class, bundle);
                } else {
                    //悬赏
                    ISkipActivityUtil.startIntent(UserCollectActivity.this, RewardDetailActivity.class, bundle);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still running under this activity's tag, that is, those started by
        // onRefresh.
        OkGo.getInstance().cancelTag(this);
    }
}
