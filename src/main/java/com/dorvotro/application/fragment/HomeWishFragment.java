/*
 * Shows a two-column staggered grid of posts, each with a cover image, title, author and a like
 * counter, loaded page by page from Api.URL_HOME. setUpView builds the search header and sets the
 * shared padding; setUpData starts the first refresh, which makes BaseListFragment call onRefresh.
 * onRefresh keeps a page counter and fills mDataList, which HomeWishViewHolder reads by adapter
 * position. Tapping a like counter calls praise, which toggles the item's like state and count on
 * success. All requests are tagged with the fragment so onDestroy can cancel any still pending.
 */
package com.dorvotro.application.fragment;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.ServiceIndexBean;
import com.dorvotro.application.ui.SearchActivity;
import com.dorvotro.application.ui.ServiceDetailActivity;
import com.dorvotro.application.ui.UserIndexActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.imageview.ChangeGasStationImageView;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;
import com.dorvotro.application.widgets.pull.layoutmanager.ILayoutManager;
import com.dorvotro.application.widgets.pull.layoutmanager.MyStaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class HomeWishFragment extends BaseListFragment<ServiceIndexBean> {
    @Override
    protected void initToolBar() {

    }

    /**
     * Set to an empty string in setUpData and sent unchanged as the keyWords parameter of every
     * page request.
     */
    private String keyWords;
    private TextView etSearch;
    /**
     * Page number of the last request: 1 after a pull-to-refresh, one higher for each load-more,
     * and stepped back by one when a load-more fails.
     */
    private int page;

    /**
     * Stores name and id in the arguments Bundle under the keys "name" and "id".
     */
    public static Fragment newInstance(String name, int id) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putInt("id", id);
        HomeWishFragment fragment = new HomeWishFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setUpAdapter() {
        super.setUpAdapter();
    }

    @Override
    public void setUpView(View v) {
        super.setUpView(v);
        recycler.enableLoadMore(true);
        // Pixel value of 8dp, kept in the padding field because the view holder subtracts it when
        // it works out each cell's width.
        padding = ViewUtils.dp2px(mContext, 8);
        recycler.setPadding(padding, padding, padding, padding);
        LinearLayout llHeader = v.findViewById(R.id.llHeader);
        // The header goes into llHeader rather than into the adapter, so adapter positions are
        // plain indexes into mDataList.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.recycleview_header_wish, null);
        etSearch = headerView.findViewById(R.id.etSearch);
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_type", 2);
                ISkipActivityUtil.startIntent(mContext, SearchActivity.class, bundle);
            }
        });
        llHeader.addView(headerView);
    }

    @Override
    public void setUpData() {
        keyWords = "";
        // The first request is started only when the list does not exist yet; if mDataList
        // survives a view rebuild, the existing items are shown without a new request.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(int action) {
        // Example: after a pull, page is 1; two load-mores send 2 then 3; if the request for 3
        // fails, onError sets page back to 2.
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 1;
        } else {
            page++;
        }
        PostRequest request = OkGo.<BaseBean<List<ServiceIndexBean>>>post(Api.URL_HOME)
                .params("page", page)
                .params("type", 2)
                .params("keyWords", keyWords)
                .tag(this);
        request.execute(new JsonCallback<BaseBean<List<ServiceIndexBean>>>(mContext) {
            @Override
            public void onSuccess(Response<BaseBean<List<ServiceIndexBean>>> response) {
                List<ServiceIndexBean> list = response.body().resultData;
                // A refresh replaces the whole list; an empty answer leaves it empty but still
                // redraws it.
                if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                    mDataList.clear();
                    if (list != null && list.size() > 0) {
                        mDataList.addAll(list);
                        // Load-more is switched back on here because an empty load-more page turns
                        // it off below.
                        recycler.enableLoadMore(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // The old size is read before addAll so the inserted range starts at the old
                    // end: 20 items plus 10 new gives notifyItemRangeInserted(20, 10).
                    int size = mDataList.size();
                    if (list != null && list.size() > 0) {
                        mDataList.addAll(list);
                        adapter.notifyItemRangeInserted(size, list.size());
                    } else {
                        // An empty page means nothing more to fetch, so load-more stays off until
                        // the next refresh that brings items.
                        recycler.enableLoadMore(false);
                    }
                }
                // Ends the refresh or load-more indicator on every success path.
                recycler.onRefreshCompleted();
            }

            @Override
            public void onError(Response<BaseBean<List<ServiceIndexBean>>> response) {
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
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycleview_item_wish, recycler, false);
        return new HomeWishViewHolder(view);
    }

    @Override
    protected ILayoutManager getLayoutManager() {
        MyStaggeredGridLayoutManager layoutManager = new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the layout manager does not move items between the two columns to
        // close gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        return layoutManager;
    }

    /**
     * In pixels; 0 until setUpView runs, and read by HomeWishViewHolder when it sizes images.
     */
    int padding;

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        // Same 8dp as the recycler padding, which the cell width formula in onBindViewHolder
        // relies on.
        return new SpacesItemDecoration(ViewUtils.dp2px(mContext, 8));
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each side of each item gets space, so two neighbouring items are 2 × space apart and
            // an edge item sits space in from the recycler padding.
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }

    class HomeWishViewHolder extends BaseViewHolder {
        ChangeGasStationImageView ivImage;
        ImageView ivUserPhoto;
        TextView tvTitle;
        TextView tvUserName;
        TextView tvPraiseCount;

        public HomeWishViewHolder(View viewItem) {
            super(viewItem);
            ivImage = viewItem.findViewById(R.id.ivImage);
            ivUserPhoto = viewItem.findViewById(R.id.ivUserPhoto);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvPraiseCount = viewItem.findViewById(R.id.tvPraiseCount);
        }

        @Override
        public void onBindViewHolder(final int position) {
            // No header lives in the adapter, so position indexes mDataList directly.
            final ServiceIndexBean bean = mDataList.get(position);
            if (bean != null) {
                tvUserName.setText(StringUtils.getText(bean.getUserName()));
                GlideImgManager.loadCircleImage(mContext,
                        bean.getUserImage(), ivUserPhoto,
                        ViewUtils.dp2px(mContext, 20), ViewUtils.dp2px(mContext, 20));
                tvTitle.setText(StringUtils.getText(bean.getTitle()));
                tvPraiseCount.setText("" + bean.getPraiseCount());
                if (bean.getImageList() != null && bean.getImageList().size() > 0) {
                    ivImage.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
                    // Screen width minus six paddings (two of recycler padding plus four
                    // decoration sides across two columns), halved: with padding 16px on a 1080px
                    // screen, (1080 − 96) / 2 = 492px.
                    params.width = (ViewUtils.getScreenWidth(mContext) - padding * 6) / 2;
                    // The height follows the first image's scale, so 492px wide with a scale of
                    // 1.5 gives 738px.
                    params.height = (int) (params.width * bean.getImageList().get(0).getScale());
                    ivImage.setLayoutParams(params);
                    GlideImgManager.loadImage(mContext, bean.getImageList().get(0).getImageUrl(), ivImage, params.width, params.height);
                } else {
                    // Without images the cell collapses to its text rows.
                    ivImage.setVisibility(View.GONE);
                }
                Drawable image = null;
                if (bean.getIsPraise() > 0) {
                    image = getResources().getDrawable(R.drawable.ic_praise_selected);
                    // setCompoundDrawables uses the bounds as set, so a drawable without setBounds
                    // would not be drawn.
                    image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                } else {
                    image = getResources().getDrawable(R.drawable.ic_praise_unselected);
                    image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                }
                tvPraiseCount.setCompoundDrawables(image, null, null, null);

                tvPraiseCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isPraise is the value at bind time; after a successful toggle
                        // notifyItemChanged rebinds the row, so the next tap sends the updated
                        // value.
                        praise(tvPraiseCount, position, bean.getContentId(), bean.getIsPraise());
                    }
                });
                ivUserPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_id", bean.getUserId());
                        ISkipActivityUtil.startIntent(mContext, UserIndexActivity.class, bundle);
                    }
                });
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            ServiceIndexBean bean = mDataList.get(position);
            if (bean != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_id", bean.getContentId());
                ISkipActivityUtil.startIntent(mContext, ServiceDetailActivity.class, bundle);
            }
        }
    }

    /**
     * The same GET to Api.URL_MINE_PRAISE is sent for both liking and unliking; which one happened
     * is decided locally from isPraise.
     */
    private void praise(final TextView tvPraiseCount, final int position, int contentId, final int isPraise) {
        // Ignores further taps on this counter until the answer arrives, so one row cannot have
        // two toggles in flight.
        tvPraiseCount.setClickable(false);
        GetRequest request = OkGo.<BaseBean<String>>get(Api.URL_MINE_PRAISE)
                .tag(this)
                .params("contentId", contentId);
        request.execute(new JsonCallback<BaseBean<String>>(mContext) {
            @Override
            public void onSuccess(Response<BaseBean<String>> response) {
                // A value of 0 becomes liked with the count raised by one; any other value becomes
                // unliked with the count lowered by one.
                if (isPraise == 0) {
                    mDataList.get(position).setIsPraise(1);
                    mDataList.get(position).setPraiseCount(mDataList.get(position).getPraiseCount() + 1);
                    adapter.notifyItemChanged(position);
                    ToastUtils.getInstance().showToast("点赞成功");
                } else {
                    mDataList.get(position).setIsPraise(0);
                    mDataList.get(position).setPraiseCount(mDataList.get(position).getPraiseCount() - 1);
                    adapter.notifyItemChanged(position);
                    ToastUtils.getInstance().showToast("取消点赞成功");
                }
                tvPraiseCount.setClickable(true);
            }

            @Override
            public void onError(Response<BaseBean<String>> response) {
                super.onError(response);
                // On failure the item's state is left untouched and the counter becomes tappable
                // again.
                tvPraiseCount.setClickable(true);
                ToastUtils.getInstance().showToast("点赞失败");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every request tagged with this fragment so no callback touches the recycler after
        // destruction.
        OkGo.getInstance().cancelTag(this);
    }
}
