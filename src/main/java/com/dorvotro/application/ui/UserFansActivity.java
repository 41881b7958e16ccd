/*
 * Shows one user list in three modes chosen by the "key_type" intent extra. Modes 1 and 2 page
 * through Api.URL_MINE_FOLLOWER or Api.URL_MINE_FOLLOWED for the userId given in "key_id", and a
 * row click opens UserIndexActivity. Mode 3 loads Api.URL_GOODS_WISHLIST for the serviceId given
 * in "key_id" without load-more; row clicks toggle a check mark, and the title bar's right text
 * runs complete(), which sends the checked ids to Api.URL_GOODS_CONFIRM and finishes with
 * RESULT_OK. Every row lives in the shared mDataList, which the holder binds by position.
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
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.UserBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

public class UserFansActivity extends BaseListActivity<UserBean> {

    /**
     * Read from "key_id" only outside mode 3, defaulting to 1; in mode 3 the same extra fills
     * serviceId instead, defaulting to 0.
     */
    private int userId;
    private int page;   //分页
    private int type;   //1为粉丝,2为关注,3为完成
    private int serviceId;
    private String userWishIds = "";//选择心愿的user_wishId

    @Override
    protected void setUpTitle() {
        // setUpTitle runs before setUpView, so type is read from the intent here.
        type = getIntent().getIntExtra("key_type", 1);
        // Any type other than 1 and 2 gets the select-finish title, but only type 3 gets the
        // confirm text; in the loads, any type other than 1 and 3 uses the followed endpoint.
        setUpTitle(type == 1 ? R.string.title_fans : type == 2 ? R.string.title_follows : R.string.title_selectfinish);
        if (type == 3) {
            setRightText(R.string.bindaccount_sure);
            setRightTextColor(R.color.color_ff8612);
            setRightTextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    complete();
                }
            });
        }
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        LinearLayout llHeader = findViewById(R.id.llHeader);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llHeader.getLayoutParams();
        layoutParams.height = ViewUtils.dp2px(this, 1);
        llHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.color_dddddd));
        llHeader.setLayoutParams(layoutParams);
        // Mode 3 turns load-more off, so page never leaves 1 there and the wish list is always
        // fetched as page 1.
        type = getIntent().getIntExtra("key_type", 1);
        if (type == 3) {
            recycler.enableLoadMore(false);
        } else {
            recycler.enableLoadMore(true);
        }
    }

    @Override
    protected void setUpData(Bundle bundle) {
        super.setUpData(bundle);
        page = 1;
        if (type == 3) {
            serviceId = getIntent().getIntExtra("key_id", 0);
        } else {
            userId = getIntent().getIntExtra("key_id", 1);
        }
        // The first load starts only when mDataList was still null; an existing list gets no
        // request here.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    //选择完成
    private void complete() {
        // Rebuilt from scratch on every tap, so repeated taps don't pile up ids. Example: checked
        // rows with ids 4 and 9 give "4,9," and the trailing comma is cut to "4,9". No checked
        // row, or an empty list, shows a toast and sends no request.
        userWishIds = "";
        if (mDataList != null && mDataList.size() > 0) {
            for (UserBean bean : mDataList) {
                if (bean.isCheck()) {
                    userWishIds = userWishIds + bean.getId() + ",";
                }
            }
            if (!StringUtils.isNullOrEmpty(userWishIds)) {
                userWishIds = userWishIds.substring(0, userWishIds.length() - 1);
            }
        }
        if (StringUtils.isNullOrEmpty(userWishIds)) {
            ToastUtils.getInstance().showToast("请选择完成心愿的粉丝");
        } else {
            //确认完成心愿
            OkGo.<BaseBean<String>>get(Api.URL_GOODS_CONFIRM)
                    .params("userWishId", userWishIds)
                    .tag(this)
                    .execute(new JsonCallback<BaseBean<String>>(this) {
                        @Override
                        public void onSuccess(Response<BaseBean<String>> response) {
                            // Success reports RESULT_OK to the screen that started this one and
                            // closes it.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(Response<BaseBean<String>> response) {
                            super.onError(response);
                            // Only a CustomExcepiton has its message shown here; other failures
                            // get just the handling of the base callback.
                            if (response.getException() instanceof CustomExcepiton) {
                                ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                            }
                        }
                    });
        }
    }

    @Override
    public void onRefresh(final int action) {
        // Mode 3 leaves page as it is, so this request always asks for page 1 while load-more is
        // off; the list is replaced only when the answer has rows.
        if (type == 3) {
            //获取粉丝
            OkGo.<BaseBean<List<UserBean>>>get(Api.URL_GOODS_WISHLIST)
                    .params("page", page)
                    .params("serviceId", serviceId)
                    .tag(this)
                    .execute(new JsonCallback<BaseBean<List<UserBean>>>(this) {

                        @Override
                        public void onSuccess(Response<BaseBean<List<UserBean>>> response) {
                            List<UserBean> mList = response.body().resultData;
                            if (mList != null && mList.size() > 0) {
                                if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                                    mDataList.clear();
                                }
                                mDataList.addAll(mList);
                                adapter.notifyDataSetChanged();
                            }
                            recycler.onRefreshCompleted();
                        }

                        @Override
                        public void onError(Response<BaseBean<List<UserBean>>> response) {
                            super.onError(response);
                            recycler.onRefreshCompleted();
                        }
                    });
        } else {
            // Modes 1 and 2 page as UserCollectActivity does; type 1 asks the follower endpoint
            // and any other type the followed one, passing userId.
            if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                page = 1;
            } else {
                page++;
            }
            //获取粉丝或关注
            OkGo.<BaseBean<List<UserBean>>>get(type == 1 ? Api.URL_MINE_FOLLOWER : Api.URL_MINE_FOLLOWED)
                    .params("page", page)
                    .params("userId", userId)
                    .tag(this)
                    .execute(new JsonCallback<BaseBean<List<UserBean>>>(this) {

                        @Override
                        public void onSuccess(Response<BaseBean<List<UserBean>>> response) {
                            List<UserBean> mList = response.body().resultData;
                            // An empty or null answer leaves the list as it was; on a refresh the
                            // old rows are cleared only once new rows arrive.
                            if (mList != null && mList.size() > 0) {
                                if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                                    mDataList.clear();
                                }
                                mDataList.addAll(mList);
                                adapter.notifyDataSetChanged();
                            }
                            recycler.onRefreshCompleted();
                        }

                        @Override
                        public void onError(Response<BaseBean<List<UserBean>>> response) {
                            super.onError(response);
                            recycler.onRefreshCompleted();
                        }
                    });
        }
    }


    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // All modes share one row layout; the holder changes what it fills per mode.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_fans, parent, false);
        return new UserFansViewHolder(view);
    }

    class UserFansViewHolder extends BaseViewHolder {
        ImageView ivUserPhoto, ivGender, ivLevel, ivCheck;
        RelativeLayout rlLevel;
        TextView tvUserName, tvLevel, tvRemark;

        public UserFansViewHolder(View itemView) {
            super(itemView);
            ivUserPhoto = itemView.findViewById(R.id.ivUserPhoto);
            ivGender = itemView.findViewById(R.id.ivGender);
            rlLevel = itemView.findViewById(R.id.rlLevel);
            ivLevel = itemView.findViewById(R.id.ivLevel);
            ivCheck = itemView.findViewById(R.id.ivCheck);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvRemark = itemView.findViewById(R.id.tvRemark);
            tvLevel = itemView.findViewById(R.id.tvLevel);
        }

        @Override
        public void onBindViewHolder(int position) {
            UserBean bean = mDataList.get(position);
            if (bean != null) {
                // The avatar is cropped to a circle at 50dp by 50dp, converted to pixels.
                GlideImgManager.loadCircleImage(UserFansActivity.this, bean.getUserImage(), ivUserPhoto, ViewUtils.dp2px(UserFansActivity.this, 50), ViewUtils.dp2px(UserFansActivity.this, 50));
                // Gender 1 and 2 pick an icon; any other value hides it, which also resets a
                // reused holder.
                if (bean.getGender() == 1) {
                    //男
                    ivGender.setVisibility(View.VISIBLE);
                    ivGender.setImageResource(R.drawable.mine_male);
                } else if (bean.getGender() == 2) {
                    //女
                    ivGender.setVisibility(View.VISIBLE);
                    ivGender.setImageResource(R.drawable.mine_female);
                } else {
                    //未知
                    ivGender.setVisibility(View.GONE);
                }
                // The check mark mirrors the bean's isCheck flag, which only row clicks in mode 3
                // change.
                ivCheck.setVisibility(bean.isCheck() ? View.VISIBLE : View.GONE);
                // Wish-list rows carry the name in getName, the other modes in getUserName.
                if (type == 3) {
                    tvUserName.setText(StringUtils.getText(bean.getName()));
                } else {
                    tvUserName.setText(StringUtils.getText(bean.getUserName()));
                }
                tvLevel.setText(bean.getLevel() + "");
                tvRemark.setText(StringUtils.getText(bean.getRemark()));
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            UserBean bean = mDataList.get(position);
            if (bean != null) {
                // In mode 3 the click flips the bean's flag and redraws only that row; complete()
                // later collects the flagged rows' getId values. Other modes open
                // UserIndexActivity with the row's getUserId under "key_id".
                if (type == 3) {
                    //完成心愿,粉丝为选中列表
                    bean.setCheck(!bean.isCheck());
                    adapter.notifyItemChanged(position);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_id", bean.getUserId());
                    ISkipActivityUtil.startIntent(UserFansActivity.this, UserIndexActivity.class, bundle);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still running under this activity's tag, a pending confirm request
        // included.
        OkGo.getInstance().cancelTag(this);
    }

}
