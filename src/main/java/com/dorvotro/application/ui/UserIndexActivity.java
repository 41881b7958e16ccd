/*
 * Shows a user's profile page: a header with banner, gender, name, remark, follow and fan counts
 * and an order summary, followed by a list of that user's history items. The user id comes from
 * the intent. A single request in onRefresh fills both the header and the list. When the id is
 * positive and not the logged-in user, a bottom bar adds a follow toggle and a chat button, and
 * the follow and fan counts become links. The follow and unfollow requests flip hasFollow and post
 * an event for ProfileFragment. Every request is tagged with this activity and cancelled when it
 * is destroyed.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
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
import com.dorvotro.application.fragment.ProfileFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.EventBean;
import com.dorvotro.application.model.ServiceBean;
import com.dorvotro.application.model.UserIndexBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.UserUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.banner.BannerView;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.DividerItemDecoration;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class UserIndexActivity extends BaseListActivity<ServiceBean> implements View.OnClickListener{


    private BannerView mBannerView;//服务图片
    private TextView tvUserName;//用户昵称
    private TextView tvRemark;//备注
    private TextView tvFollows;//关注数
    private TextView tvFans;//粉丝数
    private TextView tvOrderInfo;//订单信息
    private TextView tvHistory;//他的历史
    private ImageView ivGender;//性别
    private TextView tvSubscribe;//关注
    private TextView tvChat;//会话
    /**
     * Read from the "key_id" extra. A missing extra gives 0, which is handled like the user's own
     * page: no bottom bar.
     */
    private int userId;
    /**
     * Data from the latest successful load.
     */
    UserIndexBean bean;
    /**
     * Set from the server's isFollowed value on load and flipped when a request succeeds; it
     * decides whether tapping subscribe sends follow or unfollow.
     */
    private boolean hasFollow = false;//是否关注
    private LinearLayout llBottom;

    @Override
    protected void setUpTitle() {
        hideTitle();
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        // The whole history arrives in one response, so no paging is done.
        recycler.enableLoadMore(false);//禁止加载更多
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        userId = this.getIntent().getIntExtra("key_id",0);
        //1.设置头信息
        View viewHeader = LayoutInflater.from(this).inflate(R.layout.recycleview_header_user_index,
                null);
        mBannerView = viewHeader.findViewById(R.id.mBannerView);
        tvUserName = viewHeader.findViewById(R.id.tvUserName);
        tvRemark = viewHeader.findViewById(R.id.tvRemark);
        tvFollows = viewHeader.findViewById(R.id.tvFollows);
        tvFans = viewHeader.findViewById(R.id.tvFans);
        tvOrderInfo = viewHeader.findViewById(R.id.tvOrderInfo);
        tvHistory = viewHeader.findViewById(R.id.tvHistory);
        ivGender = viewHeader.findViewById(R.id.ivGender);
        // The header takes adapter position 0, so data rows start at 1; the view holder subtracts
        // one for this reason.
        recycler.getAdapter().setHeaderView(viewHeader);

        //2.设置底部信息
        if(userId>0&&userId!=UserUtils.getUserId()){
            // Another user's page: the list keeps 50dp clear at the bottom for the bar, and the
            // count links, subscribe and chat are wired only here.
            llBottom = findViewById(R.id.llBottom);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recycler.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, ViewUtils.dp2px(this,50));
            recycler.setLayoutParams(layoutParams);

            View viewFooter = LayoutInflater.from(this).inflate(R.layout.recycleview_footer_user_index,
                    null);
            tvSubscribe = viewFooter.findViewById(R.id.tvSubscribe);
            tvChat = viewFooter.findViewById(R.id.tvChat);
            tvFollows.setOnClickListener(this);
            tvFans.setOnClickListener(this);
            tvSubscribe.setOnClickListener(this);
            tvChat.setOnClickListener(this);
            llBottom.addView(viewFooter);
        }else{
            // Own page: only an 8dp bottom margin. tvSubscribe and tvChat stay null, and the
            // counts are not clickable.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recycler.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, ViewUtils.dp2px(this,8));
            recycler.setLayoutParams(layoutParams);
        }
        // On first setup the list is created and a refresh is started, which loads the page.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {

        // The target user's id is sent as "userId"; the page data is the response's resultData.
        OkGo.<BaseBean<UserIndexBean>>get(Api.URL_MINE_HOME).tag(this).params("userId", userId).execute(new JsonCallback<BaseBean<UserIndexBean>>(this) {

            @Override
            public void onSuccess(Response<BaseBean<UserIndexBean>> response) {
                bean = response.body().resultData;
                if (bean != null) {
                    // The banner is filled and shown only when there are images; with none, it
                    // keeps its layout visibility. Taps on the banner do nothing.
                    if(bean.getImageList()!=null&&bean.getImageList().size()>0){//显示头部banner
                        ArrayList<BannerView.Banner> banners = new ArrayList<>();
                        BannerView.Banner banner;
                        for (String imageUrl : bean.getImageList()) {
                            banner = new BannerView.Banner(imageUrl, "", 0);
                            banners.add(banner);
                        }
                        mBannerView.setUpData(banners, new BannerView.OnBannerItemClickListener() {
                            @Override
                            public void onBannerClick(int position, BannerView.Banner banner) {
                            }
                        });
                        mBannerView.setVisibility(View.VISIBLE);
                    }
                    //设置头信息
                    //性别显示（1：男，2：女）
                    if(bean.isGender()==0){
                        // A gender of 0 hides the icon.
                        ivGender.setVisibility(View.GONE);
                    }else{
                        ivGender.setVisibility(View.VISIBLE);
                        // 1 gives the male icon and any other non-zero value the female one, so 2
                        // shows female.
                        ivGender.setImageResource(bean.isGender()==1?R.drawable.mine_male:R.drawable.mine_female);
                    }
                    tvUserName.setText(StringUtils.getText(bean.getUserName()));
                    if(StringUtils.isNullOrEmpty(bean.getRemark())){
                        tvRemark.setVisibility(View.GONE);
                    }else{
                        tvRemark.setVisibility(View.VISIBLE);
                        tvRemark.setText(StringUtils.getText(bean.getRemark()));
                    }

                    //设置关注信息（别人的信息）
                    if(userId>0&&UserUtils.getUserId()!=userId){
                        // Read only for another user's page, since tvSubscribe exists only there.
                        // An isFollowed of 1 means already followed.
                        if(bean.getIsFollowed()==1){
                            hasFollow = true;
                            tvSubscribe.setText("已关注");
                        }else{
                            hasFollow = false;
                            tvSubscribe.setText("+关注");
                        }
                    }

                    // Each count is joined to its label, so a follow count of 12 shows "12关注".
                    tvFollows.setText(StringUtils.getText(bean.getFollow()+"关注"));
                    tvFans.setText(StringUtils.getText(bean.getFollower()+"粉丝"));
                    // With 5 orders and a score of 4.8, this reads "TA已完成5单,评分4.8分".
                    tvOrderInfo.setText(StringUtils.getText("TA已完成"+bean.getOrderNum()+"单,评分"+bean.getScore()+"分"));
                    //设置他的历史
                    if(bean.getHistoryList()!=null&&bean.getHistoryList().size()>0){
                        //下拉刷新时清空旧数据
                        if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                            // Old rows are cleared only on pull-to-refresh and only when the new
                            // history is not empty. Any other action appends to the list.
                            mDataList.clear();
                        }
                        mDataList.addAll(bean.getHistoryList());
                        adapter.notifyDataSetChanged();
                    }
                }
                // Ends the refresh spinner even when resultData is null; onError below does the
                // same.
                recycler.onRefreshCompleted();
            }

            @Override
            public void onError(Response<BaseBean<UserIndexBean>> response) {
                super.onError(response);
                recycler.onRefreshCompleted();
            }
        });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_user_index,
                parent, false);
        return new UserIndexViewHolder(view);
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(null);
    }

    @Override
    public void onClick(View view) {
        // Only the views wired in setUpData reach this, so all of these cases arise only on
        // another user's page.
        switch (view.getId()){
            case R.id.tvSubscribe://关注
                if (!hasFollow) {
                    follow();
                } else {
                    unfollow();
                }
                break;
            case R.id.tvChat://会话
                Bundle bundle = new Bundle();
                // The chat screen is given the user under "key_userid", not "key_id".
                bundle.putInt("key_userid",userId);
                ISkipActivityUtil.startIntent(this,MessageDetailActivity.class,bundle);
                break;
            case R.id.tvFans://粉丝数
                Bundle fansBundle = new Bundle();
                // One list screen serves both lists: type 1 shows this user's fans and type 2,
                // below, their follows.
                fansBundle.putInt("key_type",1);
                fansBundle.putInt("key_id",userId);
                ISkipActivityUtil.startIntent(this,UserFansActivity.class,fansBundle);
                break;
            case R.id.tvFollows://关注数
                Bundle followsBundle = new Bundle();
                followsBundle.putInt("key_type",2);
                followsBundle.putInt("key_id",userId);
                ISkipActivityUtil.startIntent(this,UserFansActivity.class,followsBundle);
                break;
        }
    }


    /**
     * 关注
     */
    private void follow() {
        // Taps are blocked while the request runs so a second follow cannot be sent. Both
        // callbacks enable the button again.
        tvSubscribe.setClickable(false);
        OkGo.<BaseBean<String>>get(Api.URL_MINE_FOLLOW)
                .tag(this).params("userId", userId)
                .execute(new JsonCallback<BaseBean<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        hasFollow = true;
                        tvSubscribe.setText("已关注");
                        tvSubscribe.setClickable(true);
                        //通知刷新个人中心
                        EventBus.getDefault().post(new EventBean(ProfileFragment.class.getSimpleName()));
                        ToastUtils.getInstance().showToast("关注成功");
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        tvSubscribe.setClickable(true);
                        ToastUtils.getInstance().showToast("关注失败");
                    }
                });
    }

    /**
     * 取消关注
     */
    private void unfollow() {
        // Mirrors follow(): taps are blocked until the request ends, and success clears hasFollow
        // and notifies ProfileFragment.
        tvSubscribe.setClickable(false);
        OkGo.<BaseBean<String>>get(Api.URL_MINE_UNFOLLOW)
                .tag(this).params("userId", userId)
                .execute(new JsonCallback<BaseBean<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        hasFollow = false;
                        tvSubscribe.setText("+关注");
                        tvSubscribe.setClickable(true);
                        //通知刷新个人中心
                        EventBus.getDefault().post(new EventBean(ProfileFragment.class.getSimpleName()));
                        ToastUtils.getInstance().showToast("取消关注成功");
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        tvSubscribe.setClickable(true);
                        ToastUtils.getInstance().showToast("取消关注失败");
                    }
                });
    }

    /**
     * Binds one history row. Each position is shifted by one because of the header.
     */
    class UserIndexViewHolder extends BaseViewHolder {

        TextView tvTitle,tvType,tvUserName,tvCreateTime;
        ImageView ivImage;
        View viewLine;

        public UserIndexViewHolder(View viewItem) {
            super(viewItem);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvType = viewItem.findViewById(R.id.tvType);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvCreateTime = viewItem.findViewById(R.id.tvCreateTime);
            ivImage = viewItem.findViewById(R.id.ivImage);
            viewLine = viewItem.findViewById(R.id.viewLine);
        }

        @Override
        public void onBindViewHolder(final int position) {
            // position 包含头部，所以减 1
            ServiceBean bean = mDataList.get(position - 1);
            // The row is filled only when the entry is not null.
            if (bean != null) {
                tvTitle.setText(bean.getTitle());
                tvUserName.setText(bean.getUserName());
                tvCreateTime.setText(bean.getCreateTime());

                if(bean.getImageList()!=null&&bean.getImageList().size()>0){//显示图片
                    ivImage.setVisibility(View.VISIBLE);
                    // Only the first image is shown, loaded at 110 by 80 dp.
                    GlideImgManager.loadImage(UserIndexActivity.this, bean.getImageList().get(0), ivImage, ViewUtils.dp2px(UserIndexActivity.this, 110), ViewUtils.dp2px(UserIndexActivity.this, 80));
                }else{
                    ivImage.setVisibility(View.GONE);
                }

                if(bean.getContentType()>0){//显示秀或心愿标签
                    // Type 3 shows "秀" and 4 shows "心愿". Any other positive type shows the tag
                    // with empty text.
                    tvType.setText(bean.getContentType()==3?"秀":bean.getContentType()==4?"心愿":"");
                    tvType.setVisibility(View.VISIBLE);
                }else{
                    tvType.setVisibility(View.GONE);
                }

                // Because of the header, the last of n data rows sits at position n. With three
                // rows, the row at position 3 hides its divider.
                if(position==mDataList.size()){
                    viewLine.setVisibility(View.GONE);
                }else{
                    viewLine.setVisibility(View.VISIBLE);
                }

            }
        }

        @Override
        public void onItemClick(View view, int position) {
            // The same header offset applies here.
            ServiceBean bean = mDataList.get(position - 1);
            if (bean != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_id", bean.getContentId());
                // Type 1 opens the service detail; every other type opens the reward detail. Both
                // receive contentId under "key_id".
                if(bean.getContentType()==1){
                    ISkipActivityUtil.startIntent(UserIndexActivity.this, ServiceDetailActivity.class, bundle);
                }else {
                    ISkipActivityUtil.startIntent(UserIndexActivity.this, RewardDetailActivity.class, bundle);
                }
            }
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        if (mBannerView != null) {
            // The banner is null until setUpData inflates the header, hence the check.
            mBannerView.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBannerView != null) {
            mBannerView.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the page and follow requests tagged with this activity, so their callbacks do
        // not touch views after destroy.
        OkGo.getInstance().cancelTag(this);
        if (mBannerView != null) {
            mBannerView.onStop();
        }
    }

}
