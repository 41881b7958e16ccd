/*
 * Lists fans fetched page by page and lets the user choose from them, returning the choice to the
 * calling screen through setResult. The int extra key_type sets the mode. With 3, a row tap
 * returns that fan's bean. Otherwise each row has a check box whose state is stored on its bean,
 * and a title-bar action collects the checked ids into one string. onRefresh and its response
 * callback share page and mDataList: a pull-to-refresh replaces the rows and a load-more appends
 * to them. onDestroy cancels any request still running.
 */
package com.dorvotro.application.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.UserFansBean;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

// 选择粉丝
public class SelectFansActivity extends BaseListActivity<UserFansBean> {
    /**
     * Page number sent with each request; reset to 1 by a pull-to-refresh and raised by one for
     * every other action.
     */
    private int page;

    // 3: pick a single fan; otherwise: multi-select subscriptions
    private int type;
    @Override
    protected void setUpTitle() {
        // The mode is read here and defaults to 0; the request URL, the check box visibility and
        // the row tap all branch on it.
        type = getIntent().getIntExtra("key_type", 0);
        if (type == 3) {
            setUpTitle(R.string.title_selectfans);
        } else {
            setUpTitle(R.string.title_selectsubscribe);
            setRightText(R.string.select_complete);
            setRightTextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each checked bean adds its id and a comma, so ids 5 and 9 give "5,9," with a
                    // trailing comma. With nothing checked the string stays empty, and a toast is
                    // shown instead of finishing.
                    String ids = "";
                    if (null != mDataList && mDataList.size() > 0) {
                        for (UserFansBean bean : mDataList) {
                            if (bean.isChecked()) {
                                ids += bean.getId() + ",";
                            }
                        }
                    }
                    if (StringUtils.isNullOrEmpty(ids)) {
                        ToastUtils.getInstance().showToast("请选择关注人");
                    } else {
                        Intent data = new Intent();
                        data.putExtra("key_value", ids);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            });
        }

    }

    @Override
    protected void setUpView() {
        super.setUpView();
        // The header is shrunk to a 1dp grey strip, so it shows as a thin divider above the list.
        LinearLayout llHeader = findViewById(R.id.llHeader);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llHeader.getLayoutParams();
        layoutParams.height = ViewUtils.dp2px(this, 1);
        llHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.color_dddddd));
        llHeader.setLayoutParams(layoutParams);

        // A 50dp bottom margin keeps the list out of the lowest 50dp of its parent layout.
        RelativeLayout.LayoutParams recyclerParams = (RelativeLayout.LayoutParams) recycler.getLayoutParams();
        recyclerParams.setMargins(0, 0, 0, ViewUtils.dp2px(this, 50));
        recycler.setLayoutParams(recyclerParams);
        recycler.enableLoadMore(true);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        // The list is only created, and the first refresh only started, while mDataList is still
        // null, so an existing list is neither replaced nor refetched here.
        if (null == mDataList) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        // Any action other than pull-to-refresh is treated as load-more and moves to the next
        // page.
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 1;
        } else {
            page++;
        }

        // Mode 3 queries one endpoint and every other mode queries the other. The request is
        // tagged with this activity so onDestroy can cancel it.
        OkGo.<BaseBean<List<UserFansBean>>>get(type == 3 ? Api.URL_GOODS_SELECTFANS : Api.URL_GOODS_SELECTUER)
                .params("page", page)
                .tag(this)
                .execute(new JsonCallback<BaseBean<List<UserFansBean>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<UserFansBean>>> response) {
                        List<UserFansBean> mList = response.body().resultData;
                        if (null != mList && mList.size() > 0) {
                            // Old rows are cleared only on a pull-to-refresh that brought new
                            // rows. A null or empty page changes nothing, so the current rows stay
                            // on screen.
                            if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                                mDataList.clear();
                            }
                            mDataList.addAll(mList);
                            adapter.notifyDataSetChanged();
                        }

                        // Called on success and again in onError, so the recycler leaves its
                        // refreshing or loading state either way.
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<UserFansBean>>> response) {
                        super.onError(response);
                        recycler.onRefreshCompleted();
                    }
                });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.recycleview_item_selectfans, recycler, false);
        return new SelectFansViewHolder(view);
    }

    class SelectFansViewHolder extends BaseViewHolder {

        ImageView ivUserPhoto;

        TextView tvUserName;

        TextView tvRemark;

        RadioButton radCheck;

        public SelectFansViewHolder(View viewItem) {
            super(viewItem);

            ivUserPhoto = viewItem.findViewById(R.id.ivUserPhoto);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvRemark = viewItem.findViewById(R.id.tvRemark);
            radCheck = viewItem.findViewById(R.id.radCheck);
        }

        @Override
        public void onBindViewHolder(final int position) {
            // The bean is final so the check box listener below toggles the same bean this row was
            // bound to.
            final UserFansBean bean = mDataList.get(position);
            if (bean != null) {
                tvUserName.setText(bean.getName());
                // For example, 3 notes and 12 fans give "3条笔记12个粉丝".
                tvRemark.setText(bean.getArticleNum() + "条笔记" + bean.getFansNum() + "个粉丝");

                GlideImgManager.loadImage(SelectFansActivity.this, bean.getImage(), ivUserPhoto, ViewUtils.dp2px(SelectFansActivity.this, 40), ViewUtils.dp2px(SelectFansActivity.this, 40));
                // In mode 3 the check box is hidden, because a row tap returns the fan directly.
                if (type == 3){
                    radCheck.setVisibility(View.GONE);
                } else {
                    radCheck.setVisibility(View.VISIBLE);
                    radCheck.setChecked(bean.isChecked());
                }

                radCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checked state lives on the bean rather than the view, so a recycled
                        // row redraws it from the data after notifyItemChanged.
                        bean.setChecked(!bean.isChecked());
                        adapter.notifyItemChanged(position);
                    }
                });
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            UserFansBean bean = mDataList.get(position);
            // Row taps only act in mode 3; in multi-select mode only the check box and the title
            // action respond.
            if (null != bean && type == 3) {
                Intent data = new Intent();
                data.putExtra("key_bean", bean);
                data.putExtra("key_type", type);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no callback updates the list or
        // views after the screen is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
