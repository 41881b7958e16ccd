/*
 * Shows a paged feed of posts in a pull-to-refresh list. setUpData resets page to 1 and, on first
 * use, creates mDataList and starts a refresh. Each onRefresh then fetches one page from
 * Api.URL_MESSAGE_DYNAMIC and either replaces the rows (pull-to-refresh) or appends them
 * (load-more). MessageContentViewHolder binds one DynamicBean per row. Its click handlers open a
 * reward or service detail screen or the comment screen, or send a praise request that flips the
 * bean's praise flag and count in place. Every request is tagged with the fragment, so onDestroy
 * cancels any that are still pending.
 */
package com.dorvotro.application.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListFragment;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.DynamicBean;
import com.dorvotro.application.ui.RewardDetailActivity;
import com.dorvotro.application.ui.SquareCommentActivity;
import com.dorvotro.application.ui.ServiceDetailActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.DividerItemDecoration;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * List fragment over DynamicBean rows that uses the inherited recycler, adapter, mDataList and
 * mContext throughout; getFragment hands this same instance out wherever it is held as an
 * ITabFragment.
 */
public class MessageDynamicFragment extends BaseListFragment<DynamicBean> implements ITabFragment {


    /**
     * Page number sent with each request, starting at 1; onRefresh resets it on pull-to-refresh or
     * increments it before a load-more, and onError steps it back when that load-more fails.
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
        //开启加载更多
        recycler.enableLoadMore(true);
    }

    /**
     * page always returns to 1, but mDataList is created and a refresh started only on the first
     * call, so a later call keeps the rows already loaded and starts nothing.
     */
    @Override
    public void setUpData() {
        page = 1;
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(int action) {
        //action为1时下拉刷新，否则加载下一页
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 1;
        } else {
            page++;
        }
        // Tagged with the fragment so onDestroy cancels it; page has already been moved by the
        // branch above before the request is built.
        OkGo.<BaseBean<List<DynamicBean>>>get(Api.URL_MESSAGE_DYNAMIC)
                .tag(this)
                .params("page", page)
                .execute(new JsonCallback<BaseBean<List<DynamicBean>>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<DynamicBean>>> response) {
                        // Removals start at row 0, insertions after the rows kept. Example: 10
                        // rows shown and a refresh returns 8, so rows 0..9 are reported removed,
                        // then 8 rows from 0 are reported inserted. On load-more, 10 rows plus 10
                        // new means 10 rows from 10 are reported inserted.
                        int startPosition = 0;
                        List<DynamicBean> mList = response.body().resultData;
                        // A null or empty result leaves the list untouched, and page keeps the
                        // value set above, so an empty load-more is not stepped back.
                        if (mList != null && mList.size() > 0) {
                            int preSize = mDataList.size();
                            // Old rows are dropped only on pull-to-refresh, only when some were
                            // shown, and only after new rows have arrived, so a refresh that fails
                            // or returns nothing keeps what was on screen.
                            if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                                mDataList.clear();
                                adapter.notifyItemRangeRemoved(startPosition, preSize);
                            }
                            mDataList.addAll(mList);
                            adapter.notifyItemRangeInserted(mDataList.size() - mList.size(), mList.size());
                        }
                        // Runs on every success, with or without new rows, so the refresh or
                        // load-more indicator always stops.
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<DynamicBean>>> response) {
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
     * RecyclerView添加item的分割线
     */
    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(null);
    }

    /**
     * 子类实现，返回自定义的ViewHolder
     */
    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the row gets the parent's layout params
        // while the RecyclerView itself adds the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_dynamic, parent, false);
        return new MessageContentViewHolder(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this fragment, both the page loads and the praise
        // requests sent from rows.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Holder for one feed row. The constructor looks up the views and sizes the picture once.
     * onBindViewHolder fills every view from mDataList, setting visibility and click listeners
     * again on each bind so a reused row does not keep its earlier item's comments or handlers.
     */
    class MessageContentViewHolder extends BaseViewHolder {

        ImageView ivUserPhoto;
        ImageView ivPicture;
        TextView tvUserName;
        TextView tvCreateTime;
        TextView tvTitle;
        TextView tvAllText;
        TextView tvTag;
        TextView tvPraiseCount;
        TextView tvCommentCount;
        TextView tvCommentOne;
        TextView tvCommentTwo;
        TextView tvCommentThree;

        public MessageContentViewHolder(View viewItem) {
            super(viewItem);
            ivUserPhoto = viewItem.findViewById(R.id.ivUserPhoto);
            ivPicture = viewItem.findViewById(R.id.ivPicture);

            // Makes the picture square and as wide as the screen less ViewUtils.dp2px(mContext,
            // 30); with a 1080-pixel screen and 90 returned, it is 990 by 990. The cast requires
            // ivPicture's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivPicture.getLayoutParams();
            params.width = ViewUtils.getScreenWidth(mContext) - ViewUtils.dp2px(mContext, 30);
            params.height = params.width;
            ivPicture.setLayoutParams(params);

            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvCreateTime = viewItem.findViewById(R.id.tvCreateTime);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvAllText = viewItem.findViewById(R.id.tvAllText);
            tvTag = viewItem.findViewById(R.id.tvTag);
            tvPraiseCount = viewItem.findViewById(R.id.tvPraiseCount);
            tvCommentCount = viewItem.findViewById(R.id.tvCommentCount);
            tvCommentOne = viewItem.findViewById(R.id.tvCommentOne);
            tvCommentTwo = viewItem.findViewById(R.id.tvCommentTwo);
            tvCommentThree = viewItem.findViewById(R.id.tvCommentThree);
        }

        /**
         * 绑定数据
         */
        @Override
        public void onBindViewHolder(int position) {
            // Final so the listeners and praise callback below can capture it; they read and
            // change this same object, which stays in mDataList.
            final DynamicBean bean = mDataList.get(position);
            if (bean != null) {
                GlideImgManager.loadCircleImage(mContext, bean.getUserPhoto(), ivUserPhoto);
                tvUserName.setText(StringUtils.getText(bean.getUserName()));
                tvCreateTime.setText(StringUtils.getText(bean.getCreateTime()));
                // The picture shows only when the post has a content image. Tapping it, like
                // tapping the title or the full-text link, opens RewardDetailActivity when type is
                // 2 and ServiceDetailActivity otherwise, passing contentId under key_id.
                if (!StringUtils.isNullOrEmpty(bean.getContentImage())) {
                    ivPicture.setVisibility(View.VISIBLE);
                    GlideImgManager.loadImage(mContext, bean.getContentImage(), ivPicture);
                    ivPicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("key_id", bean.getContentId());
                            if (bean.getType() == 2) {
                                //悬赏详情
                                ISkipActivityUtil.startIntent(mContext, RewardDetailActivity.class, bundle);
                            } else {
                                //广场详情
                                ISkipActivityUtil.startIntent(mContext, ServiceDetailActivity.class, bundle);
                            }
                        }
                    });
                } else {
                    ivPicture.setVisibility(View.GONE);
                }

                // Three cases for the text. With no content, the title is blank and the full-text
                // link shows only for more than one image. Content without an image allows up to 8
                // lines, and content with an image allows 2. In those two cases, the link appears
                // only when the laid-out text has more lines than allowed.
                if (StringUtils.isNullOrEmpty(bean.getContent())) {
                    tvTitle.setText("");
                    if (bean.getImageSize() > 1) {//图片数量大于1的时候，显示全文信息
                        tvAllText.setVisibility(View.VISIBLE);
                    } else {
                        tvAllText.setVisibility(View.GONE);
                    }
                } else if (StringUtils.isNullOrEmpty(bean.getContentImage())) {
                    tvTitle.setMaxLines(8);
                    tvTitle.setText(StringUtils.getText(bean.getContent()));
                    // Posted so getLineCount is read after the new text has been laid out; read at
                    // once, it could still describe the earlier text.
                    tvTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tvTitle.getLineCount() > 8) {
                                tvAllText.setVisibility(View.VISIBLE);
                            } else {
                                tvAllText.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    tvTitle.setMaxLines(2);
                    tvTitle.setText(StringUtils.getText(bean.getContent()));
                    // Same deferred check as above, against the 2-line limit.
                    tvTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tvTitle.getLineCount() > 2) {
                                tvAllText.setVisibility(View.VISIBLE);
                            } else {
                                tvAllText.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                tvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_id", bean.getContentId());
                        if (bean.getType() == 2) {
                            //悬赏详情
                            ISkipActivityUtil.startIntent(mContext, RewardDetailActivity.class, bundle);
                        } else {
                            //广场详情
                            ISkipActivityUtil.startIntent(mContext, ServiceDetailActivity.class, bundle);
                        }
                    }
                });
                tvAllText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_id", bean.getContentId());
                        if (bean.getType() == 2) {
                            //悬赏详情
                            ISkipActivityUtil.startIntent(mContext, RewardDetailActivity.class, bundle);
                        } else {
                            //广场详情
                            ISkipActivityUtil.startIntent(mContext, ServiceDetailActivity.class, bundle);
                        }
                    }
                });
                // The count is shown as plain text, with a heart icon beside it that is red when
                // the post is praised and gray otherwise.
                tvPraiseCount.setText("" + bean.getPraiseCount());
                Drawable image;
                if (bean.isPraise()) {
                    image = getResources().getDrawable(R.drawable.ic_praise_red);
                } else {
                    image = getResources().getDrawable(R.drawable.ic_praise_gray);
                }
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first; left at zero, the icon would draw nothing.
                image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                tvPraiseCount.setCompoundDrawables(null, null, image, null);
                tvPraiseCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tagged with the fragment, not the listener, so onDestroy's
                        // cancelTag(this) covers this request too.
                        OkGo.<BaseBean<String>>get(Api.URL_MINE_PRAISE)
                                .tag(MessageDynamicFragment.this)
                                .params("contentId", bean.getContentId())
                                .execute(new JsonCallback<BaseBean<String>>(mContext) {
                                    @Override
                                    public void onSuccess(Response<BaseBean<String>> response) {
                                        // The request is the same either way, and the reply body
                                        // is not read, so the new state is the flag before the
                                        // call flipped. Example: 5 praises and not praised becomes
                                        // 6 with a red icon; praised with 6 becomes 5 with a gray
                                        // one.
                                        if (!bean.isPraise()) {
                                            Drawable image = getResources().getDrawable(R.drawable.ic_praise_red);
                                            image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                                            tvPraiseCount.setCompoundDrawables(null, null, image, null);
                                            bean.setPraise(true);
                                            bean.setPraiseCount(bean.getPraiseCount() + 1);
                                            tvPraiseCount.setText("" + bean.getPraiseCount());
                                            ToastUtils.getInstance().showToast("点赞成功");
                                        } else {
                                            Drawable image = getResources().getDrawable(R.drawable.ic_praise_gray);
                                            image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                                            tvPraiseCount.setCompoundDrawables(null, null, image, null);
                                            bean.setPraise(false);
                                            bean.setPraiseCount(bean.getPraiseCount() - 1);
                                            tvPraiseCount.setText("" + bean.getPraiseCount());
                                            ToastUtils.getInstance().showToast("取消点赞成功");
                                        }
                                    }

                                    @Override
                                    public void onError(Response<BaseBean<String>> response) {
                                        super.onError(response);
                                        // On failure only a toast is shown; the icon, count and
                                        // flag keep their values.
                                        ToastUtils.getInstance().showToast("点赞失败");
                                    }
                                });
                    }
                });
                tvCommentCount.setText("" + bean.getCommentCount());
                // Opens the comment screen with contentId under key_id, whatever the post's type.
                tvCommentCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_id", bean.getContentId());
                        ISkipActivityUtil.startIntent(mContext, SquareCommentActivity.class, bundle);
                    }
                });
                // Each label becomes " #label# ", joined directly, so labels a and b give " #a#
                // #b# ". With no labels the text is set empty, clearing tags a reused row showed.
                String tags = "";
                if (bean.getLable() != null && bean.getLable().size() > 0) {
                    for (String tag : bean.getLable()) {
                        tags = tags + " #" + tag + "# ";
                    }
                }
                tvTag.setText(tags);

                // All three comment lines are hidden first so a reused row drops earlier comments.
                // Then up to the first three are shown as name：content; a list of four or more
                // still shows only three.
                tvCommentOne.setVisibility(View.GONE);
                tvCommentTwo.setVisibility(View.GONE);
                tvCommentThree.setVisibility(View.GONE);

                if (bean.getCommentList() != null && bean.getCommentList().size() > 0) {
                    if (bean.getCommentList().size() == 1) {
                        tvCommentOne.setVisibility(View.VISIBLE);
                        tvCommentOne.setText(bean.getCommentList().get(0).getUserName()
                                + "："
                                + bean.getCommentList().get(0).getContent());
                    } else if (bean.getCommentList().size() == 2) {
                        tvCommentOne.setVisibility(View.VISIBLE);
                        tvCommentOne.setText(bean.getCommentList().get(0).getUserName()
                                + "："
                                + bean.getCommentList().get(0).getContent());
                        tvCommentTwo.setVisibility(View.VISIBLE);
                        tvCommentTwo.setText(bean.getCommentList().get(1).getUserName()
                                + "："
                                + bean.getCommentList().get(1).getContent());
                    } else {
                        tvCommentOne.setVisibility(View.VISIBLE);
                        tvCommentOne.setText(bean.getCommentList().get(0).getUserName()
                                + "："
                                + bean.getCommentList().get(0).getContent());
                        tvCommentTwo.setVisibility(View.VISIBLE);
                        tvCommentTwo.setText(bean.getCommentList().get(1).getUserName()
                                + "："
                                + bean.getCommentList().get(1).getContent());
                        tvCommentThree.setVisibility(View.VISIBLE);
                        tvCommentThree.setText(bean.getCommentList().get(2).getUserName()
                                + "："
                                + bean.getCommentList().get(2).getContent());
                    }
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
}
