/*
 * Loads the category row from the mall index and then drives the product list. setUpData fetches
 * the categories, settles categoryId, draws the tabs and asks the recycler to refresh. onRefresh
 * then loads page 0 or the next page according to the action. categoryId and page are shared by
 * the tab taps, onHiddenChanged and onRefresh. mDataList stays null until the index reply arrives,
 * so onRefresh loads nothing before then. Every request is tagged with this fragment and cancelled
 * in onDestroy.
 */
package com.dorvotro.application.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.dorvotro.application.model.CategoryBean;
import com.dorvotro.application.model.HomeBean;
import com.dorvotro.application.model.ProductInfoBean;
import com.dorvotro.application.ui.ProductInfoActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * The category tab: the mall's categories in a row at the top, the one passed in "key_categoryid"
 * selected (the first one when none is passed), and that category's products below, each opening
 * ProductInfoActivity.
 */
public class CategoryFragment extends BaseListFragment<ProductInfoBean> implements ITabFragment {

    private LinearLayout llCategory;
    private List<CategoryBean> categories = new ArrayList<>();
    /**
     * 0 means no category has been chosen yet, and onRefresh skips loading while it stays at 0 or
     * below.
     */
    private int categoryId;
    /**
     * The last page requested, where 0 is the first page.
     */
    private int page = 0;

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
        LinearLayout llHeader = view.findViewById(R.id.llHeader);
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.recycleview_header_category, llHeader, false);
        llCategory = headerView.findViewById(R.id.llCategory);
        llHeader.addView(headerView);
        // Enables load-more, so onRefresh also receives the next-page action.
        recycler.enableLoadMore(true);
    }

    @Override
    public void setUpData() {
        // The argument is read before the reply arrives, so a passed category takes precedence
        // over the first-category default.
        readCategoryId();
        OkGo.<BaseBean<HomeBean>>get(Api.URL_MALL_INDEX)
                .tag(this)
                .execute(new JsonCallback<BaseBean<HomeBean>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<HomeBean>> response) {
                        HomeBean bean = response.body().data;
                        // The list is cleared first, so setUpData running again after the view is
                        // rebuilt does not duplicate the tabs.
                        categories.clear();
                        if (bean != null && bean.getCategorys() != null) {
                            categories.addAll(bean.getCategorys());
                        }
                        // With no category passed and the list [7, 9], categoryId becomes 7. With
                        // an empty list it stays 0, and onRefresh only ends the refresh.
                        if (categoryId <= 0 && categories.size() > 0) {
                            categoryId = categories.get(0).getId();
                        }
                        showCategories();
                        // The list is created only here and is kept across repeated setUpData
                        // calls, so earlier refreshes are skipped until the categories are known.
                        if (mDataList == null) {
                            mDataList = new ArrayList<>();
                        }
                        recycler.setRefreshing();
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // MainActivity hands a newly chosen category through the arguments when it shows this tab.
        if (!hidden && readCategoryId()) {
            showCategories();
            recycler.setRefreshing();
        }
    }

    /**
     * Takes the category from the arguments; true when it differs from the one shown.
     */
    private boolean readCategoryId() {
        // A missing bundle or a missing key gives 0, which never replaces the current category.
        int id = getArguments() != null ? getArguments().getInt("key_categoryid", 0) : 0;
        // With categoryId 3, an argument of 3 returns false, while an argument of 5 sets
        // categoryId to 5 and returns true.
        if (id > 0 && id != categoryId) {
            categoryId = id;
            return true;
        }
        return false;
    }

    private void showCategories() {
        // All tabs are rebuilt each time, so only the tab whose id matches categoryId is drawn
        // selected.
        llCategory.removeAllViews();
        for (final CategoryBean bean : categories) {
            TextView tvCategory = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_category_tab, llCategory, false);
            tvCategory.setText(bean.getName());
            tvCategory.setSelected(bean.getId() == categoryId);
            tvCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any tab, even the one already selected, selects it, redraws the row
                    // and asks the recycler to refresh.
                    categoryId = bean.getId();
                    showCategories();
                    recycler.setRefreshing();
                }
            });
            llCategory.addView(tvCategory);
        }
    }

    @Override
    public void onRefresh(final int action) {
        // The refresh indicator is ended without a request when the index has not arrived or no
        // category exists, so it does not keep spinning.
        if (mDataList == null || categoryId <= 0) {
            recycler.onRefreshCompleted();
            return;
        }
        // Action 1 starts again at the first page; any other action loads the next one.
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 0;
        } else {
            // After a refresh page is 0, and two load-more actions then request pages 1 and 2.
            page++;
        }
        OkGo.<BaseBean<List<ProductInfoBean>>>get(Api.URL_MINE_SEARCHPRODUCT)
                .tag(this).params("categoryid", categoryId).params("page", page)
                .execute(new JsonCallback<BaseBean<List<ProductInfoBean>>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<ProductInfoBean>>> response) {
                        List<ProductInfoBean> mList = response.body().data;
                        // Only a refresh clears the list, and only after its reply arrives, so the
                        // old rows stay on screen while it loads. A load-more appends instead.
                        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                            mDataList.clear();
                        }
                        // A null data list in the reply leaves the rows unchanged but still ends
                        // the refresh.
                        if (mList != null) {
                            mDataList.addAll(mList);
                        }
                        adapter.notifyDataSetChanged();
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<ProductInfoBean>>> response) {
                        // The parent logs the error and shows the network toast for non-server
                        // errors. The refresh indicator is ended in either case.
                        super.onError(response);
                        recycler.onRefreshCompleted();
                    }
                });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_product, parent, false);
        return new ProductViewHolder(view);
    }

    class ProductViewHolder extends BaseViewHolder {
        TextView tvName;
        TextView tvPrice;
        ImageView ivProduct;

        public ProductViewHolder(View viewItem) {
            super(viewItem);
            tvName = viewItem.findViewById(R.id.tvName);
            tvPrice = viewItem.findViewById(R.id.tvPrice);
            ivProduct = viewItem.findViewById(R.id.ivProduct);
        }

        @Override
        public void onBindViewHolder(int position) {
            ProductInfoBean bean = mDataList.get(position);
            tvName.setText(bean.getName());
            // The price is shown after the yuan sign just as the bean returns it, so 12.5 shows as
            // ￥12.5.
            tvPrice.setText("￥" + bean.getPrice());
            GlideImgManager.loadImage(mContext, bean.getPicture(), ivProduct);
        }

        @Override
        public void onItemClick(View view, int position) {
            Bundle bundle = new Bundle();
            // ProductInfoActivity reads the product id under "key_id".
            bundle.putInt("key_id", mDataList.get(position).getId());
            ISkipActivityUtil.startIntent(mContext, ProductInfoActivity.class, bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged with this fragment, which covers both the index request
        // and the product requests.
        OkGo.getInstance().cancelTag(this);
    }
}
