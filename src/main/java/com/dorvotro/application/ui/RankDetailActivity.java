/*
 * Shows one of three ranking lists, chosen by the integer "key_id" intent extra: 1 gives a tag
 * ranking laid out two entries per row, 2 a ranking of people with photos, and any other value a
 * content ranking. The id picks the title, the header label, the view holder that getViewHolder
 * builds and the rankId parameter of the single GET request in onRefresh. Fetched beans are copied
 * into mDataList. The three inner view holders read that list with their position shifted by one
 * for the header view. Requests tagged with the activity are cancelled in onDestroy.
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
import com.dorvotro.application.model.RankDetailBean;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.DividerItemDecoration;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行详情
 */
public class RankDetailActivity extends BaseListActivity<RankDetailBean> {

    /**
     * Ranking kind from the intent, 1 when the extra is absent, and shared by the title, header,
     * request and view holder choice.
     */
    private int id;

    @Override
    protected void setUpTitle() {
        // Runs before setUpData, so the id is read from the intent here for the title.
        id = getIntent().getIntExtra("key_id", 1);
        // Uses the same three-way mapping as getViewHolder: 1 and 2 pick their own titles, and
        // every other value, 3 included, falls to the content title.
        setUpTitle(id == 1 ? R.string.title_news_rank_tag : (id == 2 ? R.string.title_news_rank_kol : R.string.title_news_rank_content));
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        LinearLayout llHeader = findViewById(R.id.llHeader);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llHeader.getLayoutParams();
        // The header container is shrunk to 1dp with a color_dddddd background, so it draws as a
        // thin rule above the list instead of holding content.
        layoutParams.height = ViewUtils.dp2px(this, 1);
        llHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.color_dddddd));
        llHeader.setLayoutParams(layoutParams);
        // Load-more is switched off because the ranking comes back in one request with no page
        // parameter.
        recycler.enableLoadMore(false);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        // Reads the same extra with the same default as setUpTitle, so the value matches the one
        // that chose the title.
        id = getIntent().getIntExtra("key_id", 1);
        // Inflated without a parent because the adapter takes it as its header view, and this
        // header is why every holder reads mDataList at position - 1.
        View headView = LayoutInflater.from(this).inflate(R.layout.recycleview_header_rank_detail, null);
        TextView tvName = headView.findViewById(R.id.tvName);
        tvName.setText(id == 1 ? "标签" : (id == 2 ? "达人" : "内容"));
        recycler.getAdapter().setHeaderView(headView);

        // A list is created and a refresh requested only when no list exists yet, so a list that
        // is already present is kept as it is.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        // rankId carries the same id that chose the layout, so the rows fetched match the holder
        // type built for them.
        OkGo.<BaseBean<List<RankDetailBean>>>get(Api.URL_NEWS_RANK_DETAIL).params("rankId", id).tag(this).execute(new JsonCallback<BaseBean<List<RankDetailBean>>>(this) {

            @Override
            public void onSuccess(Response<BaseBean<List<RankDetailBean>>> response) {
                List<RankDetailBean> mList = response.body().resultData;
                // An empty or missing result leaves mDataList untouched, even on pull-to-refresh,
                // so the previous rows stay on screen while the spinner is still stopped below.
                if (mList != null && mList.size() > 0) {
                    // Only a pull-to-refresh replaces the rows, and any other action appends to
                    // them.
                    if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                        mDataList.clear();
                    }
                    if (id == 1){
                        // 标签排行每行显示两项
                        List<RankDetailBean> list = new ArrayList<>();
                        // Pairs neighbours into one bean: the left half keeps the name and id of
                        // item i and the right half takes item i + 1. With five items the rows are
                        // (0,1), (2,3) and (4, none), which gives three beans.
                        for (int i = 0; i < mList.size(); i += 2) {
                            RankDetailBean bean = new RankDetailBean();
                            bean.setName(mList.get(i).getName());
                            bean.setId(mList.get(i).getId());
                            if (i + 1 < mList.size()){
                                bean.setNextId(mList.get(i + 1).getId());
                                bean.setNextName(mList.get(i + 1).getName());
                            } else {
                                // A lone last item gets nextId 0 and an empty name, which
                                // TagRankViewHolder reads as having no right half, so it hides
                                // rlRight.
                                bean.setNextId(0);
                                bean.setNextName("");
                            }
                            list.add(bean);
                        }
                        mDataList.addAll(list);
                    } else {
                        mDataList.addAll(mList);
                    }
                    adapter.notifyDataSetChanged();
                }
                recycler.onRefreshCompleted();
            }

            @Override
            public void onError(Response<BaseBean<List<RankDetailBean>>> response) {
                super.onError(response);
                // Stopping the spinner on error as well keeps the list from staying in its
                // refreshing state after a failed request.
                recycler.onRefreshCompleted();
            }
        });
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(null);
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        int layoutId = 0;
        BaseViewHolder holder = null;
        // Layout and holder type follow id, which does not change after setup, so viewType is not
        // consulted.
        if (id == 1){
            layoutId = R.layout.recycleview_item_rank_detail_tag;
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            holder = new TagRankViewHolder(view);
        } else if (id == 2){
            layoutId = R.layout.recycleview_item_rank_detail_kol;
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            holder = new KolRankViewHolder(view);
        } else {
            layoutId = R.layout.recycleview_item_rank_detail_content;
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            holder = new ContentRankViewHolder(view);
        }
        return holder;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the OkGo requests tagged with this activity, so their callbacks do not reach the
        // list after the screen is gone.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Row for the content ranking, showing a circular image, the name and the bean's id as its
     * number.
     */
    class ContentRankViewHolder extends BaseViewHolder {

        ImageView ivImage;
        TextView tvTitle;
        TextView tvNum;

        public ContentRankViewHolder(View viewItem) {
            super(viewItem);
            ivImage = viewItem.findViewById(R.id.ivImage);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvNum = viewItem.findViewById(R.id.tvNum);
        }

        @Override
        public void onItemClick(View view, int position) {
        }

        @Override
        public void onBindViewHolder(int position) {
            // Position 0 is the header view, so the list index is position - 1.
            RankDetailBean bean = mDataList.get(position - 1);
            if (bean != null){
                GlideImgManager.loadCircleImage(RankDetailActivity.this, bean.getImage(), ivImage);
                tvTitle.setText(StringUtils.getText(bean.getName()));
                tvNum.setText(bean.getId() + "");
                // Ids 1 to 3 get the color_ff8612 badge and all others get color_958c82, so an id
                // of 3 is highlighted and 4 is not.
                if (bean.getId() <= 3){
                    tvNum.setBackgroundColor(ContextCompat.getColor(RankDetailActivity.this, R.color.color_ff8612));
                } else {
                    tvNum.setBackgroundColor(ContextCompat.getColor(RankDetailActivity.this, R.color.color_958c82));
                }
            }
        }
    }

    /**
     * Row for the tag ranking that shows the two halves of a merged bean from onRefresh side by
     * side.
     */
    class TagRankViewHolder extends BaseViewHolder {

        TextView tvName;
        TextView tvNum;
        RelativeLayout rlLeft;
        RelativeLayout rlRight;
        TextView tvNextName;
        TextView tvNextNum;

        public TagRankViewHolder(View viewItem) {
            super(viewItem);
            tvName = viewItem.findViewById(R.id.tvName);
            tvNum = viewItem.findViewById(R.id.tvNum);
            rlLeft = viewItem.findViewById(R.id.rlLeft);
            rlRight = viewItem.findViewById(R.id.rlRight);
            tvNextName = viewItem.findViewById(R.id.tvNextName);
            tvNextNum = viewItem.findViewById(R.id.tvNextNum);
        }

        @Override
        public void onItemClick(View view, int position) {
        }

        @Override
        public void onBindViewHolder(int position) {
            RankDetailBean bean = mDataList.get(position - 1);
            if (bean != null){
                tvName.setText(StringUtils.getText(bean.getName()));
                tvNum.setText(bean.getId() + "");
                // The left half checks ids 1 and 3 and the right half below checks 2. If ids run
                // 1, 2, 3, 4 in list order, the first row highlights 1 and 2, and the second
                // highlights 3 but not 4.
                if (bean.getId() == 1 || bean.getId() == 3){
                    tvNum.setBackgroundColor(ContextCompat.getColor(RankDetailActivity.this, R.color.color_ff8612));
                } else {
                    tvNum.setBackgroundColor(ContextCompat.getColor(RankDetailActivity.this, R.color.color_958c82));
                }

                // nextId 0 marks a row with no right half, and both branches set rlRight's
                // visibility because holders are reused across rows.
                if (bean.getNextId() == 0){
                    rlRight.setVisibility(View.GONE);
                } else {
                    rlRight.setVisibility(View.VISIBLE);
                    tvNextName.setText(StringUtils.getText(bean.getNextName()));
                    tvNextNum.setText(bean.getNextId() + "");
                    if (bean.getNextId() == 2){
                        tvNextNum.setBackgroundColor(ContextCompat.getColor(RankDetailActivity.this, R.color.color_ff8612));
                    } else {
                        tvNextNum.setBackgroundColor(ContextCompat.getColor(RankDetailActivity.this, R.color.color_958c82));
                    }
                }
            }
        }
    }

    /**
     * Row for the people ranking, with a circular user photo, the name and an id badge coloured
     * the same way as the content ranking.
     */
    class KolRankViewHolder extends BaseViewHolder {

        ImageView ivUserPhoto;
        TextView tvUserName;
        TextView tvNum;

        public KolRankViewHolder(View viewItem) {
            super(viewItem);
            ivUserPhoto = viewItem.findViewById(R.id.ivUserPhoto);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvNum = viewItem.findViewById(R.id.tvNum);
        }

        @Override
        public void onItemClick(View view, int position) {
        }

        @Override
        public void onBindViewHolder(int position) {
            RankDetailBean bean = mDataList.get(position - 1);
            if (bean != null){
                GlideImgManager.loadCircleImage(RankDetailActivity.this, bean.getImage(), ivUserPhoto);
                tvUserName.setText(StringUtils.getText(bean.getName()));
                tvNum.setText(bean.getId() + "");
                if (bean.getId() <= 3){
                    tvNum.setBackgroundColor(ContextCompat.getColor(RankDetailActivity.this, R.color.color_ff8612));
                } else {
                    tvNum.setBackgroundColor(ContextCompat.getColor(RankDetailActivity.this, R.color.color_958c82));
                }
            }
        }
    }
}
