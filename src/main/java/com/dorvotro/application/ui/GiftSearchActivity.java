/*
 * Searches gifts by keyword and shows the results as a two-column staggered grid with
 * pull-to-refresh and load-more. A term can arrive from the "key_name" extra, which is searched
 * right away. It can also come from the search bar added to the header, where Enter saves it to
 * the search history and starts a refresh. Each refresh or load-more goes through onRefresh, which
 * requests one page and then replaces or extends mDataList, the list the view holders read from.
 * Tapping an item opens its detail screen, and Cancel returns a result to the caller.
 */
package com.dorvotro.application.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.dorvotro.application.core.BaseSearchListActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.GiftBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.PrefUtils;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;
import com.dorvotro.application.widgets.pull.layoutmanager.ILayoutManager;
import com.dorvotro.application.widgets.pull.layoutmanager.MyStaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼品搜索
 */
public class GiftSearchActivity extends BaseSearchListActivity<GiftBean> {

    /**
     * Page number sent with each request; reset to 1 on pull-to-refresh and advanced by one on
     * load-more.
     */
    private int page;
    /**
     * Current search term: starts from the "key_name" extra and is replaced by the trimmed field
     * text on each search; every request sends it.
     */
    private String keyWords;

    private EditText etSearch;

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        keyWords = getIntent().getStringExtra("key_name");
        page = 1;
        // The list is created, and the keyword prefill and first load started, only when the base
        // class has not already supplied a list. This reads etSearch, so setUpView must have run
        // before this method.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            if (!StringUtils.isNullOrEmpty(keyWords)) {
                etSearch.setText(keyWords);
                etSearch.setSelection(keyWords.length());
                etSearch.clearFocus();
                // setRefreshing starts a load through onRefresh, so the prefilled term is searched
                // without the user pressing Enter.
                recycler.setRefreshing();
            }
        }
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        recycler.enableLoadMore(true);
        // Margins are 10dp on the left, top and right and none at the bottom; the cast assumes the
        // recycler sits in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recycler.getLayoutParams();
        params.setMargins(ViewUtils.dp2px(this, 10), ViewUtils.dp2px(this, 10), ViewUtils.dp2px(this, 10), 0);
        recycler.setLayoutParams(params);
        recycler.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
        LinearLayout llHeader = findViewById(R.id.llHeader);
        // The search bar is inflated into the header; etSearch is assigned here and later read by
        // setUpData and search.
        View view = LayoutInflater.from(this).inflate(R.layout.search_item_title, null);
        etSearch = view.findViewById(R.id.etSearch);
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Once per Enter: on its key-up, not also on its key-down.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    search();
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // default handling.
                return false;
            }
        });
        TextView tvCancle = view.findViewById(R.id.tvCancle);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the screen with RESULT_OK and a "key_type" of 1 for the caller to
                // read.
                Intent data = new Intent();
                data.putExtra("key_type", 1);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        llHeader.addView(view);
    }

    private void search() {
        keyWords = etSearch.getText().toString().trim();
        // An empty or blank term only shows a toast; nothing is saved or requested.
        if (StringUtils.isNullOrEmpty(keyWords)) {
            ToastUtils.getInstance().showToast("请输入搜索关键词");
        } else {
            // Search history under "key_search_keywords_gift" keeps each term once, most recent
            // last. With ["a","b"] stored, searching "a" removes it and appends it, saving
            // ["b","a"].
            List<String> keyWordsList = PrefUtils.getDataList(this,"key_search_keywords_gift");
            if (keyWordsList == null) {
                keyWordsList = new ArrayList<>();
            }
            if (keyWordsList.contains(keyWords)) {
                keyWordsList.remove(keyWords);
            }
            keyWordsList.add(keyWords);
            PrefUtils.setDataList(this,"key_search_keywords_gift",keyWordsList );
            // Triggers onRefresh, which then sends keyWords as just set.
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        // Pull-to-refresh restarts from page 1, and any other action is treated as load-more. For
        // example, after pages 1 and 2 are loaded, load-more requests page 3.
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 1;
        } else {
            page ++;
        }
        // The category is fixed at "-1", and the request is tagged with this activity so onDestroy
        // can cancel it.
        OkGo.<BaseBean<List<GiftBean>>>get(Api.URL_GOODS)
                .params("page",page)
                .params("categuryid","-1")
                .params("keywords",keyWords)
                .tag(this)
                .execute(new JsonCallback<BaseBean<List<GiftBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseBean<List<GiftBean>>> response) {
                List<GiftBean> mList = response.body().resultData;
                // Only a pull-to-refresh replaces the list; load-more appends the new page to what
                // is already shown.
                if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                    mDataList.clear();
                }
                mDataList.addAll(mList);
                adapter.notifyDataSetChanged();
                // Ends the refresh or load-more indicator; the error path does the same.
                recycler.onRefreshCompleted();
            }

            @Override
            public void onError(Response<BaseBean<List<GiftBean>>> response) {
                super.onError(response);
                // A failed load-more is asked for again by the next one.
                if (action != PullRecycler.ACTION_PULL_TO_REFRESH) {
                    page--;
                }
                recycler.onRefreshCompleted();
                if (response.getException() instanceof CustomExcepiton) {
                    ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                }
            }
        });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.recycleview_item_gift, recycler, false);
        return new GiftViewHolder(view);
    }

    @Override
    protected ILayoutManager getLayoutManager() {
        // Two columns, laid out vertically in a staggered grid.
        return new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
      // Puts 5dp around every item; see SpacesItemDecoration.
      return new SpacesItemDecoration(ViewUtils.dp2px(this, 5));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels still-pending requests tagged with this activity, so their callbacks do not
        // update a destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }

    class GiftViewHolder extends BaseViewHolder {

        ImageView ivImage;
        TextView tvTitle;
        TextView tvContent;
        TextView tvPrice;
        TextView tvOldPrice;

        public GiftViewHolder( View viewItem) {
            super(viewItem);
            ivImage = viewItem.findViewById(R.id.ivImage);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvContent = viewItem.findViewById(R.id.tvContent);
            tvPrice = viewItem.findViewById(R.id.tvPrice);
            tvOldPrice = viewItem.findViewById(R.id.tvOldPrice);
        }

        @Override
        public void onBindViewHolder(int position) {
            GiftBean bean = mDataList.get(position);
            if (bean != null) {
                tvTitle.setText(StringUtils.getText(bean.getTitle()));
                tvContent.setText(StringUtils.getText(bean.getIntroduction()));
                tvPrice.setText(StringUtils.getText(bean.getPrice()));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
                // Each image is half of the screen width less 30dp, with half that height. At
                // 1080px wide and 3 pixels per dp, (1080 - 90) / 2 = 495px wide and 247px high;
                // the same size is passed to the image loader.
                params.width = (ViewUtils.getScreenWidth(GiftSearchActivity.this) - ViewUtils.dp2px(GiftSearchActivity.this,30)) / 2;
                params.height = params.width / 2;
                ivImage.setLayoutParams(params);
                GlideImgManager.loadImage(GiftSearchActivity.this, bean.getImage(), ivImage, params.width, params.height);
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            // The detail screen gets a title string resource id under "key_id", the bean itself,
            // and a URL built by appending the item id to the detail base URL.
            GiftBean bean = mDataList.get(position);
            if (bean != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_id", R.string.title_gift_detail);
                bundle.putSerializable("key_bean", bean);
                bundle.putString("key_url", Api.URL_GOODS_DETAIL + bean.getId());
                ISkipActivityUtil.startIntent(GiftSearchActivity.this, GiftDetailActivity.class, bundle);
            }
        }
    }

    /**
     * Puts the same space on all four sides of each item, so two neighbouring items are 2 × space
     * apart and the outer edges get one space.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;
        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }
}
