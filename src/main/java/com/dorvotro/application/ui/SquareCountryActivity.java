/*
 * Shows a paged list of entries for one country, fetched from the server by country id and page
 * number. The country comes from the launching intent extras "key_id" and "key_name". Tapping the
 * title opens SquareCountrySelectActivity for a result, and the chosen country replaces the
 * current one and reloads the list. onRefresh wraps each returned ServiceBean in a ServiceItemBean
 * whose type (1, 2 or 3) is chosen from its image count; getItemType and getViewHolder turn that
 * type into one of three row layouts, and every row opens ServiceDetailActivity with the entry's
 * content id. Requests are tagged with this activity so that onDestroy can cancel any still
 * pending.
 */
package com.dorvotro.application.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.dorvotro.application.core.BaseListActivity;
import com.dorvotro.application.fragment.SquareHotFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.ServiceBean;
import com.dorvotro.application.model.ServiceItemBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家列表
 */
public class SquareCountryActivity extends BaseListActivity<ServiceItemBean> {

    /**
     * Page number sent to the server, counted from 1: a pull-to-refresh sets it back to 1 and each
     * load-more raises it by one before the request is built.
     */
    private int pageIndex;

    /**国家编号*/
    private int countryId;
    /**国家名称*/
    private String countryName;

    @Override
    protected void setUpTitle() {
        // With no country name the title, its dropdown and so the country selector are not set up
        // at all.
        if(StringUtils.isNullOrEmpty(countryName)) return;
        setUpTitle(countryName, R.drawable.ic_dropdown, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The selector compares each row's name with this value to put a check mark on the
                // current country.
                bundle.putString("key_name", countryName);
                // Request code 100 is the one onActivityResult matches to take the chosen country.
                ISkipActivityUtil.startIntentForResult(SquareCountryActivity.this, SquareCountryActivity.this, SquareCountrySelectActivity.class, bundle, 100);
            }
        });
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        LinearLayout llHeader = findViewById(R.id.llHeader);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llHeader.getLayoutParams();
        // The header strip is shrunk to a 1dp grey line, so it acts as a divider above the list.
        lp.height = ViewUtils.dp2px(this, 1);
        llHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.color_dddddd));
        llHeader.setLayoutParams(lp);

        // Load-more is on because the server returns the list one page at a time.
        recycler.enableLoadMore(true);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        pageIndex = 1;
        // A missing "key_id" extra gives 0, which the check below treats as no country, so nothing
        // is loaded.
        countryId = getIntent().getIntExtra("key_id", 0);
        countryName = getIntent().getStringExtra("key_name");
        // Called again here because countryName is only known once it has been read from the
        // intent.
        setUpTitle();

        // The list is created and the first load started only once, while mDataList is still null,
        // and only for a positive country id.
        if(mDataList == null && countryId > 0) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        // Example: after the first page, two load-mores request pages 2 and 3; a pull then asks
        // for page 1 again.
        if(action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            pageIndex = 1;
        } else {
            pageIndex = pageIndex + 1;
        }
        GetRequest<BaseBean<List<ServiceBean>>> request = OkGo.<BaseBean<List<ServiceBean>>>get(Api.URL_SQUARE_COUNTRY).tag(this);
        // The server selects rows by countryId and pageIndex; the request tag lets onDestroy
        // cancel it.
        request.params("countryId", countryId).params("pageIndex", pageIndex);
        request.execute(new JsonCallback<BaseBean<List<ServiceBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseBean<List<ServiceBean>>> response) {
                List<ServiceBean> list = response.body().resultData;
                // A null or empty page leaves the list as it is, unless it answers a refresh.
                // pageIndex has still been advanced.
                if(list != null && list.size() > 0) {
                    // Old rows are cleared after a refresh brings new data; an empty refresh
                    // (a country with no entries) clears them below.
                    if(action == PullRecycler.ACTION_PULL_TO_REFRESH && mDataList.size() > 0) {
                        mDataList.clear();
                    }
                    for(ServiceBean model : list) {
                        ServiceItemBean item = new ServiceItemBean();
                        item.setServiceBean(model);
                        // Type follows the image count: 3 or more images give type 2, 1 or 2
                        // images give type 1, and a null or empty list gives type 3. For example 4
                        // images give 2, 2 images give 1, none give 3.
                        if(model.getImageList() != null && model.getImageList().size() >= 3) {
                            item.setType(2);
                        } else if(model.getImageList() != null && model.getImageList().size() >= 1) {
                            item.setType(1);
                        } else {
                            item.setType(3);
                        }
                        mDataList.add(item);
                    }
                    // One refresh of the whole adapter covers both the cleared rows and the
                    // appended page.
                    adapter.notifyDataSetChanged();
                } else if(action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                    mDataList.clear();
                    adapter.notifyDataSetChanged();
                }
                // Called on every success, with or without data, so the refresh or load-more
                // indicator always stops.
                recycler.onRefreshCompleted();
            }

            @Override
            public void onError(Response<BaseBean<List<ServiceBean>>> response) {
                super.onError(response);
                // A failed load-more is asked for again by the next one.
                if(action != PullRecycler.ACTION_PULL_TO_REFRESH) {
                    pageIndex--;
                }
                // Stops the indicator on failure too, otherwise the list would stay in its loading
                // state.
                recycler.onRefreshCompleted();
            }
        });
    }

    @Override
    protected int getItemType(int position) {
        // The type stored in onRefresh is what getViewHolder receives as viewType.
        return mDataList.get(position).getType();
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        // Type 1 gets the one-image layout, type 2 the image grid, and any other value the layout
        // with no image.
        if(viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_square_hot_first, parent, false);
            viewHolder = new CountryFirstViewHolder(itemView);
        } else if(viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_square_hot_second, parent, false);
            viewHolder = new CountrySecondViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_square_hot_third, parent, false);
            viewHolder = new CountryThirdViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick from request 100 counts; a cancelled selector leaves the current
        // country and list unchanged.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The selector returns "key_id" and "key_name"; a missing id gives 0, which updates
            // the title but skips the reload below.
            countryId = data.getIntExtra("key_id", 0);
            countryName = data.getStringExtra("key_name");
            if(!StringUtils.isNullOrEmpty(countryName)) {
                setUpTitle(countryName);
            }
            if(countryId > 0) {
                recycler.setRefreshing();
            }
        }
    }

    /**带一张图片的item*/
    class CountryFirstViewHolder extends BaseViewHolder {

        private ImageView ivImage;
        private ImageView ivHot;
        private ImageView ivUp;
        private TextView tvTitle;
        private TextView tvUserName;
        private TextView tvCreateTime;

        public CountryFirstViewHolder(View viewItem) {
            super(viewItem);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvCreateTime = viewItem.findViewById(R.id.tvCreateTime);
            ivImage = viewItem.findViewById(R.id.ivImage);
            ivHot = viewItem.findViewById(R.id.ivHot);
            ivUp = viewItem.findViewById(R.id.ivUp);
        }

        @Override
        public void onBindViewHolder(int position) {
            ServiceItemBean model = mDataList.get(position);
            ServiceBean serviceBean = model.getServiceBean();
            tvTitle.setText(StringUtils.getText(serviceBean.getTitle()));
            tvUserName.setText(StringUtils.getText(serviceBean.getUserName()));
            tvCreateTime.setText(StringUtils.getText(serviceBean.getCreateTime()));

            // Both badges are set on every bind, shown for a flag of 1 and hidden otherwise,
            // because recycled holders keep the last row's state.
            ivHot.setVisibility(serviceBean.getIsHot() == 1 ? View.VISIBLE : View.GONE);
            ivUp.setVisibility(serviceBean.getIsTop() == 1 ? View.VISIBLE : View.GONE);

            // Type 1 rows have at least one image, so the first one is always present here.
            GlideImgManager.loadImage(SquareCountryActivity.this, serviceBean.getImageList().get(0), ivImage);
        }

        @Override
        public void onItemClick(View v, int position) {
            ServiceItemBean model = mDataList.get(position);
            ServiceBean serviceBean = model.getServiceBean();
            Bundle bundle = new Bundle();
            bundle.putInt("key_id", serviceBean.getContentId());
            // The detail screen gets only the entry's content id under "key_id".
            ISkipActivityUtil.startIntent(SquareCountryActivity.this, ServiceDetailActivity.class, bundle);
        }
    }

    /**带三张图片的item*/
    class CountrySecondViewHolder extends BaseViewHolder {

        private GridView gvImages;
        private ImageView ivHot;
        private ImageView ivUp;
        private TextView tvTitle;
        private TextView tvUserName;
        private TextView tvCreateTime;

        public CountrySecondViewHolder(View viewItem) {
            super(viewItem);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvCreateTime = viewItem.findViewById(R.id.tvCreateTime);
            gvImages = viewItem.findViewById(R.id.gvImages);
            ivHot = viewItem.findViewById(R.id.ivHot);
            ivUp = viewItem.findViewById(R.id.ivUp);
        }

        @Override
        public void onBindViewHolder(final int position) {
            ServiceItemBean model = mDataList.get(position);
            ServiceBean serviceBean = model.getServiceBean();
            tvTitle.setText(StringUtils.getText(serviceBean.getTitle()));
            tvUserName.setText(StringUtils.getText(serviceBean.getUserName()));
            tvCreateTime.setText(StringUtils.getText(serviceBean.getCreateTime()));

            ivHot.setVisibility(serviceBean.getIsHot() == 1 ? View.VISIBLE : View.GONE);
            ivUp.setVisibility(serviceBean.getIsTop() == 1 ? View.VISIBLE : View.GONE);

            // Type 2 guarantees three or more images. A tap on one opens the same detail as the row.
            gvImages.setAdapter(new SquareHotFragment.ImageAdapter(SquareCountryActivity.this, serviceBean.getImageList()));
            gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    // Passes the row position captured at bind time, not the tapped image index i.
                    CountrySecondViewHolder.this.onItemClick(view, position);
                }
            });
        }

        @Override
        public void onItemClick(View v, int position) {
            ServiceItemBean model = mDataList.get(position);
            ServiceBean serviceBean = model.getServiceBean();
            Bundle bundle = new Bundle();
            bundle.putInt("key_id", serviceBean.getContentId());
            ISkipActivityUtil.startIntent(SquareCountryActivity.this, ServiceDetailActivity.class, bundle);
        }
    }

    /**不带图片的item*/
    class CountryThirdViewHolder extends BaseViewHolder {

        private ImageView ivHot;
        private ImageView ivUp;
        private TextView tvTitle;
        private TextView tvUserName;
        private TextView tvCreateTime;

        public CountryThirdViewHolder(View viewItem) {
            super(viewItem);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvCreateTime = viewItem.findViewById(R.id.tvCreateTime);
            ivHot = viewItem.findViewById(R.id.ivHot);
            ivUp = viewItem.findViewById(R.id.ivUp);
        }

        @Override
        public void onBindViewHolder(int position) {
            ServiceItemBean model = mDataList.get(position);
            ServiceBean serviceBean = model.getServiceBean();
            tvTitle.setText(StringUtils.getText(serviceBean.getTitle()));
            tvUserName.setText(StringUtils.getText(serviceBean.getUserName()));
            tvCreateTime.setText(StringUtils.getText(serviceBean.getCreateTime()));

            ivHot.setVisibility(serviceBean.getIsHot() == 1 ? View.VISIBLE : View.GONE);
            ivUp.setVisibility(serviceBean.getIsTop() == 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onItemClick(View v, int position) {
            ServiceItemBean model = mDataList.get(position);
            ServiceBean serviceBean = model.getServiceBean();
            Bundle bundle = new Bundle();
            bundle.putInt("key_id", serviceBean.getContentId());
            ISkipActivityUtil.startIntent(SquareCountryActivity.this, ServiceDetailActivity.class, bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request still tagged with this activity so no callback touches the list
        // after it is gone.
        OkGo.getInstance().cancelTag(this);
    }
}
