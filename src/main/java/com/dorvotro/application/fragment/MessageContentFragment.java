/*
 * Shows the message screen: a fixed header with praise, comment, subscription and system-message
 * rows, followed by a list of conversations from Api.URL_MESSAGE_HOME. setUpView registers the
 * fragment on EventBus, adds a title to llHeader and puts the row header into the adapter, which
 * makes adapter position 0 the header. The list is reloaded by setUpData, by showing the hidden
 * fragment again, and by an EventBean named after this class. onRefresh writes the system-message
 * text into the header and the conversations into mDataList, and MessageContentViewHolder reads
 * them back at position − 1. onDestroy unregisters from EventBus and cancels the tagged request.
 */
package com.dorvotro.application.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.lzy.okgo.request.GetRequest;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListFragment;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.EventBean;
import com.dorvotro.application.model.MessageBean;
import com.dorvotro.application.model.UserMessageBean;
import com.dorvotro.application.ui.MessageDetailActivity;
import com.dorvotro.application.ui.MessageListActivity;
import com.dorvotro.application.ui.SubscribeMessageActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.DividerItemDecoration;
import com.dorvotro.application.widgets.pull.PullRecycler;
import com.dorvotro.application.widgets.textview.BadgeView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageContentFragment extends BaseListFragment<MessageBean> implements ITabFragment, View.OnClickListener {
    @Override
    protected void initToolBar() {

    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(EventBean eventBean) {
        if (eventBean != null && eventBean.getName().equals(MessageContentFragment.class.getSimpleName())) {
            if (recycler != null) {
                recycler.setRefreshing();
            }
        }
    }

    /**
     * tvContent and tvCreateTime are found inside the header's system-message row; the view holder
     * has its own fields of the same names for list rows.
     */
    TextView tvContent;
    TextView tvCreateTime;
    RelativeLayout rlPraise;
    RelativeLayout rlComment;
    RelativeLayout rlSubscribe;
    RelativeLayout rlSysMessage;

    @Override
    public void setUpView(View view) {
        super.setUpView(view);
        // EventBus throws when an already registered object registers again, so the check lets
        // setUpView run more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The conversations come whole in one answer, so there is no next page to load.
        recycler.enableLoadMore(false);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recycler.getLayoutParams();
        // Puts a 10dp gap above the list.
        params.setMargins(0, ViewUtils.dp2px(mContext, 10), 0, 0);
        recycler.setLayoutParams(params);
        recycler.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_ffffff));
        LinearLayout llHeader = view.findViewById(R.id.llHeader);
        // This title goes into llHeader outside the list, while the second inflated header below
        // is placed in the adapter and scrolls with the items.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_title_message, null);
        llHeader.addView(headerView);

        headerView = LayoutInflater.from(mContext).inflate(R.layout.recycleview_header_message, null);
        rlPraise = headerView.findViewById(R.id.rlPraise);
        rlComment = headerView.findViewById(R.id.rlComment);
        rlSubscribe = headerView.findViewById(R.id.rlSubscribe);
        rlSysMessage = headerView.findViewById(R.id.rlSysMessage);

        tvContent = rlSysMessage.findViewById(R.id.tvContent);
        tvCreateTime = rlSysMessage.findViewById(R.id.tvCreateTime);

        rlPraise.setOnClickListener(this);
        rlComment.setOnClickListener(this);
        rlSubscribe.setOnClickListener(this);
        rlSysMessage.setOnClickListener(this);

        // Making this header adapter position 0 is why the view holder reads mDataList at position
        // − 1.
        recycler.getAdapter().setHeaderView(headerView);
    }

    @Override
    public void setUpData() {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        // Unlike a one-time load, a request is started on every setUpData call, even when
        // mDataList already holds items.
        recycler.setRefreshing();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again after a hide reloads the messages.
        if (!hidden) {
            recycler.setRefreshing();
        }
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(null);
    }

    @Override
    public void onRefresh(int action) {
        // No page parameter is sent; the request always answers the whole list.
        GetRequest request = OkGo.<BaseBean<UserMessageBean>>get(Api.URL_MESSAGE_HOME)
                .tag(this);
        request.execute(new JsonCallback<BaseBean<UserMessageBean>>(mContext) {
            @Override
            public void onSuccess(Response<BaseBean<UserMessageBean>> response) {
                // The header's system-message row is filled whenever a bean arrives, even if it
                // has no conversations.
                UserMessageBean bean = response.body().resultData;
                if (bean != null) {
                    tvContent.setText(StringUtils.getText(bean.getSystemMessage()));
                    tvCreateTime.setText(StringUtils.getText(bean.getSystemMessageTime()));
                }

                // An empty or missing conversation list leaves the current items untouched.
                if (bean != null && bean.getMessageList() != null && bean.getMessageList().size() > 0) {
                    // Only a pull-to-refresh clears old items first; any other action appends
                    // after them.
                    if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                        mDataList.clear();
                    }
                    mDataList.addAll(bean.getMessageList());
                    adapter.notifyDataSetChanged();
                }
                // Ends the refresh indicator whether or not the list changed.
                recycler.onRefreshCompleted();
            }

            @Override
            public void onError(Response<BaseBean<UserMessageBean>> response) {
                super.onError(response);
                recycler.onRefreshCompleted();
            }
        });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_message, parent, false);
        return new MessageContentViewHolder(view);
    }

    class MessageContentViewHolder extends BaseViewHolder {
        ImageView ivUserPhoto;
        BadgeView badgeNum;
        TextView tvUserName;
        TextView tvContent;
        TextView tvCreateTime;

        public MessageContentViewHolder(View viewItem) {
            super(viewItem);
            ivUserPhoto = viewItem.findViewById(R.id.ivUserPhoto);
            badgeNum = viewItem.findViewById(R.id.badgeNum);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvContent = viewItem.findViewById(R.id.tvContent);
            tvCreateTime = viewItem.findViewById(R.id.tvCreateTime);
        }

        @Override
        public void onBindViewHolder(int position) {
            // position 0 is the header view
            if (position >= 1) {
                // Example: adapter position 3 shows mDataList.get(2).
                MessageBean message = mDataList.get(position - 1);
                if (message != null) {
                    // Type 1 shows the system icon and a fixed system label, type 2 loads the
                    // sender's avatar and name, and every other type shows the stranger icon and a
                    // fixed stranger label.
                    if (message.getType() == 1) {
                        ivUserPhoto.setImageResource(R.drawable.ic_news_system);
                        tvUserName.setText("系统消息");
                    } else if (message.getType() == 2) {
                        GlideImgManager.loadCircleImage(mContext, message.getUserImage(), ivUserPhoto,
                                ViewUtils.dp2px(mContext, 40), ViewUtils.dp2px(mContext, 40));
                        tvUserName.setText(StringUtils.getText(message.getUserName()));
                    } else {
                        ivUserPhoto.setImageResource(R.drawable.ic_news_strange);
                        tvUserName.setText("陌生人消息");
                    }
                    // The unread count from getNums is passed to the badge as given.
                    badgeNum.showNums(message.getNums());
                    // messageType 2 shows a fixed image-message label instead of the message text.
                    if (message.getMessageType() == 2) {
                        tvContent.setText("图片消息");
                    } else {
                        tvContent.setText(StringUtils.getText(message.getMessage()));
                    }
                    tvCreateTime.setText(StringUtils.getText(message.getCreateTime()));
                }
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            if (position >= 1) {
                MessageBean message = mDataList.get(position - 1);
                if (message != null) {
                    // Type 1 opens MessageListActivity with key_type 2, type 2 opens the chat with
                    // that user's id, and other types open MessageListActivity without extras.
                    if (message.getType() == 1) {
                        Bundle notices = new Bundle();
                        notices.putInt("key_type", 2);
                        ISkipActivityUtil.startIntent(mContext, MessageListActivity.class, notices);
                    } else if (message.getType() == 2) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_userid", message.getUserId());
                        ISkipActivityUtil.startIntent(mContext, MessageDetailActivity.class, bundle);
                    } else {
                        ISkipActivityUtil.startIntent(mContext, MessageListActivity.class);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the subscribe and system-message rows have a case; the system-message row opens the
        // same MessageListActivity with key_type 2 as a type-1 list row.
        switch (v.getId()) {
            case R.id.rlSubscribe:
                Bundle bundle = new Bundle();
                ISkipActivityUtil.startIntent(mContext, SubscribeMessageActivity.class, bundle);
                break;
            case R.id.rlSysMessage:
                Bundle notices = new Bundle();
                notices.putInt("key_type", 2);
                ISkipActivityUtil.startIntent(mContext, MessageListActivity.class, notices);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus no longer holds this destroyed fragment or delivers refresh
        // events to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancels a pending message request so its callback does not touch the destroyed views.
        OkGo.getInstance().cancelTag(this);
    }
}
