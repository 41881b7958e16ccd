/*
 * Lists the users who replied to one piece of content and lets the viewer reveal a reply, open a
 * chat, open a profile, or pick a replier. BaseListActivity supplies the recycler, adapter and
 * mDataList; onRefresh fills the list, and the inner view holder binds each row and handles its
 * taps. Picking goes one of two ways by the ispay extra: a confirm dialog whose choice is posted
 * to the server before the screen closes, or a jump to the pay screen. The tapped reply id is kept
 * in a field while the dialog is open, and onDestroy dismisses the dialog and cancels tagged
 * requests.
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
import com.dorvotro.application.model.UserReplyBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.alertview.AlertView;
import com.dorvotro.application.widgets.alertview.OnDismissListener;
import com.dorvotro.application.widgets.alertview.OnItemClickListener;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

public class UserRewardDetailActivity extends BaseListActivity<UserReplyBean> implements OnItemClickListener, OnDismissListener{
    /**
     * id is the content id from the intent and ispay picks the buy path; replyId is set when buy
     * is tapped and read back in the dialog callback.
     */
    private int id,ispay,replyId;
    /**
     * Passed on unchanged to the pay screen.
     */
    private String price;
    private AlertView alertView;

    @Override
    protected void setUpTitle() {
        setUpTitle("应答人员");
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        LinearLayout llHeader = findViewById(R.id.llHeader);
        // The cast needs the header's parent to be a RelativeLayout; a 1 dp height and a grey fill
        // turn the header into a divider line.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llHeader.getLayoutParams();
        layoutParams.height = ViewUtils.dp2px(this,1);
        llHeader.setBackgroundColor(ContextCompat.getColor(this,R.color.color_dddddd));
        llHeader.setLayoutParams(layoutParams);
        // The replies come in one list (the request has no page), so there is nothing more to load.
        recycler.enableLoadMore(false);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        // A missing extra gives 0, which the check below treats as nothing to load.
        id = getIntent().getIntExtra("key_id",0);
        ispay = getIntent().getIntExtra("KEY_ISPAY",0);
        price = getIntent().getStringExtra("key_value");
        // The null check means the list is created and loaded only on the first setup.
        if (id>0 && mDataList == null){
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        OkGo.<BaseBean<List<UserReplyBean>>>get(Api.URL_MINE_RESPONSEINFO)
                .tag(this)
                .params("contentId",id)
                .execute(new JsonCallback<BaseBean<List<UserReplyBean>>>(UserRewardDetailActivity.this) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<UserReplyBean>>> response) {
                        List<UserReplyBean> mList = response.body().resultData;
                        // A null or empty reply changes nothing. With 3 rows, a pull-to-refresh
                        // returning 2 clears and shows 2, but one returning 0 keeps the old 3; any
                        // other action appends.
                        if (mList!= null && mList.size() > 0){
                            if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH)mDataList.clear();
                            mDataList.addAll(mList);
                            adapter.notifyDataSetChanged();
                        }
                        // Called on success and on error alike so the refresh indicator always
                        // stops.
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<UserReplyBean>>> response) {
                        super.onError(response);
                        recycler.onRefreshCompleted();
                    }
                });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_replyuser, parent, false);
        return new UserRewardDetailViewHolder(view);
    }

    class UserRewardDetailViewHolder extends BaseViewHolder{

        ImageView ivUserPhoto,ivGender,ivLevel;
        TextView tvUserName,tvScore,tvOrderNum,tvRemark,tvContent,tvChat,tvBuy;

        public UserRewardDetailViewHolder(View viewItem) {
            super(viewItem);
            ivUserPhoto = viewItem.findViewById(R.id.ivUserPhoto);
            ivGender = viewItem.findViewById(R.id.ivGender);
            ivLevel = viewItem.findViewById(R.id.ivLevel);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvScore = viewItem.findViewById(R.id.tvScore);
            tvOrderNum = viewItem.findViewById(R.id.tvOrderNum);
            tvRemark = viewItem.findViewById(R.id.tvRemark);
            tvContent = viewItem.findViewById(R.id.tvContent);
            tvChat = viewItem.findViewById(R.id.tvChat);
            tvBuy = viewItem.findViewById(R.id.tvBuy);
        }

        @Override
        public void onBindViewHolder(final int position) {
            // A null entry binds nothing, so a recycled row keeps what it showed before.
            final UserReplyBean bean = mDataList.get(position);
            if (bean != null){
                GlideImgManager.loadCircleImage(UserRewardDetailActivity.this,bean.getUserImage(),ivUserPhoto);
                tvUserName.setText(StringUtils.getText(bean.getUserName()));
                ivUserPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_id",bean.getUserId());
                        ISkipActivityUtil.startIntent(UserRewardDetailActivity.this,UserIndexActivity.class,bundle);
                    }
                });

                // Gender 1 shows the male icon, any other positive value the female icon, and 0 or
                // below hides it.
                if (bean.getGender()>0){
                    ivGender.setVisibility(View.VISIBLE);
                    ivGender.setImageResource(bean.getGender() == 1? R.drawable.mine_male:R.drawable.mine_female);
                }else{
                    ivGender.setVisibility(View.GONE);
                }
                tvScore.setText("评分"+bean.getScore());

                // Content, buy and chat stay hidden until the row is tapped, which sets the show
                // flag.
                if (bean.isShow()){
                    tvContent.setVisibility(View.VISIBLE);
                    tvBuy.setVisibility(View.VISIBLE);
                    tvChat.setVisibility(View.VISIBLE);
                }else{
                    tvContent.setVisibility(View.GONE);
                    tvBuy.setVisibility(View.GONE);
                    tvChat.setVisibility(View.GONE);
                }
                tvOrderNum.setText("已完成"+bean.getNum()+"单");
                tvRemark.setText(StringUtils.getText(bean.getRemark()));
                tvContent.setText(StringUtils.getText(bean.getContent()));

                tvChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putInt("key_userid",bean.getUserId());
                        ISkipActivityUtil.startIntent(UserRewardDetailActivity.this,MessageDetailActivity.class,b);
                    }
                });

                tvBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With ispay 1 the reply is remembered in replyId and the dialog asks for
                        // confirmation; the activity receives its item and dismiss callbacks.
                        if (ispay == 1){
                            replyId = bean.getReplyId();
                            alertView = new AlertView("是否确认由TA来为你提供服务？", null, "取消", new String[]{"确定"}, null, UserRewardDetailActivity.this, AlertView.Style.Alert, UserRewardDetailActivity.this);
                            alertView.setCancelable(false);
                            alertView.show();
                        }else{
                            // Otherwise the pay screen gets the content id, the price and a type
                            // of 1.
                            Bundle b = new Bundle();
                            b.putInt("key_id", id);
                            b.putString("key_value", price);
                            b.putInt("key_type",1);
                            ISkipActivityUtil.startIntent(UserRewardDetailActivity.this, ServicePayActivity.class, b);
                        }
                    }
                });
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            // Tapping a row reveals it locally at once and only redraws that row; the server is
            // told separately.
            final UserReplyBean bean = mDataList.get(position);
            if (bean != null){
                bean.setShow(true);
                readReward(bean.getReplyId());
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onDismiss(Object o) {

    }

    @Override
    public void onItemClick(Object o, final int position) {
        // Only position 0 acts, posting the replyId saved when buy was tapped.
        if(position == 0){
            confirmReply(replyId);
        }
    }

    private void confirmReply(int id){
        OkGo.<BaseBean<String>>post(Api.URL_CONTENT_CHOOSEANSWER)
                .tag(this)
                .params("replyId",id)
                .execute(new JsonCallback<BaseBean<String>>(UserRewardDetailActivity.this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        // The screen closes once the server accepts the choice.
                        finish();
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                    }
                });
    }

    private void readReward(int id){
        // The result is ignored; the row was already marked shown before this request was sent.
        OkGo.<BaseBean<String>>post(Api.URL_CONTENT_VIEWANSWER)
                .tag(this)
                .params("replyId",id)
                .execute(new JsonCallback<BaseBean<String>>(UserRewardDetailActivity.this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {

                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                    }
                });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and dropped so it does not outlive the activity.
        if (alertView != null){
            alertView.dismiss();
            alertView = null;
        }
        OkGo.getInstance().cancelTag(this);
    }
}
