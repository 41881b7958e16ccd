/*
 * Shows a paged list of products found by keyword, narrowed by the activity, brand and factory ids
 * from the starting intent. The header holds the keyword field, a back button and a search button;
 * search stores the trimmed keyword in name and asks the recycler to refresh. onRefresh resets
 * page on pull-to-refresh or advances it for load-more, sends every filter with the page, and on
 * success replaces or extends mDataList before notifying the adapter. Requests are tagged with the
 * activity and cancelled in onDestroy.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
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
import com.dorvotro.application.core.BaseListActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.ProductInfoBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 *产品搜索
 */
public class SearchProductActivity extends BaseListActivity<ProductInfoBean> implements View.OnClickListener {
    EditText etKeyWords;
    ImageView ivBack;
    TextView tvSearch;
    /**
     * Keyword sent with every page request; it starts empty, so the first load goes out with an
     * empty name and only the intent's ids.
     */
    String name = "";
    /**
     * Page index: pull-to-refresh sets it to 0, load-more raises it, and a failed load-more lowers
     * it again.
     */
    int page = 0;
    /**
     * The three filter ids are 0 when the intent lacks the extra.
     */
    int activityId = 0;
    int brandId = 0;
    int factoryId = 0;

    @Override
    protected void setUpTitle() {

    }

    @Override
    protected void setUpView() {
        super.setUpView();
        hideTitle();
        LinearLayout llHeader = findViewById(R.id.llHeader);
        // Inflated with llHeader as parent but not attached, so its layout parameters come from
        // the header and addView below adds it.
        View view = LayoutInflater.from(this).inflate(R.layout.recycleview_header_search_product,llHeader,false);
        ivBack = view.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        etKeyWords = view.findViewById(R.id.etKeyWords);
        tvSearch = view.findViewById(R.id.tvSearch);
        tvSearch.setOnClickListener(this);
        llHeader.addView(view);
        recycler.enableLoadMore(true);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        activityId = getIntent().getIntExtra("key_activityid",0);
        brandId = getIntent().getIntExtra("key_brandid",0);
        factoryId = getIntent().getIntExtra("key_factoryid",0);
        // mDataList is created here, and the first load started, only when the base class left it
        // null; the view holder reads this list, so it has to exist before rows bind.
        if(mDataList == null){
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        // action 1 为下拉刷新，其余为加载更多
        if(action == PullRecycler.ACTION_PULL_TO_REFRESH){
            page = 0;
        }else {
            // Example: after a refresh page is 0, and the next two load-mores request pages 1 and
            // 2.
            page++;
        }
        OkGo.<BaseBean<List<ProductInfoBean>>>get(Api.URL_MINE_SEARCHPRODUCT)
                .tag(this).params("name",name).params("factoryid",factoryId)
                .params("activityid",activityId).params("brandid",brandId)
                .params("page",page)
                .execute(new JsonCallback<BaseBean<List<ProductInfoBean>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<ProductInfoBean>>> response) {
                        List<ProductInfoBean> mList = response.body().data;
                        // Rows are cleared only once a refresh succeeds, so a failed refresh keeps
                        // the old list on screen.
                        if(mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH){
                            mDataList.clear();
                        }
                        // An empty or missing page appends nothing, but the adapter is told
                        // either way so that cleared rows leave the screen.
                        if(mList != null && mList.size() > 0){
                            mDataList.addAll(mList);
                        }
                        adapter.notifyDataSetChanged();
                        // Called on success and on error so the recycler leaves its loading state
                        // either way.
                        recycler.onRefreshCompleted();
                    }
                    @Override
                    public void onError(Response<BaseBean<List<ProductInfoBean>>> response) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_product, parent, false);
        return new ProductViewHolder(view);
    }

    class ProductViewHolder extends BaseViewHolder{
        TextView tvName;
        TextView tvPrice;
        TextView tvBuy;
        ImageView ivProduct;
        public ProductViewHolder(View viewItem) {
            super(viewItem);
            tvName = viewItem.findViewById(R.id.tvName);
            tvPrice = viewItem.findViewById(R.id.tvPrice);
            tvBuy = viewItem.findViewById(R.id.tvBuy);
            ivProduct = viewItem.findViewById(R.id.ivProduct);
        }
        @Override
        public void onBindViewHolder(int position) {
            final ProductInfoBean bean = mDataList.get(position);
            if(bean != null){
                tvName.setText(bean.getName());
                tvPrice.setText("￥"+bean.getPrice());
                GlideImgManager.loadImage(SearchProductActivity.this, bean.getPicture(), ivProduct);
                // The listener is set on every bind with the current bean, so a reused row opens
                // the spec screen for the product it now shows.
                tvBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_id",bean.getId());
                        ISkipActivityUtil.startIntent(SearchProductActivity.this,SelectSpecActivity.class,bundle);
                    }
                });
            }
        }
        @Override
        public void onItemClick(View view, int position) {
            // Row taps open the product details with the same key_id that the buy button passes to
            // the spec screen.
            ProductInfoBean bean = mDataList.get(position);
            if(bean != null){
                Bundle bundle = new Bundle();
                bundle.putInt("key_id",bean.getId());
                ISkipActivityUtil.startIntent(SearchProductActivity.this, ProductInfoActivity.class,bundle);
            }
        }
    }

    private void search(){
        // name is assigned before the check, so a blank entry also replaces the keyword that later
        // load-more requests send.
        name = etKeyWords.getText().toString().trim();
        if(!StringUtils.isNullOrEmpty(name)){
            recycler.setRefreshing();
        }else {
            ToastUtils.getInstance().showToast("请输入搜索关键词");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:{
                finish();
            }break;
            case R.id.tvSearch:{
                search();
            }break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every request here carries this activity as its tag, so this stops those still running
        // when the screen goes away.
        OkGo.getInstance().cancelTag(this);
    }
}
