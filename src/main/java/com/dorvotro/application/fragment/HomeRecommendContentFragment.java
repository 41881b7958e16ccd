/*
 * Shows one tab's feed of content items as a two-column staggered grid, fetched page by page from
 * the home endpoint for the tag id passed in the arguments. setUpData reads that id and creates
 * mDataList. onRefresh posts page, type, tagId and keyWords, then either replaces or appends to
 * mDataList, which the view holder reads at bind time. Tapping a praise count calls praise, which
 * flips that item's praise state in mDataList once the server answers and rebinds the row. Every
 * request is tagged with the fragment, so onDestroy can cancel any that are still pending.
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
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.ServiceIndexBean;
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

/**
 * 首页推荐内容
 */
public class HomeRecommendContentFragment extends BaseListFragment<ServiceIndexBean> implements ITabFragment {
    /**
     * Tag sent with each page request; setUpData reads it from the "id" argument, and it is 0 when
     * that argument is absent.
     */
    private int tagId;
    /**
     * 1-based page of the latest request: reset to 1 on pull-to-refresh, raised by one for
     * load-more, and stepped back when a load-more fails.
     */
    private int page;
    /**
     * Sent as the keyWords parameter; setUpData sets it to an empty string and nothing else in
     * this class assigns it.
     */
    private String keyWords;
    /**
     * 8dp in pixels, used both as the list padding and in the image width formula; it stays 0
     * until setUpView runs.
     */
    private int space = 0;

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Only "id" is read back by this class (in setUpData); "name" is stored but never read here.
     */
    public static Fragment newInstance(String name, int id) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putInt("id", id);
        HomeRecommendContentFragment fragment = new HomeRecommendContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    public void setUpView(View view) {
        super.setUpView(view);
        space = ViewUtils.dp2px(mContext, 8);
        recycler.enableLoadMore(true);
        // This padding adds to the 8dp that SpacesItemDecoration puts around every item, which is
        // why the image width below subtracts six spaces.
        recycler.setPadding(space, space, space, space);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the recycler to refresh on every resume, not only on first display.
        recycler.setRefreshing();
    }

    @Override
    public void setUpData() {
        tagId = getArguments().getInt("id", 0);
        keyWords = "";
        // Only the first setUpData creates the list and asks for a refresh, so a later call keeps
        // the items already loaded.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        // Any action other than pull-to-refresh counts as load-more.
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 1;
        } else {
            page += 1;
        }
        PostRequest request = OkGo.post(Api.URL_HOME)
                .params("page", page)
                .params("type", 1)
                .params("tagId", tagId)
                .params("keyWords", keyWords);
        request.tag(this)
                .execute(new JsonCallback<BaseBean<List<ServiceIndexBean>>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<ServiceIndexBean>>> response) {
                        List<ServiceIndexBean> resultBeen = response.body().resultData;
                        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                            // The list is cleared even when the response is empty, so an empty
                            // refresh leaves an empty grid. Load-more is re-enabled only when rows
                            // came back.
                            mDataList.clear();
                            if (resultBeen != null && resultBeen.size() > 0) {
                                mDataList.addAll(resultBeen);
                                recycler.enableLoadMore(true);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // The size before appending is where the new rows start. For example,
                            // 10 items plus 6 new ones notifies an insert of 6 rows from index 10.
                            int size = mDataList.size();
                            if (resultBeen != null && resultBeen.size() > 0) {
                                mDataList.addAll(resultBeen);
                                adapter.notifyItemRangeInserted(size, resultBeen.size());
                            } else {
                                // An empty page turns load-more off; only a later refresh that
                                // returns rows turns it back on.
                                recycler.enableLoadMore(false);
                            }
                        }

                        // Reached on both branches, so the refresh or load-more indicator always
                        // stops on success.
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<ServiceIndexBean>>> response) {
                        super.onError(response);
                        // A failed load-more is asked for again by the next one.
                        if (action != PullRecycler.ACTION_PULL_TO_REFRESH) {
                            // For example, if page 3 fails, page drops back to 2 and the next
                            // load-more sends 3 again.
                            page--;
                        }
                        recycler.onRefreshCompleted();
                    }
                });
    }

    @Override
    protected ILayoutManager getLayoutManager() {
        // Two vertical columns. GAP_HANDLING_NONE keeps the layout manager from moving items
        // between spans to close gaps.
        MyStaggeredGridLayoutManager gridLayoutManager = new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        return gridLayoutManager;
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        // Puts 8dp on every side of each item, so neighbouring cards are 16dp apart.
        return new SpacesItemDecoration(ViewUtils.dp2px(mContext, 8));
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycleview_item_wish, recycler, false);
        return new HomeRecommendViewHolder(view);
    }

    /**
     * Binds one card from mDataList by adapter position and wires its praise and avatar taps.
     */
    class HomeRecommendViewHolder extends BaseViewHolder {

        ChangeGasStationImageView ivImage;
        ImageView ivUserPhoto;
        TextView tvTitle;
        TextView tvUserName;
        TextView tvPraiseCount;

        public HomeRecommendViewHolder(View viewItem) {
            super(viewItem);
            ivImage = viewItem.findViewById(R.id.ivImage);
            ivUserPhoto = viewItem.findViewById(R.id.ivUserPhoto);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvPraiseCount = viewItem.findViewById(R.id.tvPraiseCount);
        }

        @Override
        public void onBindViewHolder(final int position) {
            final ServiceIndexBean resultBean = mDataList.get(position);
            if (resultBean != null) {
                tvUserName.setText(StringUtils.getText(resultBean.getUserName()));
                // Clears any compound drawable on the user name each time a recycled view is
                // bound.
                tvUserName.setCompoundDrawables(null, null, null, null);
                GlideImgManager.loadCircleImage(mContext, resultBean.getUserImage(), ivUserPhoto, ViewUtils.dp2px(mContext, 20), ViewUtils.dp2px(mContext, 20));
                tvTitle.setText(StringUtils.getText(resultBean.getTitle()));
                tvPraiseCount.setText(resultBean.getPraiseCount() + "");
                if (resultBean.getImageList() != null && resultBean.getImageList().size() > 0) {
                    ivImage.setVisibility(View.VISIBLE);
                    // The cast requires ivImage's parent in recycleview_item_wish to be a
                    // LinearLayout.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
                    // Each column loses 2 spaces of list padding plus 2 spaces of decoration per
                    // item across both items, 6 spaces in all. For example, a 1080px screen with
                    // space 24 gives (1080 − 144) / 2 = 468px. The height then follows the first
                    // image's scale, so a scale of 1.5 gives 702px.
                    params.width = (ViewUtils.getScreenWidth(mContext) - space * 6) / 2;
                    params.height = (int) (resultBean.getImageList().get(0).getScale() * params.width);
                    ivImage.setLayoutParams(params);
                    GlideImgManager.loadImage(mContext,
                            resultBean.getImageList().get(0).getImageUrl(), ivImage,
                            params.width, params.height);
                } else {
                    ivImage.setVisibility(View.GONE);
                }
                // Any isPraise above 0 counts as praised and gets the selected icon.
                if (resultBean.getIsPraise() > 0) {
                    Drawable praise = getResources().getDrawable(R.drawable.ic_praise_selected);
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so they
                    // are set to its intrinsic minimum size.
                    praise.setBounds(0, 0, praise.getMinimumWidth(), praise.getMinimumHeight());
                    tvPraiseCount.setCompoundDrawables(praise, null, null, null);
                } else {
                    Drawable praise = getResources().getDrawable(R.drawable.ic_praise_unselected);
                    praise.setBounds(0, 0, praise.getMinimumWidth(), praise.getMinimumHeight());
                    tvPraiseCount.setCompoundDrawables(praise, null, null, null);
                }
                // The listener captures the position and the isPraise value from bind time. After
                // a successful toggle, notifyItemChanged rebinds the row, so the next tap sees the
                // new state.
                tvPraiseCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        praise(tvPraiseCount, position, resultBean.getContentId(), resultBean.getIsPraise());
                    }
                });
                ivUserPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Opens the author's page, passing the user id under "key_id".
                        bundle.putInt("key_id", resultBean.getUserId());
                        ISkipActivityUtil.startIntent(mContext, UserIndexActivity.class, bundle);
                    }
                });
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            ServiceIndexBean resultBean = mDataList.get(position);
            if (resultBean != null) {
                Bundle bundle = new Bundle();
                // Opens the content detail page, passing the content id under "key_id".
                bundle.putInt("key_id", resultBean.getContentId());
                ISkipActivityUtil.startIntent(mContext, ServiceDetailActivity.class, bundle);
            }
        }
    }

    /**
     * Gives every item the same offset on all four sides. The value comes from the constructor,
     * not from the outer space field.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }

    /**
     * 点赞，取消点赞
     */
    private void praise(final TextView tvPraiseCount, final int position, int contentId, final int isPraise) {
        // The tap stays disabled until the request finishes, so a quick second tap cannot send a
        // second toggle. The request carries only contentId. Whether the item is liked or unliked
        // is decided locally from isPraise: 0 marks it praised with count +1, and anything else
        // marks it 0 with count −1.
        tvPraiseCount.setClickable(false);
        GetRequest request = OkGo.get(Api.URL_MINE_PRAISE)
                .tag(this)
                .params("contentId", contentId);
        request.execute(new JsonCallback<BaseBean<String>>(mContext) {
            @Override
            public void onSuccess(Response<BaseBean<String>> response) {
                if (isPraise == 0) {
                    mDataList.get(position).setIsPraise(1);
                    mDataList.get(position).setPraiseCount(mDataList.get(position).getPraiseCount() + 1);
                    // Rebinding the row refreshes the icon and count and replaces the click
                    // listener with one that holds the new isPraise.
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
                // On failure the item's state and count are left untouched and the tap is
                // re-enabled.
                tvPraiseCount.setClickable(true);
                ToastUtils.getInstance().showToast("点赞失败");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every pending request tagged with this fragment, both feed pages and praise
        // toggles, so their callbacks do not run after destruction.
        OkGo.getInstance().cancelTag(this);
    }
}
