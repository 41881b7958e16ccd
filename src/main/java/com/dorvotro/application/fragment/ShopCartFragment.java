/*
 * Shows the user's shopping cart as a pull-to-refresh list with a delete button above it and a
 * bottom bar holding a select-all box, the running total of the selected items and a buy button.
 * Each refresh reloads the whole cart from the server into mDataList. Every change made here (a
 * new quantity, a deletion) goes to the server first, and the list then refreshes itself instead
 * of editing rows locally. Selection lives only in the ShopCartBean objects of mDataList, so a
 * refresh drops it. The total is recomputed from those flags whenever a row's checkbox fires.
 * Buying sends the selected cart ids to the order screen, but only when every selected item comes
 * from the same warehouse.
 */
package com.dorvotro.application.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.dorvotro.application.core.BaseListFragment;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.CreateOrderBean;
import com.dorvotro.application.model.ShopCartBean;
import com.dorvotro.application.ui.CreateOrderActivity;
import com.dorvotro.application.ui.ProductInfoActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopCartFragment extends BaseListFragment<ShopCartBean> implements ITabFragment, View.OnClickListener {

    /**
     * Hands this fragment to whatever hosts the tab, as ITabFragment requires.
     */
    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    protected void initToolBar() {

    }

    /**
     * The footer views are kept as fields because the network callbacks and the row checkboxes
     * update them long after setUpView has run.
     */
    TextView tvTotalPrice, tvBuy;
    CheckBox rbCheckAll;

    @Override
    public void setUpView(View view) {
        super.setUpView(view);
        // This is overridden again in setUpData, which turns load-more off because the cart always
        // comes back in one request.
        recycler.enableLoadMore(true);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recycler.getLayoutParams();
        // The 50dp bottom margin keeps the last rows from sitting under the footer bar that is
        // added to llBottom below.
        params.setMargins(0, 0, 0, ViewUtils.dp2px(getContext(), 50));

        //头部的删除
        LinearLayout llHeader = view.findViewById(R.id.llHeader);
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.recycleview_header_carts, null);
        ImageView ivDel = headerView.findViewById(R.id.ivDel);
        ivDel.setOnClickListener(this);
        llHeader.addView(headerView);


        //底部结算
        LinearLayout llFooter = view.findViewById(R.id.llBottom);
        // The layout is inflated against llFooter so its layout params resolve, but it is not
        // attached (false); the explicit addView at the end attaches it once the listeners are
        // wired.
        View footerView = LayoutInflater.from(mContext).inflate(R.layout.recycleview_footer_carts, llFooter, false);
        tvTotalPrice = footerView.findViewById(R.id.tvTotalPrice);
        tvBuy = footerView.findViewById(R.id.tvBuy);
        rbCheckAll = footerView.findViewById(R.id.rbCheckAll);
        // Select-all only flips the flags and rebinds the list. The total updates during that
        // rebind, because each row's setChecked fires its new listener whenever the flag differs
        // from the box, and that listener sums the prices again.
        rbCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (mDataList != null && mDataList.size() > 0) {
                        for (ShopCartBean bean : mDataList) {
                            bean.setSelected(true);
                        }
                    }
                } else {
                    if (mDataList != null && mDataList.size() > 0) {
                        for (ShopCartBean bean : mDataList) {
                            bean.setSelected(false);
                        }
                    }
                }
                // This runs even when the list is empty; with no rows it has nothing to redraw.
                recycler.getAdapter().notifyDataSetChanged();
            }
        });
        tvBuy.setOnClickListener(this);
        llFooter.addView(footerView);
    }

    @Override
    public void setUpData() {
        recycler.enableLoadMore(false);
        // mDataList is null only on the first setup, so the automatic first load happens once;
        // after that onHiddenChanged triggers the reloads.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The cart is reloaded every time the tab is shown again, so changes made on other screens
        // appear.
        if (!hidden) {
            recycler.setRefreshing();
        }
    }


    @Override
    public void onRefresh(int action) {
        // Unchecking select-all first fires its listener if it was checked, which deselects the
        // old items before they are replaced.
        rbCheckAll.setChecked(false);
        OkGo.get(Api.URL_MALL_CARTS).tag(this).execute(new JsonCallback<BaseBean<List<ShopCartBean>>>(mContext) {
            @Override
            public void onSuccess(Response<BaseBean<List<ShopCartBean>>> response) {
                List<ShopCartBean> mList = response.body().data;
                // The old items are always dropped before the new ones are added, whichever
                // refresh action came in.
                if (mDataList.size() > 0) {
                    mDataList.clear();
                }
                // 1 为下拉刷新
                if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                    if (mList != null && mList.size() > 0) {
                        mDataList.addAll(mList);
                    }
                    // The fresh beans arrive unselected, so the total goes back to zero along with
                    // the selection.
                    tvTotalPrice.setText("￥0.00");
                    adapter.notifyDataSetChanged();
                } else {
                    int size = mDataList.size();
                    if (mList != null && mList.size() > 0) {
                        mDataList.addAll(mList);
                        // size is read after the clear above, so it is 0 here and the insert
                        // notice points at the start of the list.
                        adapter.notifyItemInserted(size);
                    }
                }
                // Both success and error end the refresh spinner; without it a failed request
                // would leave the list stuck in its loading state.
                recycler.onRefreshCompleted();
            }

            @Override
            public void onError(Response<BaseBean<List<ShopCartBean>>> response) {
                super.onError(response);
                recycler.onRefreshCompleted();
            }
        });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycleview_item_shopcart, recycler, false);
        return new ShopCartViewHolder(view);
    }

    /**
     * Sends the new quantity for one cart row. On success it reloads the whole list, so the row
     * shows the server's value and all selections and the total are reset.
     */
    private void updateShopCart(int num, int id) {
        OkGo.get(Api.URL_MALL_UPDATECART).tag(this)
                .params("cartid", id)
                .params("num", num)
                .execute(new JsonCallback<BaseBean<String>>(getContext()) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        recycler.setRefreshing();
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        // Only a CustomExcepiton carries a server message to show; other failures
                        // get just what JsonCallback.onError does.
                        if (response.getException() instanceof CustomExcepiton) {
                            ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBuy:
                buy();
                break;
            case R.id.ivDel:
                deleteCarts();
                break;
        }
    }

    /**
     * Collects every selected id followed by a comma, e.g. items 3 and 7 give "3,7,", then cuts at
     * the last comma so the server receives "3,7".
     */
    private void deleteCarts() {
        String cartIds = "";
        if (mDataList != null && mDataList.size() > 0) {
            for (ShopCartBean entity : mDataList) {
                if (entity.isSelected()) {
                    cartIds += entity.getId() + ",";
                }
            }
        }
        // An empty string here means nothing was selected, so no request is sent.
        if (StringUtils.isNullOrEmpty(cartIds)) {
            ToastUtils.getInstance().showToast("请选择要删除的商品");
        } else {
            cartIds = cartIds.substring(0, cartIds.lastIndexOf(","));
            OkGo.get(Api.URL_MALL_CLEARCART).tag(this)
                    .params("cartids", cartIds)
                    .execute(new JsonCallback<BaseBean<String>>(getContext()) {
                        @Override
                        public void onSuccess(Response<BaseBean<String>> response) {
                            recycler.setRefreshing();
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

    /**
     * Joins the selected ids with commas between them (no trailing comma) and checks that they all
     * share one warehouse. houseId 0 means no warehouse seen yet: for selected items in houses 4,
     * 4 and 9 it is set to 4 and the third item sets isMulWare.
     */
    private void buy() {
        String cartIds = "";
        boolean isMulWare = false;
        int houseId = 0;
        if (mDataList != null && mDataList.size() > 0) {
            int i = 0;
            for (ShopCartBean entity : mDataList) {
                if (entity.isSelected()) {
                    if (i == 0) {
                        cartIds += entity.getId();
                    } else {
                        cartIds += "," + entity.getId();
                    }
                    // 所选商品来自不同仓库时不能一起下单
                    if (houseId == 0) {
                        houseId = entity.getHouseId();
                    } else if (houseId != entity.getHouseId()) {
                        isMulWare = true;
                    }
                    i++;
                }
            }
        }

        if (StringUtils.isNullOrEmpty(cartIds)) {
            ToastUtils.getInstance().showToast("请选择要购买的商品");
        } else if (isMulWare) {
            // This toast stays up for 5000 ms, longer than the plain one above.
            ToastUtils.getInstance().showToast("不同仓库的商品需要分下单！", 5000);
        } else {
            // The final copy lets the anonymous callback capture the id string.
            String ids = cartIds;
            OkGo.get(Api.URL_MALL_INITORDER).tag(this)
                    .params("cartIds", ids)
                    .execute(new JsonCallback<BaseBean<CreateOrderBean>>(getContext()) {
                        @Override
                        public void onSuccess(Response<BaseBean<CreateOrderBean>> response) {
                            CreateOrderBean bean = response.body().data;
                            // The returned order data is only checked for null. The order screen
                            // gets just the cart id string under "key_id" and builds its own order
                            // from it.
                            if (bean != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("key_id", ids);
                                ISkipActivityUtil.startIntent(getContext(), CreateOrderActivity.class, bundle);
                            }
                        }

                        @Override
                        public void onError(Response<BaseBean<CreateOrderBean>> response) {
                            super.onError(response);
                            if (response.getException() instanceof CustomExcepiton) {
                                ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg(), 5000);
                            }
                        }
                    });
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every request in this fragment is tagged with the fragment, so this cancels any still in
        // flight and their callbacks never touch views that are gone.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Binds one cart row. It reads and writes the same mDataList as the fragment, so its listeners
     * act on the beans the fragment later sends to the server.
     */
    class ShopCartViewHolder extends BaseViewHolder {
        public ShopCartViewHolder(View viewItem) {
            super(viewItem);
            chkItem = viewItem.findViewById(R.id.chkItem);
            etNum = viewItem.findViewById(R.id.etNum);
            ivProduct = viewItem.findViewById(R.id.ivProduct);
            tvName = viewItem.findViewById(R.id.tvName);
            tvSpecInfo = viewItem.findViewById(R.id.tvSpecInfo);
            tvPrice = viewItem.findViewById(R.id.tvPrice);
            tvPlus = viewItem.findViewById(R.id.tvPlus);
            tvMinus = viewItem.findViewById(R.id.tvMinus);
            etNum = viewItem.findViewById(R.id.etNum);
        }

        RelativeLayout.LayoutParams params;

        ImageView ivProduct;
        TextView tvName, tvSpecInfo, tvPrice, tvMinus, tvPlus;
        EditText etNum;
        CheckBox chkItem;

        /**
         * New listeners are set on each bind because rows are reused; each captures the bean at
         * this position.
         */
        @Override
        public void onBindViewHolder(int position) {
            final ShopCartBean bean = mDataList.get(position);
            if (bean != null) {
                tvName.setText(bean.getName());
                GlideImgManager.loadImage(mContext, bean.getImg(), ivProduct, ViewUtils.dp2px(getContext(), 100), ViewUtils.dp2px(getContext(), 70));
                tvPrice.setText("￥" + bean.getPrice() + "/" + bean.getUnit());
                tvSpecInfo.setText(bean.getSpecInfo());
                tvPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The quantity text is read as a double and cut down to an int, so "2.0"
                        // counts as 2; empty text leaves 0.
                        String text = etNum.getText().toString().trim();
                        int num = 0;
                        if (!StringUtils.isNullOrEmpty(text)) {
                            num = (int) Double.parseDouble(text);
                        }
                        // Nothing is sent when the box shows 0 or is empty; otherwise e.g. 3 sends
                        // 4.
                        if (num > 0) {
                            num += 1;
                            updateShopCart(num, bean.getId());
                        }
                    }
                });
                tvMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = etNum.getText().toString().trim();
                        int num = 0;
                        if (!StringUtils.isNullOrEmpty(text)) {
                            num = (int) Double.parseDouble(text);
                        }
                        // Minus stops at 1: a quantity of 1 sends nothing, so a row never drops
                        // below one through this button.
                        if (num > 1) {
                            num -= 1;
                            updateShopCart(num, bean.getId());
                        }
                    }
                });
                // The listener is set before the state, so a reused row's old listener never
                // changes the item it showed before.
                chkItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        bean.setSelected(isChecked);
                        // Every selected item adds price times quantity, both parsed from strings,
                        // e.g. 12.5 × 2 = 25.0, and the "#.00" format shows it as "￥25.00".
                        Double price = 0D;
                        for (ShopCartBean shopCartBean : mDataList) {
                            if (shopCartBean.isSelected()) {
                                price += Double.parseDouble(shopCartBean.getPrice()) * Double.parseDouble(shopCartBean.getNum());
                            }
                        }
                        DecimalFormat df = new DecimalFormat("#.00");
                        tvTotalPrice.setText("￥" + df.format(price));
                    }
                });
                // The new listener is already in place, so this call also fires it when the state
                // changes and the total is recomputed.
                chkItem.setChecked(bean.isSelected());
                etNum.setText(bean.getNum());
            }
        }

        /**
         * Opens the product page using the item id, not the cart row id that buy and delete use,
         * also passed under "key_id".
         */
        @Override
        public void onItemClick(View view, int position) {
            ShopCartBean bean = mDataList.get(position);
            if (bean != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_id", bean.getItemId());
                ISkipActivityUtil.startIntent(getContext(), ProductInfoActivity.class, bundle);
            }
        }
    }

}
