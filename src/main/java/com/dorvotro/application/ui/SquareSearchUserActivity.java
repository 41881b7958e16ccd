/*
 * Searches users by keyword and shows the results in a paged pull-to-refresh list whose rows open
 * a user's profile. A keyword passed in the "key_name" extra is put into the search box and
 * fetched at once. Later searches start from the search button, which saves the keyword in the
 * stored search history before refreshing. onRefresh fetches a page into the base class's
 * mDataList, replacing it on pull-to-refresh and appending to it on load-more. pageIndex and
 * keyWord are shared by the search, the request and the switch to the content tab, and requests
 * are tagged with the activity so onDestroy can cancel any still pending.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseSearchListActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.SearchUserBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.PrefUtils;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

public class SquareSearchUserActivity extends BaseSearchListActivity<SearchUserBean> implements View.OnClickListener {


    /**
     * Page last requested: pull-to-refresh resets it to 1, load-more raises it, and a failed
     * load-more lowers it again.
     */
    private int pageIndex;
    /**
     * Keyword sent with each request. It comes from the intent and is replaced only by a non-empty
     * search, so editing the box changes nothing until the button is pressed.
     */
    private String keyWord;
    private View viewUser;
    private TextView tvUser;
    private TextView tvContent;
    private TextView tvCancle;
    private ImageView ivSearch;
    private View viewContent;
    private EditText etSearch;
    private LinearLayout llUser;
    private LinearLayout llHeader;
    private LinearLayout llContent;

    @Override
    protected void setUpView() {
        super.setUpView();
        recycler.enableLoadMore(true);
        llHeader = findViewById(R.id.llHeader);

        // The search bar and its user and content tabs are inflated without a parent, then added
        // to llHeader at the end of this method.
        View headerView = LayoutInflater.from(this).inflate(R.layout.recycleview_header_search_result, null);
        etSearch = headerView.findViewById(R.id.etSearch);
        ivSearch = headerView.findViewById(R.id.ivSearch);
        tvCancle = headerView.findViewById(R.id.tvCancle);

        llContent = headerView.findViewById(R.id.llContent);
        llContent.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        ivSearch.setOnClickListener(this);

        llUser = headerView.findViewById(R.id.llUser);
        tvContent = headerView.findViewById(R.id.tvContent);
        tvUser = headerView.findViewById(R.id.tvUser);
        viewContent = headerView.findViewById(R.id.viewContent);
        viewUser = headerView.findViewById(R.id.viewUser);


        // The user tab is drawn as selected, with orange text and a visible underline; the content
        // tab gets grey text and no underline.
        tvUser.setTextColor(ContextCompat.getColor(this, R.color.color_fc8203));
        tvContent.setTextColor(ContextCompat.getColor(this, R.color.color_373737));
        viewUser.setBackgroundColor(ContextCompat.getColor(this, R.color.color_fc8203));
        viewUser.setVisibility(View.VISIBLE);
        viewContent.setVisibility(View.GONE);

        llHeader.addView(headerView);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        pageIndex = 1;
        keyWord = getIntent().getStringExtra("key_name");
        // The list is created when no list exists yet; the first load starts only when a
        // keyword was passed in "key_name".
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            if (!StringUtils.isNullOrEmpty(keyWord)) {
                // Shows the passed keyword in the box with the cursor after its last character.
                etSearch.setText(keyWord);
                etSearch.setSelection(keyWord.length());

                recycler.setRefreshing();
            }
        }
    }


    @Override
    public void onRefresh(final int action) {
        // For example, after pages 1 and 2 have loaded, a load-more asks for page 3, while a
        // pull-to-refresh asks for page 1 again.
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }

        OkGo.get(Api.URL_SQUARE_SEARCH_USER).tag(this).params("content", keyWord).params("pageIndex", pageIndex).execute(new JsonCallback<BaseBean<List<SearchUserBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseBean<List<SearchUserBean>>> response) {
                // Old rows are dropped only on pull-to-refresh, and only once the new page has
                // arrived, so the list stays on screen while loading; load-more results are
                // appended.
                if (action == PullRecycler.ACTION_PULL_TO_REFRESH && mDataList != null && mDataList.size() > 0) {
                    mDataList.clear();
                }

                List<SearchUserBean> mList = response.body().resultData;
                // A null or empty page adds nothing, but the adapter is still notified and the
                // refresh indicator is still stopped.
                if (mList != null && mList.size() > 0) {
                    mDataList.addAll(mList);
                }
                adapter.notifyDataSetChanged();
                recycler.onRefreshCompleted();
            }

            @Override
            public void onError(Response<BaseBean<List<SearchUserBean>>> response) {
                super.onError(response);
                // A failed load-more is asked for again by the next one.
                if (action != PullRecycler.ACTION_PULL_TO_REFRESH) {
                    pageIndex--;
                }
                recycler.onRefreshCompleted();
            }
        });
    }


    @Override
    protected BaseViewHolder getViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_search_user, parent, false);
        return new UserViewHolder(view);
    }


    class UserViewHolder extends BaseViewHolder {

        private ImageView ivGender;
        private ImageView ivImage;
        private TextView tvTitle;
        private TextView tvContent;

        public UserViewHolder(View viewItem) {
            super(viewItem);

            ivImage = viewItem.findViewById(R.id.ivImage);
            ivGender = viewItem.findViewById(R.id.ivGender);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvContent = viewItem.findViewById(R.id.tvContent);
        }


        @Override
        public void onBindViewHolder(int position) {

            // Rows are bound straight from mDataList by adapter position; a null entry leaves the
            // row's views as they were.
            final SearchUserBean bean = mDataList.get(position);
            if (bean != null) {

                tvTitle.setText(StringUtils.getText(bean.getUserName()));
                String content = StringUtils.getText(bean.getRemark());
                tvContent.setText(content);
                GlideImgManager.loadImage(getApplicationContext(), bean.getImage(), ivImage);


                ivGender.setVisibility(View.VISIBLE);
                // Gender 1 shows the male icon, 2 the female icon, and any other value hides the
                // icon. Visibility is set first because a recycled row may have hidden it.
                if (bean.getGender() == 1) {
                    ivGender.setImageResource(R.drawable.ic_male);
                } else if (bean.getGender() == 2) {
                    ivGender.setImageResource(R.drawable.ic_female);
                } else {
                    ivGender.setVisibility(View.GONE);
                }


            }

        }


        @Override
        public void onItemClick(View view, int position) {
            final SearchUserBean bean = mDataList.get(position);
            if (bean != null) {
                Bundle bundle = new Bundle();
                // The profile screen receives the user's id under "key_id".
                bundle.putInt("key_id", bean.getUserId());
                ISkipActivityUtil.startIntent(SquareSearchUserActivity.this, UserIndexActivity.class, bundle);
            }
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSearch:
                search();


                break;
            case R.id.tvCancle:
                finish();
                break;
            // Opens the content search with the keyWord field, which is the last keyword actually
            // searched rather than the box's current text. This screen then closes so the two
            // searches don't stack.
            case R.id.llContent:
                Bundle bundle = new Bundle();
                bundle.putString("key_name", keyWord);
                ISkipActivityUtil.startIntent(SquareSearchUserActivity.this, SquareSearchContentActivity.class, bundle);
                finish();
                break;
        }

    }

    /**
     * Takes the trimmed text of the box, and an empty one only shows a toast. Otherwise the
     * keyword is moved to the end of the stored history so it appears once, newest last: history
     * [a, b] searched with a becomes [b, a]. It then replaces the keyWord field and starts a
     * refresh, which requests page 1.
     */
    private void search() {
        String keyWord = etSearch.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(keyWord)) {
            ToastUtils.getInstance().showToast("请输入搜索关键词");
        } else {
            List<String> keyWords = PrefUtils.getDataList(this, "key_search_keywords_service");
            if (keyWords == null) {
                keyWords = new ArrayList<>();
                keyWords.add(keyWord);
            } else {
                if (keyWords.contains(keyWord)) {
                    keyWords.remove(keyWord);
                }
                keyWords.add(keyWord);
            }

            PrefUtils.setDataList(this, "key_search_keywords_service", keyWords);
            this.keyWord = keyWord;
            recycler.setRefreshing();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with this activity, so no callback touches the list
        // after the screen is gone.
        OkGo.getInstance().cancelTag(this);
    }

}
