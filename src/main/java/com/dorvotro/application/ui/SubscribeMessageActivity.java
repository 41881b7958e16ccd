/*
 * Lists follow messages page by page in a pull-to-refresh list, each row showing a user, a
 * message, a time and a follow button. setUpData creates mDataList once and starts the first
 * refresh. onRefresh then fetches the page held in page, and the row holders bind from mDataList.
 * A tap on the follow button goes through subScribe, which calls the follow or unfollow endpoint
 * and, on success, refreshes the list from page 1 so the button labels come from the server again.
 * Requests are tagged with the activity and cancelled in onDestroy.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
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
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.FollowBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

public class SubscribeMessageActivity extends BaseListActivity<FollowBean> {

    /**
     * Page last requested: 1 after pull-to-refresh, and one more for each load-more.
     */
    private int page;

    @Override
    protected void setUpTitle() {
        setUpTitle(R.string.title_subscribe);
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        // The header area becomes a 1 dp grey divider above the list. Its layout params are cast
        // to RelativeLayout's, so its parent in the layout must be a RelativeLayout.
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
        // The list is created and the first load started only when no list exists yet.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {

        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 1;
        } else {
            page++;
        }
        OkGo.get(Api.URL_MESSAGE_FOLLOW).params("page", page).tag(this).execute(new JsonCallback<BaseBean<List<FollowBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseBean<List<FollowBean>>> response) {
                // Old rows are cleared only when a pull-to-refresh returns a non-empty page. A
                // null or empty page leaves mDataList as it was, and a load-more appends.
                List<FollowBean> mList = response.body().resultData;
                if (mList != null && mList.size() > 0) {
                    if (mDataList.size() > 0) {
                        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                            mDataList.clear();
                        }
                    }
                    mDataList.addAll(mList);
                }


                adapter.notifyDataSetChanged();
                recycler.onRefreshCompleted();
            }

            @Override
            public void onError(Response<BaseBean<List<FollowBean>>> response) {
                super.onError(response);
                // On failure only the refresh indicator is stopped, and the list keeps its rows.
                recycler.onRefreshCompleted();
            }
        });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated against recycler to get its layout params but are not attached, since
        // the adapter attaches them.
        View view = LayoutInflater.from(this).inflate(R.layout.recycleview_item_messagesubscribe, recycler, false);
        return new FollowViewHolder(view);
    }


    class FollowViewHolder extends BaseViewHolder {
        ImageView ivUserPhoto;
        TextView tvUserName;
        TextView tvRemark;
        TextView tvCreateTime;
        TextView tvSubscribe;

        public FollowViewHolder(View viewItem) {
            super(viewItem);
            ivUserPhoto = viewItem.findViewById(R.id.ivUserPhoto);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvRemark = viewItem.findViewById(R.id.tvRemark);
            tvCreateTime = viewItem.findViewById(R.id.tvCreateTime);
            tvSubscribe = viewItem.findViewById(R.id.tvSubscribe);
        }


        @Override
        public void onBindViewHolder(int position) {

            final FollowBean bean = mDataList.get(position);
            if (bean != null) {
                // The avatar is loaded as a 30 dp circle, and tapping it opens that user's profile
                // with the id under "key_id".
                GlideImgManager.loadCircleImage(SubscribeMessageActivity.this, bean.getUserImage(), ivUserPhoto, ViewUtils.dp2px(SubscribeMessageActivity.this, 30), ViewUtils.dp2px(SubscribeMessageActivity.this, 30));
                ivUserPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_id", bean.getUserId());
                        ISkipActivityUtil.startIntent(SubscribeMessageActivity.this, UserIndexActivity.class, bundle);
                    }
                });

                tvUserName.setText(StringUtils.getText(bean.getUserName()));
                tvRemark.setText(StringUtils.getText(bean.getContent()));
                tvCreateTime.setText(StringUtils.getText(bean.getCreateDate()));
                // An isFollowed of "1" picks the label for a followed user, matching subScribe,
                // which then calls the unfollow endpoint; any other value picks the other label.
                if (bean.getIsFollowed().equals("1")) {
                    tvSubscribe.setText("已关注");
                } else {
                    tvSubscribe.setText("关注");
                }

                tvSubscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The flag and id come from the bean captured at bind time, not reread at
                        // tap time.
                        subScribe(tvSubscribe, bean.getIsFollowed(), bean.getUserId());
                    }
                });

            }
        }

        @Override
        public void onItemClick(View view, int position) {
            final FollowBean bean = mDataList.get(position);

        }
    }

    /**
     * Disables the button until the request ends, so repeated taps don't send duplicate requests,
     * and re-enables it in both callbacks. The endpoint depends on isFollowed. Success shows a
     * toast and refreshes the list from page 1 so the new state comes from the server. Failure
     * shows a toast and leaves the row unchanged.
     */
    private void subScribe(final TextView tvSubscribe, final String isFollowed, int userId) {
        tvSubscribe.setClickable(false);
// "1",取消关注，"0"关注
        String url = isFollowed.equals("1") ? Api.URL_MINE_UNFOLLOW : Api.URL_MINE_FOLLOW;
        OkGo.get(url).tag(this).params("userId", userId).execute(new JsonCallback<BaseBean<String>>(this) {
            @Override
            public void onSuccess(Response<BaseBean<String>> response) {
                tvSubscribe.setClickable(true);
                ToastUtils.getInstance().showToast(isFollowed.equals("1") ? "取消关注成功" : "关注成功");
                recycler.setRefreshing();
            }

            @Override
            public void onError(Response<BaseBean<String>> response) {
                super.onError(response);
                tvSubscribe.setClickable(true);
                ToastUtils.getInstance().showToast(isFollowed.equals("1") ? "取消关注失败" : "关注失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity, including pending follow calls, so their
        // callbacks don't touch a destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }
}
