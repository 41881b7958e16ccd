/*
 * Shows one product, found by the integer id in the "key_id" extra, on two tabs. The product tab
 * has an image banner, name, price, stock, promotion label, phone number and an add-to-cart
 * action. The detail tab shows stacked images. Product data loads once in setUpData. Detail images
 * load lazily the first time the detail tab is tapped, guarded by isDetailRequested. onClick
 * switches tabs by recolouring the two headers and underlines and toggling which views are
 * visible. Requests are tagged with the activity and cancelled in onDestroy.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.ProductInfoBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.ListViewForScrollView;
import com.dorvotro.application.widgets.banner.BannerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：商品信息
 */
public class ProductInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvProduct;
    private TextView tvDetail;
    private View viewLeft;
    private View viewRight;
    private ListViewForScrollView lvDetail;
    private TextView tvAddToCart;
    private TextView tvTel;
    private ListViewAdapter adapter;
    private BannerView mBannerView;
    /**
     * 0 comes from the intent default when the extra is missing; both loaders send nothing unless
     * id is positive.
     */
    private int id;
    private TextView tvProductName;
    private TextView tvPrice;
    private TextView tvStock;
    private TextView tvActivityInfo;
    private LinearLayout llItemInfo;
    /**
     * Set before the detail request is sent, so later taps on the detail tab never request again,
     * whatever the first request returned.
     */
    private boolean isDetailRequested = false;
    /**
     * Container that getProductDetail fills with one ImageView per detail image.
     */
    private LinearLayout llImages;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_product_info, R.string.title_product_info, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        tvProduct = findViewById(R.id.tvProduct);
        tvDetail = findViewById(R.id.tvDetail);
        viewLeft = findViewById(R.id.viewLeft);
        viewRight = findViewById(R.id.viewRight);
        mBannerView = findViewById(R.id.mBannerView);
        tvAddToCart = findViewById(R.id.tvAddToCart);
        tvTel = findViewById(R.id.tvTel);
        tvProductName = findViewById(R.id.tvProductName);
        tvPrice = findViewById(R.id.tvPrice);
        tvStock = findViewById(R.id.tvStock);
        tvActivityInfo = findViewById(R.id.tvActivityInfo);
        llItemInfo = findViewById(R.id.llItemInfo);
        llImages = findViewById(R.id.llImages);
        lvDetail = findViewById(R.id.lvDetail);
        tvProduct.setOnClickListener(this);
        tvDetail.setOnClickListener(this);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // getIntExtra returns 0 when "key_id" is absent, which getProductInfo then skips.
        id = getIntent().getIntExtra("key_id", 0);
        getProductInfo();
    }

    private void getProductInfo() {
        if (id > 0) {
            OkGo.<BaseBean<ProductInfoBean>>get(Api.URL_MINE_PRODUCT)
                    .tag(this)//
                    .params("id", id)//
                    .execute(new JsonCallback<BaseBean<ProductInfoBean>>(this) {
                        @Override
                        public void onSuccess(Response<BaseBean<ProductInfoBean>> response) {
                            final ProductInfoBean bean = response.body().data;
                            if (bean != null) {
                                // The banner is only set when there is at least one image; each
                                // image URL becomes one banner entry, and the empty click listener
                                // makes taps do nothing.
                                if (bean.getImgs() != null && bean.getImgs().size() > 0) {
                                    ArrayList<BannerView.Banner> banners = new ArrayList<>();
                                    for (String img : bean.getImgs()) {
                                        BannerView.Banner entity = new BannerView.Banner(img, "", 0);
                                        banners.add(entity);
                                    }
                                    mBannerView.setUpData(banners, new BannerView.OnBannerItemClickListener() {
                                        @Override
                                        public void onBannerClick(int position, BannerView.Banner entity) {
                                        }
                                    });
                                }
                                tvProductName.setText(StringUtils.getText(bean.getName(), ""));
                                tvPrice.setText("￥" + StringUtils.getText(bean.getPrice(), ""));
                                // getNum is concatenated as it is, so 5 shows as "库存5".
                                tvStock.setText("库存" + bean.getNum());
                                // The promotion label is visible only for a non-empty active name;
                                // otherwise it is removed from layout with GONE.
                                if (!StringUtils.isNullOrEmpty(bean.getActiveName())) {
                                    tvActivityInfo.setVisibility(View.VISIBLE);
                                    tvActivityInfo.setText(bean.getActiveName());
                                } else {
                                    tvActivityInfo.setVisibility(View.GONE);
                                }
                                tvTel.setText("咨询电话：" + bean.getPhone());
                                // Both listeners are attached only after a successful response and
                                // capture bean; before that, taps on tvTel and tvAddToCart do
                                // nothing from this class.
                                tvTel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        StringUtils.intentToCall(ProductInfoActivity.this, bean.getPhone());
                                    }
                                });
                                tvAddToCart.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //加入购物车
                                        Bundle bundle = new Bundle();
                                        // Uses the id returned by the server, not the intent id,
                                        // as the "key_id" for SelectSpecActivity.
                                        bundle.putInt("key_id", bean.getId());
                                        ISkipActivityUtil.startIntent(ProductInfoActivity.this, SelectSpecActivity.class, bundle);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Response<BaseBean<ProductInfoBean>> response) {
                            super.onError(response);
                            if (response.getException() instanceof CustomExcepiton) {
                                ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                            }
                        }
                    });
        }
    }

    // 获取商品详情图片，按逗号拆分后依次加入 llImages
    private void getProductDetail() {
        if (id > 0) {
            isDetailRequested = true;
            OkGo.<BaseBean<String>>get(Api.URL_MINE_PRODUCTDETAIL)
                    .tag(this)//
                    .params("id", id)//
                    .execute(new JsonCallback<BaseBean<String>>(this) {
                        @Override
                        public void onSuccess(Response<BaseBean<String>> response) {
                            String data = response.body().data;
                            if (!StringUtils.isNullOrEmpty(data)) {
                                List<String> images = StringUtils.toList(data, ",");
                                if (images != null && images.size() > 0) {
                                    // Clearing first means llImages holds only this response's
                                    // images; with data "a.jpg,b.jpg" it ends up with two
                                    // ImageViews in that order.
                                    llImages.removeAllViews();
                                    for (String image : images) {
                                        ImageView imageView = new ImageView(ProductInfoActivity.this);
                                        // FIT_XY stretches each image to the view's bounds without
                                        // keeping its aspect ratio.
                                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                        GlideImgManager.loadImage(ProductInfoActivity.this, image, imageView);
                                        llImages.addView(imageView);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Response<BaseBean<String>> response) {
                            super.onError(response);
                            if (response.getException() instanceof CustomExcepiton) {
                                ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {
        // The product tab shows llItemInfo and the banner and hides lvDetail and llImages; the
        // detail tab shows only llImages and leaves lvDetail as it was.
        switch (view.getId()) {
            case R.id.tvProduct:
                tvProduct.setTextColor(getResources().getColor(R.color.color_ff6600));
                tvDetail.setTextColor(getResources().getColor(R.color.color_666666));
                viewLeft.setBackgroundColor(getResources().getColor(R.color.color_ff6600));
                viewRight.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
                llItemInfo.setVisibility(View.VISIBLE);
                mBannerView.setVisibility(View.VISIBLE);
                lvDetail.setVisibility(View.GONE);
                llImages.setVisibility(View.GONE);
                break;
            case R.id.tvDetail:
                tvDetail.setTextColor(getResources().getColor(R.color.color_ff6600));
                tvProduct.setTextColor(getResources().getColor(R.color.color_666666));
                viewRight.setBackgroundColor(getResources().getColor(R.color.color_ff6600));
                viewLeft.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
                llItemInfo.setVisibility(View.GONE);
                mBannerView.setVisibility(View.GONE);
                llImages.setVisibility(View.VISIBLE);
                // The network fetch happens only on the first tap; later taps just switch
                // visibility.
                if (!isDetailRequested) {
                    getProductDetail();
                }
                break;
        }
    }


    /**
     * Image-URL adapter: one row per URL, each row a single product-detail image.
     */
    class ListViewAdapter extends BaseAdapter {
        private List<String> dataList = new ArrayList<>();

        ListViewAdapter(List<String> datas) {
            // Copies the caller's list, so later changes to that list do not affect the adapter; a
            // null list makes addAll throw.
            this.dataList.addAll(datas);
        }

        @Override
        public int getCount() {
            return this.dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, since rows have no other key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder mHolder;
            // A new row is inflated only when there is no view to recycle; its ImageView is cached
            // in the tag and read back on reuse to avoid repeated findViewById.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_product_detail, parent,
                        false);
                mHolder.iv_img = convertView.findViewById(R.id.ivProduct);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            final String imageUrl = dataList.get(position);
            // Null or empty URLs start no image load.
            if (!StringUtils.isNullOrEmpty(imageUrl)) {
                GlideImgManager.loadImage(ProductInfoActivity.this, imageUrl, mHolder.iv_img);
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView iv_img;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any product or detail request still in flight that was tagged with this
        // activity.
        OkGo.getInstance().cancelTag(this);
    }
}
