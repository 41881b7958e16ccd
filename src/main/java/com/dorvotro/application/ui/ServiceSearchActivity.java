/*
 * Runs a keyword search over service posts and shows the results in a two-column staggered grid
 * that pages as the user scrolls. setUpView builds the search header and wires Enter to search(),
 * which records the keyword in saved history and asks the recycler to refresh. onRefresh then
 * posts the keyword and page number to the home endpoint and fills the shared mDataList that the
 * view holders read. A keyword passed in the launching intent starts the first search from
 * setUpData. Tapping a praise count sends a praise request and refreshes the list, and every
 * request is tagged with the activity so onDestroy can cancel it.
 */
package com.dorvotro.application.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseSearchListActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.ServiceIndexBean;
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

public class ServiceSearchActivity extends BaseSearchListActivity<ServiceIndexBean> {
    /**
     * Page number last requested: set to 1 by a pull-to-refresh, advanced by each load-more, and
     * stepped back when a load-more fails.
     */
    private int page;
    private EditText etSearch;
    /**
     * Keyword sent with every list request; it is read from the search field only when search()
     * runs, so text typed without pressing Enter does not change later pages or refreshes.
     */
    private String keyWords;

    @Override
    protected void setUpView() {
        super.setUpView();
        recycler.enableLoadMore(true);
        // The cast assumes the recycler sits in a RelativeLayout; the 10dp margins inset the grid
        // on the left, top and right only.
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) recycler.getLayoutParams();
        params.setMargins(ViewUtils.dp2px(this, 10), ViewUtils.dp2px(this, 10), ViewUtils.dp2px(this, 10), 0);
        recycler.setLayoutParams(params);
        recycler.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));

        LinearLayout llHeader = findViewById(R.id.llHeader);
        // The header is inflated with no parent and then appended to llHeader, which supplies its
        // layout parameters.
        View view = LayoutInflater.from(this).inflate(R.layout.search_item_title,null);
        etSearch = view.findViewById(R.id.etSearch);
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Once per Enter: on its key-up, not also on its key-down.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    search();
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it normally.
                return false;
            }
        });
        TextView tvCancle = view.findViewById(R.id.tvCancle);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hands RESULT_OK with key_type 0 back to the caller rather than a
                // cancelled result.
                Intent data = new Intent();
                data.putExtra("key_type",0);
                setResult(RESULT_OK,data);
                finish();
            }
        });
        llHeader.addView(view);
    }

    private void search() {
        // Whitespace-only input trims to empty and is rejected like empty input, with no history
        // change and no reload.
        keyWords = etSearch.getText().toString().trim();

        if(StringUtils.isNullOrEmpty(keyWords)) {
            ToastUtils.getInstance().showToast("请输入搜索关键词");
        }
        else {
            // Move the keyword to the end of the saved search history
            List<String> keyWordsList = PrefUtils.getDataList(this,"key_search_keywords_service");
            if(keyWordsList == null) {
                keyWordsList = new ArrayList<>();
            }
            // Removing before adding keeps each keyword once in the stored list, with the most
            // recent search last; e.g. history [a, b] and a search for a gives [b, a].
            if(keyWordsList.contains(keyWords)) {
                keyWordsList.remove(keyWords);
            }
            keyWordsList.add(keyWords);
            PrefUtils.setDataList(this,"key_search_keywords_service",keyWordsList);

            // Loading is left to onRefresh, which reads the keyWords field set above.
            recycler.setRefreshing();
        }
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        keyWords = getIntent().getStringExtra("key_name");
        // mDataList is created only when absent, so the intent keyword is searched only on that
        // first setup; this relies on etSearch already having been assigned in setUpView.
        if (null == mDataList) {
            mDataList = new ArrayList<>();
            if(!StringUtils.isNullOrEmpty(keyWords)) {
                etSearch.setText(keyWords);
                // The cursor goes to the end of the prefilled text and focus is dropped.
                etSearch.setSelection(keyWords.length());
                etSearch.clearFocus();
                recycler.setRefreshing();
            }
        }
    }

    @Override
    public void onRefresh(final int action) {
        // Any action other than pull-to-refresh is treated as load-more and advances the page.
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 1;
        } else {
            page++;
        }
        // type 3 is sent as a fixed value alongside the page and keyword.
        PostRequest request = OkGo.<BaseBean<List<ServiceIndexBean>>>post(Api.URL_HOME)
                .params("page", page)
                .params("type", 3)
                .params("keyWords", keyWords)
                .tag(this)
                ;
        request.execute(new JsonCallback<BaseBean<List<ServiceIndexBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseBean<List<ServiceIndexBean>>> response) {
                List<ServiceIndexBean> list = response.body().resultData;
                // Old results are cleared only after a successful pull-to-refresh, so a failed
                // refresh keeps what was shown; a load-more appends.
                if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                    mDataList.clear();
                }
                // A null or empty page adds nothing but still notifies the adapter and ends the
                // refresh indicator.
                if (list != null && list.size() > 0)
                    mDataList.addAll(list);
                adapter.notifyDataSetChanged();
                recycler.onRefreshCompleted();
            }

            @Override
            public void onError(Response<BaseBean<List<ServiceIndexBean>>> response) {
                super.onError(response);
                // A failed load-more is asked for again by the next one.
                if (action != PullRecycler.ACTION_PULL_TO_REFRESH) {
                    // E.g. a failed request for page 3 sets page back to 2.
                    page--;
                }
                recycler.onRefreshCompleted();
                // Only CustomExcepiton failures show their own message here; other errors get no
                // toast from this block.
                if (response.getException() instanceof CustomExcepiton) {
                    ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                }
            }
        });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.recycleview_item_wish, recycler, false);
        return new HomeWishViewHolder(view);
    }

    @Override
    protected ILayoutManager getLayoutManager() {
        // Two columns laid out vertically.
        return new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        // The value is used as raw pixels, not dp.
        return new SpacesItemDecoration(8);
    }

    class HomeWishViewHolder extends BaseViewHolder {
        ImageView ivImage;
        ImageView ivUserPhoto;
        TextView tvTitle;
        TextView tvUserName;
        TextView tvPraiseCount;
        public HomeWishViewHolder(View viewItem) {
            super(viewItem);
            ivImage = viewItem.findViewById(R.id.ivImage);
            ivUserPhoto = viewItem.findViewById(R.id.ivUserPhoto);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvPraiseCount = viewItem.findViewById(R.id.tvPraiseCount);
        }

        @Override
        public void onBindViewHolder(int position) {
            final ServiceIndexBean bean = mDataList.get(position);
            if (bean != null) {
                tvUserName.setText(StringUtils.getText(bean.getUserName()));
                GlideImgManager.loadCircleImage(ServiceSearchActivity.this,bean.getUserImage(),ivUserPhoto);
                tvTitle.setText(StringUtils.getText(bean.getTitle()));
                tvPraiseCount.setText("" + bean.getPraiseCount());
                if (bean.getImageList() != null && bean.getImageList().size() > 0) {
                    ivImage.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
                    // Each image fills one of two columns: the screen width less 30dp, halved.
                    // E.g. a 1080px screen at 3x density gives (1080 - 90) / 2 = 495px wide, and a
                    // first-image scale of 1.5 gives a height of 742px after the int cast
                    // truncates 742.5.
                    int width = (ViewUtils.getScreenWidth(ServiceSearchActivity.this) - ViewUtils.dp2px(ServiceSearchActivity.this, 30)) / 2;
                    params.width = width;
                    params.height = (int) (width * bean.getImageList().get(0).getScale());
                    ivImage.setLayoutParams(params);
                    // Glide is asked for an image sized to the computed box.
                    GlideImgManager.loadImage(ServiceSearchActivity.this, bean.getImageList().get(0).getImageUrl(), ivImage, params.width, params.height);
                } else {
                    // Posts without images hide the image view, so the card holds only text.
                    ivImage.setVisibility(View.GONE);
                }

                Drawable image;
                // Any isPraise above zero shows the selected icon; bounds must be set because
                // setCompoundDrawables draws nothing for a drawable with empty bounds.
                if (bean.getIsPraise() > 0) {
                    image = getResources().getDrawable(R.drawable.ic_praise_selected);
                    image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                } else {
                    image = getResources().getDrawable(R.drawable.ic_praise_unselected);
                    image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                }
                tvPraiseCount.setCompoundDrawables(image, null, null, null);
                tvPraiseCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The isPraise captured at bind time decides which success toast praise()
                        // shows.
                        praise(bean.getContentId(), bean.getIsPraise());
                    }
                });
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            ServiceIndexBean bean = mDataList.get(position);
            if (bean != null) {
                Bundle bundle = new Bundle();
                // The detail screen receives the post's contentId under key_id.
                bundle.putInt("key_id", bean.getContentId());
                ISkipActivityUtil.startIntent(ServiceSearchActivity.this, ServiceDetailActivity.class, bundle);
            }
        }
    }

    /**
     * The request carries only contentId, whether the post is praised or not; isPraise only
     * selects the success message. After success the list is not patched locally: the recycler is
     * asked to refresh, so icons and counts are reloaded.
     */
    private void praise(int contentId, final int isPraise) {
        GetRequest request = OkGo.<BaseBean<String>>get(Api.URL_MINE_PRAISE)
                .params("contentId", contentId)
                .tag(this);
        request.execute(new JsonCallback<BaseBean<String>>(this) {
            @Override
            public void onSuccess(Response<BaseBean<String>> response) {
                if (isPraise == 0) {
                    ToastUtils.getInstance().showToast("点赞成功");
                } else {
                    ToastUtils.getInstance().showToast("取消点赞成功");
                }
                recycler.setRefreshing();
            }

            @Override
            public void onError(Response<BaseBean<String>> response) {
                super.onError(response);
                // Every failure shows the same toast, after the base callback's own handling.
                ToastUtils.getInstance().showToast("点赞失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any list or praise request still tagged with this activity.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Gives every item the same offset on all four sides, so two neighbouring items sit 2 × space
     * apart; with 8 that is 16px between cards and 8px at the grid's edges.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }
}
