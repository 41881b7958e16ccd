/*
 * Shows a paged, pull-to-refresh list of feed items fetched from Api.URL_HOME, with a search
 * header that opens SearchActivity. setUpData prepares the inherited mDataList and starts
 * refreshing, and onRefresh then fills that list page by page. The inner view holder reads
 * mDataList by adapter position to bind each row. Praise and collect taps send a request for the
 * row's content id, then flip that row's flag, adjust its count in mDataList and rebind only that
 * row. The list, praise and collect requests are all tagged with the fragment, so onDestroy can
 * cancel whichever are still pending.
 */
package com.dorvotro.application.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dorvotro.application.ui.SquareCommentActivity;
import com.dorvotro.application.ui.UserIndexActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

public class HomeSubscribeFragment extends BaseListFragment<ServiceIndexBean> {

    // 翻页数
    private int page;
    private TextView etSearch;
    /**
     * Set to an empty string in setUpData and sent as the keyWords parameter on every list
     * request; nothing in this class changes it after that.
     */
    private String keyWords;

    /**
     * Puts the title under "name" and the number under "id" in the fragment arguments; nothing in
     * this class reads them back.
     */
    public static Fragment newInstance(String title, int fragmentsNum) {
        Bundle bundle = new Bundle();
        bundle.putString("name", title);
        bundle.putInt("id", fragmentsNum);
        Fragment fragment = new HomeSubscribeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Overridden with an empty body, so whatever the base class would do here is skipped for this
     * fragment.
     */
    @Override
    protected void initToolBar() {
        // 屏蔽toolbar
    }

    /**
     * Turns load-more on from the start, then adds the search header into llHeader rather than
     * into the recycler, so the header is not one of the adapter's rows.
     */
    @Override
    public void setUpView(View view) {
        super.setUpView(view);
        recycler.enableLoadMore(true);
        recycler.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_ffffff));

        LinearLayout llHeader = view.findViewById(R.id.llHeader);
        // Inflated with a null parent and then added by hand with addView.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.recycleview_header_subscribe, null);
        etSearch = headerView.findViewById(R.id.etSearch);
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 搜索
                Bundle bundle = new Bundle();
                // The value 0 is handed to SearchActivity under "key_type"; what it selects is
                // decided there.
                bundle.putInt("key_type", 0);
                ISkipActivityUtil.startIntent(mContext, SearchActivity.class, bundle);

            }
        });
        llHeader.addView(headerView);
    }

    /**
     * mDataList must be non-null before loading begins, because onSuccess calls clear and addAll
     * on it. Calling setRefreshing on the recycler is the only place loading starts; nothing in
     * this class calls onRefresh directly.
     */
    @Override
    public void setUpData() {
        // 获取数据
        keyWords = "";
        if (mDataList == null) {
            mDataList = new ArrayList<ServiceIndexBean>();
        }
        recycler.setRefreshing();
    }

    /**
     * Adjusts the page counter before sending the request. For example, a refresh sets page to 1
     * and two load-mores take it to 3. If a third load-more fails, page goes to 4 and back to 3 in
     * onError, so the next load-more asks for page 4 again.
     */
    @Override
    public void onRefresh(final int action) {
        // action 为 1 时是刷新操作,否则加载下一页
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 1;
        } else {
            page++;
        }
        OkGo.<BaseBean<List<ServiceIndexBean>>>post(Api.URL_HOME)
                .params("page", page)
                .params("type", 0)
                .params("keyWords", keyWords)
                .tag(this)
                .execute(new JsonCallback<BaseBean<List<ServiceIndexBean>>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<ServiceIndexBean>>> response) {
                        // resultData may be null, so both branches check it before use.
                        List<ServiceIndexBean> list = response.body().resultData;
                        // A refresh clears the list even when the new page is empty, so the screen
                        // shows no rows. Load-more is switched back on only when items arrived,
                        // since an earlier empty page may have turned it off.
                        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                            mDataList.clear();
                            if (list != null && list.size() > 0) {
                                mDataList.addAll(list);
                                recycler.enableLoadMore(true);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // The old size is captured before addAll and becomes the first
                            // inserted position. For example, with 10 rows and 10 new items, rows
                            // 10 to 19 are announced as inserted.
                            int positionStart = mDataList.size();
                            if (list != null && list.size() > 0) {
                                mDataList.addAll(list);
                                adapter.notifyItemRangeInserted(positionStart, list.size());
                            } else {
                                // An empty page ends paging until the next refresh with items.
                                // page is not rolled back here, so it stays at the number of the
                                // empty page.
                                recycler.enableLoadMore(false);
                            }
                        }
                        // Called after both success branches and in onError, so the refresh or
                        // load-more indicator is cleared whatever the outcome.
                        recycler.onRefreshCompleted();

                    }

                    // On failure mDataList is left as it was; only the page counter is restored
                    // for load-more.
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

    /**
     * 子类实现具体ViewHolder
     */
    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the recycler as parent but not attached, so the item layout's root layout
        // params apply when RecyclerView attaches the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycleview_item_subscribe, recycler, false);
        return new HomeSubscribeViewHolder(view);
    }

    /**
     * Looks up its child views once in the constructor. Every onBindViewHolder sets fresh click
     * listeners, so each listener captures the bean and position of the latest bind.
     */
    class HomeSubscribeViewHolder extends BaseViewHolder {
        // 用户头像
        ImageView ivUserPhoto;
        // 用户姓名
        TextView tvUserName;
        // 图片
        ImageView ivPicture;
        // 发布时间
        TextView tvCreateTime;
        // 标题
        TextView tvTitle;
        // 类型
        TextView tvType;
        // 评论
        TextView tvCommentCount;
        // 点赞
        TextView tvPraiseCount;
        // 收藏
        TextView tvCollectCount;
        // 分享
        ImageView ivShare;

        public HomeSubscribeViewHolder(View viewItem) {
            super(viewItem);
            ivUserPhoto = viewItem.findViewById(R.id.ivUserPhoto);
            ivShare = viewItem.findViewById(R.id.ivShare);
            ivPicture = viewItem.findViewById(R.id.ivPicture);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvCreateTime = viewItem.findViewById(R.id.tvCreateTime);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvType = viewItem.findViewById(R.id.tvType);
            tvPraiseCount = viewItem.findViewById(R.id.tvPraiseCount);
            tvCommentCount = viewItem.findViewById(R.id.tvCommentCount);
            tvCollectCount = viewItem.findViewById(R.id.tvCollectCount);
        }

        @Override
        public void onBindViewHolder(final int position) {
            final ServiceIndexBean bean = mDataList.get(position);
            if (bean != null) {
                tvUserName.setText(StringUtils.getText(bean.getUserName()));
                GlideImgManager.loadCircleImage(mContext, bean.getUserImage(), ivUserPhoto, ViewUtils.dp2px(mContext, 40), ViewUtils.dp2px(mContext, 40));
                ivShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 分享
                        ToastUtils.getInstance().showToast("分享");
                    }
                });

                // The picture is sized from the first image only. Width is the screen width minus
                // 30dp, and height is that width times the image's scale. For example, a 1080px
                // screen at density 3 gives 1080 - 90 = 990px; with scale 0.75 the height is
                // 742px, since 742.5 is truncated by the int cast. The cast to
                // RelativeLayout.LayoutParams requires ivPicture's parent to be a RelativeLayout.
                if (bean.getImageList() != null && bean.getImageList().size() > 0) {
                    ivPicture.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivPicture.getLayoutParams();
                    params.width = ViewUtils.getScreenWidth(mContext) - ViewUtils.dp2px(mContext, 30);
                    params.height = (int) (bean.getImageList().get(0).getScale() * params.width);
                    ivPicture.setLayoutParams(params);
                    GlideImgManager.loadImage(mContext, bean.getImageList().get(0).getImageUrl(), ivPicture, params.width, params.height);
                } else {
                    ivPicture.setVisibility(View.GONE);
                }

                tvCreateTime.setText(StringUtils.getText(bean.getCreateTime()));
                // Type 0 hides the tag and type 1 shows "心愿". Any other value leaves the tag's
                // text and visibility as a previous bind of this recycled view left them.
                if (bean.getType() == 0) {
                    tvType.setVisibility(View.GONE);
                } else if (bean.getType() == 1) {
                    tvType.setText("心愿");
                    tvType.setVisibility(View.VISIBLE);
                }
                tvTitle.setText(StringUtils.getText(bean.getTitle()));
                // The counts are concatenated to a String because setText(int) would treat a bare
                // int as a string resource id.
                tvCommentCount.setText("" + bean.getCommentCount());
                tvCollectCount.setText("" + bean.getCollectCount());
                tvPraiseCount.setText("" + bean.getPraiseCount());

                tvCommentCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 评论
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_id", bean.getContentId());
                        ISkipActivityUtil.startIntent(mContext, SquareCommentActivity.class, bundle);
                    }
                });
                // setBounds is needed because setCompoundDrawables draws each drawable at its
                // current bounds; without bounds the icon would not appear at its minimum size.
                Drawable drawable;
                if (bean.getIsPraise() > 0) {
                    drawable = getResources().getDrawable(R.drawable.ic_praise_selected);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                } else {
                    drawable = getResources().getDrawable(R.drawable.ic_praise_unselected);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                tvPraiseCount.setCompoundDrawables(drawable, null, null, null);
                Drawable drawableCollect;
                if (bean.getIsCollect() > 0) {
                    drawableCollect = getResources().getDrawable(R.drawable.ic_collect_selected);
                    drawableCollect.setBounds(0, 0, drawableCollect.getMinimumWidth(), drawableCollect.getMinimumHeight());
                } else {
                    drawableCollect = getResources().getDrawable(R.drawable.ic_collect_unselected);
                    drawableCollect.setBounds(0, 0, drawableCollect.getMinimumWidth(), drawableCollect.getMinimumHeight());
                }
                tvCollectCount.setCompoundDrawables(drawableCollect, null, null, null);

                tvPraiseCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getIsPraise is read when the click happens, not when the row is bound.
                        // After a successful toggle, notifyItemChanged rebinds the row, so the
                        // next click passes the updated flag.
                        praise(tvPraiseCount, position, bean.getContentId(), bean.getIsPraise());
                    }
                });
                tvCollectCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 收藏
                        collect(tvCollectCount, position, bean.getContentId(), bean.getIsCollect());
                    }
                });

                ivUserPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 用户主页
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_id", bean.getUserId());
                        ISkipActivityUtil.startIntent(mContext, UserIndexActivity.class,bundle);
                    }
                });
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            ServiceIndexBean bean = mDataList.get(position);
            if (bean != null) {
                // 服务详情
                Bundle bundle = new Bundle();
                bundle.putInt("key_id", bean.getContentId());
                ISkipActivityUtil.startIntent(mContext, ServiceDetailActivity.class, bundle);
            }
        }
    }

    /**
     * Clicks on the count view are disabled until the response arrives, so a second tap cannot
     * send an overlapping toggle. The request carries only contentId, and the local direction
     * comes from isPraise. For example, isPraise 0 with a count of 5 becomes 1 and 6, while
     * isPraise 1 with a count of 6 goes back to 0 and 5.
     */
    private void praise(final TextView tvPraiseCount, final int position, int contentId, final int isPraise) {
        tvPraiseCount.setClickable(false);
        OkGo.<BaseBean<String>>get(Api.URL_MINE_PRAISE)
                .tag(this)
                .params("contentId", contentId)
                .execute(new JsonCallback<BaseBean<String>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        tvPraiseCount.setClickable(true);
                        if (isPraise == 0) {
                            // 点赞
                            mDataList.get(position).setIsPraise(1);
                            mDataList.get(position).setPraiseCount(mDataList.get(position).getPraiseCount() + 1);
                            // Only the changed row is rebound; that rebind refreshes the icon, the
                            // count text and the click listeners.
                            adapter.notifyItemChanged(position);
                            ToastUtils.getInstance().showToast("点赞成功");
                        } else {
                            // 取消赞
                            mDataList.get(position).setIsPraise(0);
                            mDataList.get(position).setPraiseCount(mDataList.get(position).getPraiseCount() - 1);
                            adapter.notifyItemChanged(position);
                            ToastUtils.getInstance().showToast("取消点赞成功");
                        }

                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        // Nothing in mDataList is changed on error; the click is re-enabled so the
                        // user can retry.
                        super.onError(response);
                        tvPraiseCount.setClickable(true);
                        ToastUtils.getInstance().showToast("点赞失败");
                    }
                });
    }

    /**
     * Works the same way as praise, but sends a POST to Api.URL_MINE_FAVORITE and toggles the
     * collect flag and count. For example, isCollect 0 with a count of 2 becomes 1 and 3.
     */
    private void collect(final TextView tvCollectCount, final int position, int contentId, final int isCollect) {
        tvCollectCount.setClickable(false);
        OkGo.<BaseBean<String>>post(Api.URL_MINE_FAVORITE)
                .params("contentId", contentId)
                .tag(this)
                .execute(new JsonCallback<BaseBean<String>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        tvCollectCount.setClickable(true);
                        if (isCollect == 0) {
                            // 收藏
                            mDataList.get(position).setIsCollect(1);
                            mDataList.get(position).setCollectCount(mDataList.get(position).getCollectCount() + 1);
                            adapter.notifyItemChanged(position);
                            ToastUtils.getInstance().showToast("收藏成功");
                        } else {
                            // 取消收藏
                            mDataList.get(position).setIsCollect(0);
                            mDataList.get(position).setCollectCount(mDataList.get(position).getCollectCount() - 1);
                            adapter.notifyItemChanged(position);
                            ToastUtils.getInstance().showToast("取消收藏成功");
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        tvCollectCount.setClickable(true);
                        ToastUtils.getInstance().showToast("收藏失败");
                    }
                });
    }

    /**
     * Cancelling by the fragment tag stops the pending list, praise and collect requests, so their
     * callbacks do not touch mDataList or the adapter after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }
}
