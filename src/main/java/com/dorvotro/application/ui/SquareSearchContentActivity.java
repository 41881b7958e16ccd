/*
 * Runs a paged content search for a keyword and lists the results below a header that holds a
 * search box and two tabs, content and user. The keyword comes from the intent's key_name extra or
 * from the search box. search() records it in the stored history and asks the recycler to refresh,
 * and onRefresh sends the keyword with the page number held in pageIndex. Results collect in
 * mDataList, which the view holder reads both to bind rows and to open a detail screen. The user
 * tab passes the keyword on to SquareSearchUserActivity and closes this screen.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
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
import com.dorvotro.application.model.SearchContentBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.PrefUtils;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 信息搜索结果页
 */
public class SquareSearchContentActivity extends BaseSearchListActivity<SearchContentBean> implements View.OnClickListener {

    /**
     * Container in the activity layout that receives the inflated search header.
     */
    private LinearLayout llHeader;

    private EditText etSearch;
    private ImageView ivSearch;
    private TextView tvCancle;
    private LinearLayout llContent;
    private LinearLayout llUser;
    private TextView tvContent;
    private TextView tvUser;
    private View viewContent;
    private View viewUser;

    /**
     * Page of results last requested, starting at 1. Load-more raises it, and a failed load-more
     * lowers it again.
     */
    private int pageIndex;
    /**
     * Sent as the content parameter and highlighted in each row. search() replaces it with the
     * trimmed text from the box.
     */
    private String keyWord;

    @Override
    protected void setUpView() {
        super.setUpView();
        // onRefresh treats any action other than pull-to-refresh as a request for the next page.
        recycler.enableLoadMore(true);

        llHeader = findViewById(R.id.llHeader);
        // Inflated with no parent and added to llHeader at the end of this method, so every header
        // view is looked up on this inflated view.
        View view = LayoutInflater.from(this).inflate(R.layout.recycleview_header_search_result, null);
        etSearch = view.findViewById(R.id.etSearch);
        ivSearch = view.findViewById(R.id.ivSearch);
        tvCancle = view.findViewById(R.id.tvCancle);


        llContent = view.findViewById(R.id.llContent);
        llUser = view.findViewById(R.id.llUser);
        llUser.setOnClickListener(this);
        tvContent = view.findViewById(R.id.tvContent);
        tvCancle.setOnClickListener(this);
        ivSearch.setOnClickListener(this);

        tvUser = view.findViewById(R.id.tvUser);
        viewContent = view.findViewById(R.id.viewContent);
        viewUser = view.findViewById(R.id.viewUser);

        tvUser.setTextColor(ContextCompat.getColor(this, R.color.color_373737));
        // The content tab starts out marked as current: its text and underline take the accent
        // color, while the user tab's text stays dark.
        tvContent.setTextColor(ContextCompat.getColor(this, R.color.color_fc8203));

        viewUser.setBackgroundColor(8);
        viewContent.setVisibility(View.VISIBLE);
        viewContent.setBackgroundColor(ContextCompat.getColor(this, R.color.color_fc8203));
        llHeader.addView(view);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        keyWord = getIntent().getStringExtra("key_name");

        pageIndex = 1;
        // The first load runs only when a non-empty keyword was passed in. mDataList is created
        // here, with or without a keyword, before any callback can call addAll on it.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            if (!StringUtils.isNullOrEmpty(keyWord)) {
                // Puts the passed keyword in the box with the cursor after its last character. The
                // refresh starts only after the field holds the keyword, so the first request
                // carries it.
                etSearch.setText(keyWord);
                etSearch.setSelection(keyWord.length());
                recycler.setRefreshing();
            }
        }
    }


    @Override
    public void onRefresh(final int action) {
        // action 1: pull to refresh, otherwise load the next page
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            pageIndex = 1;
        } else {
            // For example, once pages 1 and 2 are loaded, the next load-more asks for page 3.
            pageIndex++;
        }
        OkGo.<BaseBean<List<SearchContentBean>>>get(Api.URL_SQUARE_SEARCH_CONTENT)
                .tag(this)
                .params("content", keyWord)
                .params("pageIndex", pageIndex)
                .execute(new JsonCallback<BaseBean<List<SearchContentBean>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<SearchContentBean>>> response) {
                        // Only a refresh drops the old rows, so a load-more reply is appended
                        // after them.
                        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                            if (mDataList != null && mDataList.size() > 0) {
                                mDataList.clear();
                            }
                        }
                        List<SearchContentBean> list = response.body().resultData;
                        if (list != null && list.size() > 0) {
                            mDataList.addAll(list);
                        }
                        // The adapter is notified even for an empty reply, so a refresh that finds
                        // nothing leaves an empty list.
                        adapter.notifyDataSetChanged();
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<SearchContentBean>>> response) {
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
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_search_content, parent, false);
        return new ContentViewHolder(view);
    }

    class ContentViewHolder extends BaseViewHolder {

        private ImageView ivImage;
        private TextView tvTitle;
        private TextView tvContent;

        public ContentViewHolder(View viewItem) {
            super(viewItem);
            ivImage = viewItem.findViewById(R.id.ivImage);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvContent = viewItem.findViewById(R.id.tvContent);
        }

        @Override
        public void onBindViewHolder(int position) {
            // Position indexes mDataList directly. A null entry skips binding, and the recycled
            // row keeps whatever it showed before.
            SearchContentBean bean = mDataList.get(position);
            if (bean != null) {
                tvTitle.setText(StringUtils.getText(bean.getTitle()));
                String content = StringUtils.getText(bean.getDetail());
                // Passes the current keyword and a highlight color to
                // StringUtils.matcherSearchContent, and shows the styled text it returns as the
                // row's detail.
                SpannableStringBuilder span = StringUtils.matcherSearchContent(getApplicationContext(), content, new String[]{keyWord}, R.color.color_ff8612);
                tvContent.setText(span);
                GlideImgManager.loadImage(getApplicationContext(), bean.getImage(), ivImage);
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            SearchContentBean bean = mDataList.get(position);
            if (bean != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_id", bean.getContentId());
                // Type 2 opens the reward detail screen and any other type opens the service
                // detail screen. Both receive the content id under key_id.
                if (bean.getType() == 2) {
                    ISkipActivityUtil.startIntent(SquareSearchContentActivity.this, RewardDetailActivity.class,bundle);
                } else {
                    ISkipActivityUtil.startIntent(SquareSearchContentActivity.this, ServiceDetailActivity.class,bundle);
                }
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
            // Passes the current field keyword, not the box text, to the user search screen, then
            // closes this one.
            case R.id.llUser:
                Bundle bundle = new Bundle();
                bundle.putString("key_name", keyWord);
                ISkipActivityUtil.startIntent(this, SquareSearchUserActivity.class, bundle);
                finish();
                break;
        }
    }

    private void search() {
        // This local keyWord shadows the field. The field is updated only after a non-empty value
        // has been saved to history.
        String keyWord = etSearch.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(keyWord)) {
            ToastUtils.getInstance().showToast("请输入搜索关键词");
        } else {
            // History is stored as a list under key_search_keywords_service, and a repeated
            // keyword moves to the end. For example, [a, b] followed by a search for a gives [b,
            // a].
            List<String> keyWords = PrefUtils.<String>getDataList(this, "key_search_keywords_service");
            if (keyWords == null) {
                keyWords = new ArrayList<>();
            }
            if (keyWords.contains(keyWord)) {
                keyWords.remove(keyWord);
            }
            keyWords.add(keyWord);
            PrefUtils.setDataList(this, "key_search_keywords_service", keyWords);
            this.keyWord = keyWord;
            // The field is set first so the request built in onRefresh sends the new keyword.
            recycler.setRefreshing();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still pending under this activity's tag.
        OkGo.getInstance().cancelTag(this);
    }
}
