/*
 * Shows a paged, two-column grid of gift items fetched from Api.URL_GOODS, with a header that
 * holds a search entry and five category buttons. setUpView builds the list and header views, and
 * setUpData resets the paging and filter state. onRefresh requests one page using the page,
 * categuryid and keywords fields and merges the result into mDataList. A category tap rewrites
 * categuryid, restyles the header and calls setRefreshing. GiftViewHolder sizes and binds each
 * cell, and tapping a cell opens GiftDetailActivity.
 */
package com.dorvotro.application.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListFragment;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.GiftBean;
import com.dorvotro.application.ui.GiftDetailActivity;
import com.dorvotro.application.ui.SearchActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;
import com.dorvotro.application.widgets.pull.layoutmanager.ILayoutManager;
import com.dorvotro.application.widgets.pull.layoutmanager.MyStaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class GiftFragment extends BaseListFragment<GiftBean> implements ITabFragment, View.OnClickListener {
    /**
     * space holds 8dp in pixels, set in setUpView; it is read for the recycler padding and for
     * each cell's image width, so it must be set before any holder is created. page is the last
     * page number requested.
     */
    private int space = 0, page;
    /**
     * Query filters sent with every request: categuryid is "-1" for the all button or the value
     * set by a category tap, and keywords stays empty here.
     */
    private String categuryid, keywords;
    private TextView etSearch, tvAll, tvMZ, tvXB, tvSP, tvQT;
    private ImageView ivAll, ivMZ, ivXB, ivSP, ivQT;
    private LinearLayout llAll, llMZ, llXB, llSP, llQT;

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    protected void initToolBar() {
    }

    @Override
    public void setUpView(View view) {
        super.setUpView(view);
        recycler.enableLoadMore(true);
        //lv content recycleview margin
        space = ViewUtils.dp2px(mContext, 8);
        // This padding adds to the item decoration's own space on every side, so outer edges and
        // gaps between cells both come to 2 * space.
        recycler.setPadding(space, space, space, space);
        //recycleview header
        LinearLayout llHeader = view.findViewById(R.id.llHeader);
        // Inflated without a parent and only attached to llHeader at the end of this method.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.recycleview_header_gift, null);
        etSearch = headerView.findViewById(R.id.etSearch);
        // Made non-focusable so a tap does not open a keyboard and only reaches the click listener
        // below.
        etSearch.setFocusable(false);
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // key_type 3 is the value this screen passes to SearchActivity.
                bundle.putInt("key_type", 3);
                ISkipActivityUtil.startIntent(mContext, SearchActivity.class, bundle);
            }
        });
        llAll = headerView.findViewById(R.id.llAll);
        ivAll = headerView.findViewById(R.id.ivAll);
        llMZ = headerView.findViewById(R.id.llMZ);
        ivMZ = headerView.findViewById(R.id.ivMZ);
        llXB = headerView.findViewById(R.id.llXB);
        ivXB = headerView.findViewById(R.id.ivXB);
        llSP = headerView.findViewById(R.id.llSP);
        ivSP = headerView.findViewById(R.id.ivSP);
        llQT = headerView.findViewById(R.id.llQT);
        ivQT = headerView.findViewById(R.id.ivQT);

        tvAll = headerView.findViewById(R.id.tvAll);
        tvMZ = headerView.findViewById(R.id.tvMZ);
        tvXB = headerView.findViewById(R.id.tvXB);
        tvSP = headerView.findViewById(R.id.tvSP);
        tvQT = headerView.findViewById(R.id.tvQT);

        // All five buttons share this fragment's onClick, which tells them apart by view id.
        llAll.setOnClickListener(this);
        llMZ.setOnClickListener(this);
        llXB.setOnClickListener(this);
        llSP.setOnClickListener(this);
        llQT.setOnClickListener(this);
        llHeader.addView(headerView);
    }

    @Override
    public void setUpData() {
        // Every setup starts again from page 1 with the all category and no keywords.
        page = 1;
        categuryid = "-1";
        keywords = "";
        // Only the first setup, while the list is still null, creates it and calls setRefreshing;
        // later calls reset the fields without refreshing.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        // action 1 reloads from the first page, anything else loads the next page
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 1;
        } else {
            // For example, after pages 1 to 3 have loaded, a load-more asks for page 4; onError
            // steps it back to 3 if that request fails.
            page = page + 1;
        }
        // Tagged with this fragment so that onDestroy can cancel any request still running.
        OkGo.<BaseBean<List<GiftBean>>>get(Api.URL_GOODS)
                .params("page", page)
                .params("categuryid", categuryid)
                .params("keywords", keywords)
                .tag(this)
                .execute(new JsonCallback<BaseBean<List<GiftBean>>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<GiftBean>>> response) {
                        // resultData may be null or empty; both branches check for that before
                        // using it.
                        final List<GiftBean> mList = response.body().resultData;
                        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                            // The old items are cleared even when the new page is empty, so an
                            // empty category shows an empty list.
                            mDataList.clear();
                            if (mList != null && mList.size() > 0) {
                                mDataList.addAll(mList);
                                // A refresh that returns items turns load-more back on after an
                                // earlier empty page turned it off.
                                recycler.enableLoadMore(true);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // The size before appending is where the new range starts: with 20
                            // items and 10 new ones, positions 20 to 29 are inserted.
                            int size = mDataList.size();
                            if (mList != null && mList.size() > 0) {
                                mDataList.addAll(mList);
                                adapter.notifyItemRangeInserted(size, mList.size());
                            } else {
                                // An empty page is taken as the end of the data, so no more
                                // load-more requests are made until a refresh returns items.
                                recycler.enableLoadMore(false);
                            }
                        }
                        // Ends the refresh or load-more indicator on success, as onError does on
                        // failure.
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
                    }
                });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the recycler without attaching, so the item's layout params come from
        // the recycler.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycleview_item_gift, recycler, false);
        return new GiftFragment.GiftViewHolder(view);
    }

    @Override
    protected ILayoutManager getLayoutManager() {
        // Two vertical columns; GiftViewHolder halves the usable screen width to match this count.
        return new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        // The same 8dp as space, which the cell width formula in GiftViewHolder assumes.
        return new SpacesItemDecoration(ViewUtils.dp2px(mContext, 8));
    }

    @Override
    public void onClick(View v) {
        // Each case sets its category id, marks its own icon with shape_gift_selected and its text
        // with color_ff8612, returns the other four to the normal shape and color_999999, then
        // calls setRefreshing.
        switch (v.getId()) {
            case R.id.llAll:
                categuryid = "-1";
                ivAll.setBackgroundResource(R.drawable.shape_gift_selected);
                ivMZ.setBackgroundResource(R.drawable.shape_gift_normal);
                ivXB.setBackgroundResource(R.drawable.shape_gift_normal);
                ivSP.setBackgroundResource(R.drawable.shape_gift_normal);
                ivQT.setBackgroundResource(R.drawable.shape_gift_normal);
                tvAll.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff8612));
                tvMZ.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                tvXB.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                tvSP.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                tvQT.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                recycler.setRefreshing();
                break;
            case R.id.llMZ:
                categuryid = "1";
                ivAll.setBackgroundResource(R.drawable.shape_gift_normal);
                ivMZ.setBackgroundResource(R.drawable.shape_gift_selected);
                ivXB.setBackgroundResource(R.drawable.shape_gift_normal);
                ivSP.setBackgroundResource(R.drawable.shape_gift_normal);
                ivQT.setBackgroundResource(R.drawable.shape_gift_normal);
                tvAll.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                tvMZ.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff8612));
                tvXB.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                tvSP.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                tvQT.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                recycler.setRefreshing();
                break;
            case R.id.llXB:
                categuryid = "2";
                ivAll.setBackgroundResource(R.drawable.shape_gift_normal);
                ivMZ.setBackgroundResource(R.drawable.shape_gift_normal);
                ivXB.setBackgroundResource(R.drawable.shape_gift_selected);
                ivSP.setBackgroundResource(R.drawable.shape_gift_normal);
                ivQT.setBackgroundResource(R.drawable.shape_gift_normal);
                tvAll.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                tvMZ.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                tvXB.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff8612));
                tvSP.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                tvQT.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                recycler.setRefreshing();
                break;
            case R.id.llSP:
                categuryid = "3";
                ivAll.setBackgroundResource(R.drawable.shape_gift_normal);
                ivMZ.setBackgroundResource(R.drawable.shape_gift_normal);
                ivXB.setBackgroundResource(R.drawable.shape_gift_normal);
                ivSP.setBackgroundResource(R.drawable.shape_gift_selected);
                ivQT.setBackgroundResource(R.drawable.shape_gift_normal);
                tvAll.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                tvMZ.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                tvXB.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                tvSP.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff8612));
                tvQT.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                recycler.setRefreshing();
                break;
            case R.id.llQT:
                categuryid = "0";
                ivAll.setBackgroundResource(R.drawable.shape_gift_normal);
                ivMZ.setBackgroundResource(R.drawable.shape_gift_normal);
                ivXB.setBackgroundResource(R.drawable.shape_gift_normal);
                ivSP.setBackgroundResource(R.drawable.shape_gift_normal);
                ivQT.setBackgroundResource(R.drawable.shape_gift_selected);
                tvAll.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                tvMZ.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                tvXB.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                tvSP.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                tvQT.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff8612));
                recycler.setRefreshing();
                break;
            default:
                break;
        }
    }

    /**
     * Holds one grid cell and reads mDataList from the enclosing fragment to bind the cell and
     * handle taps on it.
     */
    class GiftViewHolder extends BaseViewHolder {
        ImageView ivImage;
        TextView tvTitle, tvContent, tvPrice, tvOldPrice;
        LinearLayout.LayoutParams params;

        public GiftViewHolder(View viewItem) {
            super(viewItem);
            ivImage = viewItem.findViewById(R.id.ivImage);
            params = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
            // Subtracts 2 * space of recycler padding and 4 * space of decoration for two columns.
            // With a 1080px screen and space of 24px: (1080 - 144) / 2 = 468px.
            params.width = (ViewUtils.getScreenWidth(mContext) - space * 6) / 2;
            // The image is twice as wide as it is tall, so 468px wide gives 234px high.
            params.height = params.width / 2;
            ivImage.setLayoutParams(params);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvContent = viewItem.findViewById(R.id.tvContent);
            tvPrice = viewItem.findViewById(R.id.tvPrice);
            tvOldPrice = viewItem.findViewById(R.id.tvOldPrice);
        }

        @Override
        public void onBindViewHolder(int position) {
            GiftBean bean = mDataList.get(position);
            if (null != bean) {
                tvTitle.setText(StringUtils.getText(bean.getTitle()));
                tvContent.setText(StringUtils.getText(bean.getIntroduction()));
                tvPrice.setText(StringUtils.getText(bean.getPrice()));
                // The image is requested at the same size computed in the constructor.
                GlideImgManager.loadImage(mContext, bean.getImage(), ivImage, params.width, params.height);
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            GiftBean bean = mDataList.get(position);
            if (null != bean) {
                Bundle bundle = new Bundle();
                // key_id carries a string resource id, passed as an int.
                bundle.putInt("key_id", R.string.title_gift_detail);
                bundle.putSerializable("key_bean", bean);
                // The detail URL is the base detail address followed by the item's id.
                bundle.putString("key_url", Api.URL_GOODS_DETAIL + bean.getId());
                ISkipActivityUtil.startIntent(mContext, GiftDetailActivity.class, bundle);
            }
        }
    }

    /**
     * Adds the same space on all four sides of every item, so two neighbouring cells end up 2 *
     * space apart.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged in onRefresh, so their callbacks do not run against this
        // destroyed fragment.
        OkGo.getInstance().cancelTag(this);
    }
}
