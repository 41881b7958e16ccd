/*
 * Lists news items or notices page by page, with pull-to-refresh and load-more, and opens a detail
 * screen on tap. key_type picks the title and endpoint (1 for news, anything else for notices),
 * and pageIndex is the page sent with each request. Both endpoints fill the same mDataList of
 * NewsBean rows, which the inner view holder binds and reads on click. Every response, success or
 * error, ends with onRefreshCompleted so the recycler leaves its loading state.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.dorvotro.application.model.NewsBean;
import com.dorvotro.application.model.NoticeBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseListActivity<NewsBean> {

    /**
     * Zero-based page number. It is reset on pull-to-refresh and increased by one on each
     * load-more.
     */
    private int pageIndex;
    private int type;

    @Override
    protected void setUpTitle() {
        // Read here for the title and again in setUpData; the default of 1 means news.
        type = getIntent().getIntExtra("key_type", 1);
        setUpTitle(type == 1 ? R.string.title_newslist : R.string.title_messagelist);
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        // The header is shrunk to 1 dp and filled with color_dddddd, so it shows as a thin line
        // above the list.
        LinearLayout llHeader = findViewById(R.id.llHeader);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llHeader.getLayoutParams();
        layoutParams.height = ViewUtils.dp2px(this, 1);
        llHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.color_dddddd));
        llHeader.setLayoutParams(layoutParams);
        recycler.enableLoadMore(true);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        pageIndex = 0;
        type = getIntent().getIntExtra("key_type", 1);

        // Only the first setup creates the list and puts the recycler into refreshing; an existing
        // list is kept.
        if (mDataList == null) {
            mDataList = new ArrayList<NewsBean>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        // Example: after pages 0 and 1 have loaded, a pull asks for page 0 again, while another
        // load-more asks for page 2.
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            pageIndex = 0;
        } else {
            pageIndex++;
        }
        if (type == 1) {
            OkGo.<BaseBean<List<NewsBean>>>get(Api.URL_MINE_NEWSLIST)//
                    .params("page", pageIndex)
                    .tag(this)
                    .execute(new JsonCallback<BaseBean<List<NewsBean>>>(this) {
                        @Override
                        public void onSuccess(Response<BaseBean<List<NewsBean>>> response) {
                            List<NewsBean> mList = response.body().data;
                            if (mList != null && mList.size() > 0) {
                                // Old rows are cleared only on a pull-to-refresh that returned
                                // items, so an empty refresh keeps the previous rows. Load-more
                                // always appends.
                                if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH)
                                    mDataList.clear();
                                mDataList.addAll(mList);
                                adapter.notifyDataSetChanged();
                            }
                            recycler.onRefreshCompleted();
                        }

                        @Override
                        public void onError(Response<BaseBean<List<NewsBean>>> response) {
                            super.onError(response);
                            recycler.onRefreshCompleted();
                        }
                    });
        } else {
            // Notices arrive wrapped in a NoticeBean, and only its getNoticeLists rows are used.
            // They follow the same clear-and-append rules as the news branch.
            OkGo.<BaseBean<NoticeBean>>get(Api.URL_MINE_NOTICELIST)//
                    .params("page", pageIndex)
                    .tag(this)
                    .execute(new JsonCallback<BaseBean<NoticeBean>>(this) {
                        @Override
                        public void onSuccess(Response<BaseBean<NoticeBean>> response) {
                            NoticeBean notice = response.body().data;
                            if (notice != null && notice.getNoticeLists() != null && notice.getNoticeLists().size() > 0) {
                                if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH)
                                    mDataList.clear();
                                mDataList.addAll(notice.getNoticeLists());
                                adapter.notifyDataSetChanged();
                            }
                            recycler.onRefreshCompleted();
                        }

                        @Override
                        public void onError(Response<BaseBean<NoticeBean>> response) {
                            super.onError(response);
                            recycler.onRefreshCompleted();
                        }
                    });
        }
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_message, parent, false);
        return new MessageListViewHolder(view);
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the title bar's left button.
        onLeftBtnClick();
    }

    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Binds the title and date of the row at its position, and opens that row's detail on click.
     */
    class MessageListViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCreateTime;

        public MessageListViewHolder(View viewItem) {
            super(viewItem);

            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvCreateTime = viewItem.findViewById(R.id.tvCreateTime);
        }

        @Override
        public void onBindViewHolder(int position) {
            NewsBean bean = mDataList.get(position);
            if (bean != null) {
                tvTitle.setText(StringUtils.getText(bean.getTitle()));
                tvCreateTime.setText(StringUtils.getText(bean.getDate()));
            }
        }


        @Override
        public void onItemClick(View view, int position) {
            NewsBean bean = mDataList.get(position);
            if (bean != null) {
                Bundle bundle = new Bundle();
                // Passing type on makes the detail screen use the same kind of endpoint as this
                // list.
                bundle.putInt("key_id", bean.getId());
                bundle.putInt("key_type", type);
                ISkipActivityUtil.startIntent(MessageListActivity.this, MessageDetailActivity.class, bundle);
            }
        }
    }
}
