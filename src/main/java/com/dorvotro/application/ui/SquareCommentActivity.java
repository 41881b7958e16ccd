/*
 * Lists the comments on one content item, whose id comes from the "key_id" extra, with
 * pull-to-refresh and load-more paging, and hosts a bottom bar for writing a comment.
 * BaseListActivity supplies recycler, adapter and mDataList and calls onRefresh with the pull
 * action, while CommentViewHolder binds each comment and its nested replies. Tapping a comment or
 * a sub-comment stores parentId and replyId, which turns the next publish into a reply. Pressing
 * back clears that reply state before a second press leaves the screen. A successful publish
 * triggers a refresh from page 1.
 */
package com.dorvotro.application.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.dorvotro.application.model.CommentBean;
import com.dorvotro.application.model.CommentListBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.KeyboardUtils;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.ListViewForScrollView;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论详情
 */
public class SquareCommentActivity extends BaseListActivity<CommentListBean> {

    //内容id
    private int id, type;

    //评论
    private LinearLayout llHeader, llBottom;
    /**
     * The input field, counter and publish button live in a footer view inflated in setUpView and
     * placed in llBottom.
     */
    private EditText etContent;
    private TextView tvRemain, tvPublish;
    private TextView tvAllComment, tvBuyComment;

    /**
     * Content is capped at this many characters, and tvRemain shows how many are left.
     */
    private int maxlength = 500;
    /**
     * Page numbers start at 1: pull-to-refresh resets to 1 and each load-more adds one.
     */
    private int page;

    /**
     * Both values are 0 for a top-level comment. An item tap sets them, and only onBackPressed
     * resets them, so a publish does not clear them.
     */
    private int replyId = 0, parentId = 0;//回复id，父评论id


    @Override
    protected void setUpTitle() {
        super.setUpTitle(R.string.title_comment);
    }

    @Override
    protected void setUpView() {
        super.setUpView();

        // type is fixed at 1. It is sent with every list request, and onItemClick allows replying
        // to a top-level comment only when it is 1.
        type = 1;

        llHeader = findViewById(R.id.llHeader);
        llBottom = findViewById(R.id.llBottom);

        // The footer is inflated without a parent and attached to llBottom further down.
        View view = LayoutInflater.from(this).inflate(R.layout.recycleview_footer_comment, null);
        etContent = view.findViewById(R.id.etContent);
        etContent.addTextChangedListener(new TextWatcher() {

            // Keeps the text reference passed to beforeTextChanged. afterTextChanged compares its
            // length against maxlength.
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // When the text goes over the limit, one character before the cursor is deleted.
                // The cursor is then put where that character was.
                int editStart = etContent.getSelectionStart();
                int editEnd = etContent.getSelectionEnd();

                // Over the limit, the character just before the cursor is removed and the cursor
                // steps back one place. For example, typing at position 300 of a 501-character
                // text deletes index 299 and leaves the cursor at 299.
                if(temp.length() > maxlength) {
                    editable.delete(editStart - 1, editEnd);
                    int tempSelection = editStart - 1;
                    etContent.setText(editable);
                    etContent.setSelection(tempSelection);
                }

                // With 120 characters the counter reads "380", and any length above the limit
                // reads "0".
                tvRemain.setText(temp.length() > maxlength? "0" : (maxlength - temp.length()) + "");
            }
        });

        tvRemain = view.findViewById(R.id.tvRemain);

        tvPublish = view.findViewById(R.id.tvPublish);
        tvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = etContent.getText().toString().trim();
                if(StringUtils.isNullOrEmpty(content)) {
                    ToastUtils.getInstance().showToast("请输入评论的内容");
                } else {

                    // Publish stays unclickable while the POST is in flight, which blocks
                    // duplicate submissions. Both callbacks make it clickable again.
                    tvPublish.setClickable(false);
                    // replyid and parentid are 0 for a top-level comment. After a tap they hold
                    // the replied-to user's id and the parent comment's id.
                    OkGo.<BaseBean<String>>post(Api.URL_MINE_COMMENT).tag(this)
                            .params("replyid", replyId)
                            .params("contentId", id)
                            .params("parentid", parentId)
                            .params("content", content)
                            .execute(new JsonCallback<BaseBean<String>>(SquareCommentActivity.this) {
                                @Override
                                public void onSuccess(Response<BaseBean<String>> response) {
                                    tvPublish.setClickable(true);
                                    ToastUtils.getInstance().showToast("评论成功");
                                    etContent.setText("");
                                    etContent.clearFocus();
                                    // A refresh reloads page 1, which replaces the list so the new
                                    // comment can appear.
                                    recycler.setRefreshing();
                                    KeyboardUtils.hideKeyboard(SquareCommentActivity.this);
                                }

                                @Override
                                public void onError(Response<BaseBean<String>> response) {
                                    super.onError(response);
                                    tvPublish.setClickable(true);
                                }
                            });
                }
            }
        });

        llBottom.addView(view);

        //设置rv的底部边距
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)recycler.getLayoutParams());
        // The 50dp bottom margin keeps the list's last rows clear of the input bar added to
        // llBottom.
        params.setMargins(0, 0, 0, ViewUtils.dp2px(this, 50));
        recycler.setLayoutParams(params);

        recycler.enableLoadMore(true);//评论列表，允许上拉加载

    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        // A missing extra gives 0, and the initial load below then never starts.
        id = getIntent().getIntExtra("key_id", 0);

        page = 1;

        // The null check means the list is created and the first refresh started only while
        // mDataList is null. The list must exist before onSuccess adds to it.
        if(mDataList == null && id > 0) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();//开启刷新
        }
    }

    @Override
    public void onRefresh(final int action) {

        // Load-more increments page before the request, and the page is not rolled back if the
        // request fails.
        if(action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 1;
        } else {
            page++;//上拉加载
        }
        OkGo.<BaseBean<CommentBean>>get(Api.URL_SQUARE_COMMENT).tag(this)
                .params("contentId", id)
                .params("type", type)
                .params("pageIndex", page)
                .execute(new JsonCallback<BaseBean<CommentBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<CommentBean>> response) {
                        CommentBean bean = response.body().resultData;
                        if(bean != null) {
                            if(bean.getCommentList() != null && bean.getCommentList().size() > 0) {
                                // Old rows are dropped only on a pull-to-refresh that returned
                                // comments. An empty or missing page leaves the list as it was,
                                // and load-more appends.
                                if(action == PullRecycler.ACTION_PULL_TO_REFRESH && mDataList.size() > 0) {
                                    mDataList.clear();
                                }
                                mDataList.addAll(bean.getCommentList());
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // The recycler's refresh state is ended on every success path, including a
                        // null bean or an empty page, as well as in onError.
                        recycler.onRefreshCompleted();//刷新完成（不管成功还是失败调用）
                    }

                    @Override
                    public void onError(Response<BaseBean<CommentBean>> response) {
                        super.onError(response);

                        recycler.onRefreshCompleted();//刷新完成
                    }
                });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBackPressed() {
        // The first back press while replying clears both ids, restores the default hint and hides
        // the keyboard. Only a press with no reply pending leaves through onLeftBtnClick.
        if(parentId > 0 && replyId > 0) {
            //还在回复别人评论的界面
            parentId = 0;
            replyId = 0;
            etContent.setHint("我也说两句");
            KeyboardUtils.hideKeyboard(this);
        } else {
            onLeftBtnClick();
        }
    }

    //评论
    class CommentViewHolder extends BaseViewHolder {

        ImageView ivUserPhoto;
        TextView tvUserName, tvCreateTime, tvContent;
        ListViewForScrollView lvSubComment;

        public CommentViewHolder(View viewItem) {
            super(viewItem);
            ivUserPhoto = viewItem.findViewById(R.id.ivUserPhoto);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvCreateTime = viewItem.findViewById(R.id.tvCreateTime);
            tvContent = viewItem.findViewById(R.id.tvContent);
            lvSubComment = viewItem.findViewById(R.id.lvSubComment);
        }

        @Override
        public void onBindViewHolder(int position) {
            final CommentListBean bean = mDataList.get(position);
            if(bean != null) {
                //设置view
                if(!StringUtils.isNullOrEmpty(bean.getUserImage())) {
                    // The avatar is loaded only when the bean has an image URL.
                    GlideImgManager.loadCircleImage(SquareCommentActivity.this, bean.getUserImage(), ivUserPhoto);
                }
                ivUserPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_id", bean.getUserId());
                        ISkipActivityUtil.startIntent(SquareCommentActivity.this, UserIndexActivity.class, bundle);
                    }
                });
                tvUserName.setText(StringUtils.getText(bean.getUserName()));
                tvContent.setText(StringUtils.getText(bean.getContent()));
                tvCreateTime.setText(StringUtils.getText(bean.getCreateTime()));
                // A new SubCommentAdapter is built on each bind. Tapping a sub-comment keeps
                // parentId on this top-level comment but sets replyId to that sub-comment's
                // author, so the reply stays under the same thread.
                if(bean.getSubCommentList() != null && bean.getSubCommentList().size() > 0) {
                    //加载子评论
                    SubCommentAdapter subAdapter = new SubCommentAdapter(SquareCommentActivity.this, bean.getSubCommentList());
                    lvSubComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            parentId = bean.getCommentId();
                            replyId = subAdapter.getItem(position).getUserId();
                            KeyboardUtils.showKeyboard(SquareCommentActivity.this, etContent);
                            //底部二级评论输入框（展示父评论id<parentid>,回复人id<replyid>）
                            etContent.setHint("回复 " + subAdapter.getItem(position).getUserName() + "：");
                        }
                    });
                    lvSubComment.setAdapter(subAdapter);
                    lvSubComment.setVisibility(View.VISIBLE);
                } else {
                    lvSubComment.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            // Tapping a top-level comment replies to it: parentId becomes its comment id and
            // replyId its author's user id.
            if(type == 1) {
                CommentListBean bean = mDataList.get(position);
                if(bean != null) {
                    //底部二级评论输入框（展示父评论id<parentid>,回复人id<replyid>）
                    parentId = bean.getCommentId();
                    replyId = bean.getUserId();//父评论用户id
                    KeyboardUtils.showKeyboard(SquareCommentActivity.this, etContent);
                    etContent.setHint("回复 " + bean.getUserName() + "：");
                }
            }
        }
    }

    //子评论
    class SubCommentAdapter extends BaseAdapter {

        private Context mContext;
        private List<CommentListBean> mList;

        public SubCommentAdapter(Context contex, List<CommentListBean> list) {
            mContext = contex;
            mList = list;
        }

        @Override
        public int getCount() {
            // A null list counts as 0 rows, but getItem and getView assume the list is present.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public CommentListBean getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            SubCommentViewHolder holder;
            // A recycled row reuses the holder kept in its tag, so findViewById runs only when a
            // row is first inflated.
            if(convertView == null) {
                holder = new SubCommentViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.recycleview_item_commentsub, null);

                holder.tvUserName = convertView.findViewById(R.id.tvUserName);
                holder.tvContent = convertView.findViewById(R.id.tvContent);
                holder.tvCreateTime = convertView.findViewById(R.id.tvCreateTime);

                convertView.setTag(holder);
            } else {
                holder = (SubCommentViewHolder) convertView.getTag();
            }

            CommentListBean bean = mList.get(position);
            if(bean != null) {
                holder.tvUserName.setText(StringUtils.getText(bean.getUserName()));
                holder.tvContent.setText(StringUtils.getText(bean.getContent()));
                holder.tvCreateTime.setText(StringUtils.getText(bean.getCreateTime()));

            }

            return convertView;
        }
    }

    /**
     * Holds a sub-comment row's text views so they are looked up only once per inflated row.
     */
    static class SubCommentViewHolder {

        TextView tvUserName, tvContent, tvCreateTime;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard and cancels the requests tagged with this activity before the screen
        // goes away.
        KeyboardUtils.hideKeyboard(this);//关闭输入法
        OkGo.getInstance().cancelTag(this);
    }
}
