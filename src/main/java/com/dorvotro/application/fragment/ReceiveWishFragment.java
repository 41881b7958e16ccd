/*
 * Fetches wishes from Api.URL_GOODS_WISH with type 0 and shows each one as a row in the inherited
 * pull-to-refresh list. Tapping a row opens ServiceDetailActivity. Loads start from setUpData and
 * again each time the tab is shown, both through recycler.setRefreshing. onRefresh picks the page
 * and sends a request tagged with this fragment. On success it rewrites the shared mDataList and
 * notifies the adapter, and the row holder reads that same list by position. Requests still
 * carrying the tag are cancelled in onDestroy.
 */
package com.dorvotro.application.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListFragment;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.WishBean;
import com.dorvotro.application.ui.ServiceDetailActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

public class ReceiveWishFragment extends BaseListFragment<WishBean> implements ITabFragment {


    /**
     * Sent as the "status" query parameter on every wish request.
     */
    private int status;
    /**
     * Page number sent to the server. It is kept between calls so a non-refresh action can ask for
     * the page after the last one fetched.
     */
    private int page;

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
        // super.setUpView runs first so the inherited recycler is set up before load-more is
        // switched off on it.
        recycler.enableLoadMore(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the tab again starts a new refresh, so a tab the user returns to reloads its
        // wishes.
        if (!hidden) {
            recycler.setRefreshing();
        }
    }

    @Override
    public void setUpData() {
        // The list is created only when null, so rows it already holds are kept; it must exist
        // before onSuccess reads its size.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        // Starts the refresh for the first load once the list exists.
        recycler.setRefreshing();
    }

    @Override
    public void onRefresh(final int action) {
        // Pull-to-refresh restarts at page 1; any other action asks for the next page. For
        // example, after page 1 a second call with another action requests page 2.
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 1;
        } else {
            page += 1;
        }
        OkGo.<BaseBean<List<WishBean>>>get(Api.URL_GOODS_WISH).params("type", 0)
                .params("page", page).params("status", status).tag(this)
                .execute(new JsonCallback<BaseBean<List<WishBean>>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<WishBean>>> response) {
                        // resultData may be null or empty. In that case a refresh still empties
                        // the list, while any other action leaves it unchanged.
                        List<WishBean> mlist=response.body().resultData;
                        // A refresh clears the old rows even when nothing comes back, so wishes
                        // that are gone leave the screen.
                        if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                            mDataList.clear();
                        }
                        // For non-refresh actions the new rows are appended after the existing
                        // ones, so page 2 follows page 1.
                        if (mlist!=null&&mlist.size()>0){
                            mDataList.addAll(mlist);
                        }
                        // Runs on every success, including an empty reply, because clearing alone
                        // also changes the rows the adapter shows.
                        adapter.notifyDataSetChanged();
                        // Ends the recycler's refresh state whether or not rows were added.
                        recycler.onRefreshCompleted();
                    }
                    @Override
                    public void onError(Response<BaseBean<List<WishBean>>> response) {
                        // JsonCallback handles the failure itself. The list is left as it was and
                        // only the refresh state is ended.
                        super.onError(response);
                        recycler.onRefreshCompleted();
                    }
                });
    }
    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same wish layout and viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_userwish,
                parent, false);
        return new UserWishItemViewHolder(view);
    }

    /**
     * Binds one WishBean from mDataList to its row; the five child views are looked up once per
     * holder in the constructor.
     */
    class UserWishItemViewHolder extends BaseViewHolder {
        TextView tvTitle;
        ProgressBar firstBar;
        TextView tvPercent;
        TextView tvDesc;
        ImageView ivImage;

        public UserWishItemViewHolder(View viewItem) {
            super(viewItem);
            tvTitle= viewItem.findViewById(R.id.tvTitle);
            firstBar= viewItem.findViewById(R.id.firstBar);
            tvPercent= viewItem.findViewById(R.id.tvPercent);
            tvDesc= viewItem.findViewById(R.id.tvDesc);
            ivImage= viewItem.findViewById(R.id.ivImage);
        }

        @Override
        public void onBindViewHolder(int position) {
            WishBean bean= mDataList.get(position);
            if (bean!=null){
                tvTitle.setText(StringUtils.getText(bean.getTitle()));
                // Type 0 wishes show a percentage label and a progress bar. Other types hide both
                // with GONE so they take no space.
                if (bean.getType()==0){
                    // recycled holders may have hidden these views
                    tvPercent.setVisibility(View.VISIBLE);
                    firstBar.setVisibility(View.VISIBLE);
                    // The label shows the raw string, so "66.7" is displayed as "66.7%" while the
                    // bar below is set to 66.
                    tvPercent.setText(bean.getPercent()+"%");
                    int percent=0;
                    if (!StringUtils.isNullOrEmpty(bean.getPercent())){
                        // The cast drops the fraction, so "66.7" becomes 66. A null or empty
                        // percent leaves the bar at 0, and a string that is not a number makes
                        // Double.parseDouble throw NumberFormatException.
                        percent= (int) Double.parseDouble(bean.getPercent());
                    }
                    firstBar.setProgress(percent);
                }else {
                    tvPercent.setVisibility(View.GONE);
                    firstBar.setVisibility(View.GONE);
                }
                tvDesc.setText(bean.getDescription());
                GlideImgManager.loadImage(mContext,bean.getImage(),ivImage);
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            // Passes the tapped wish's id under "key_id" to ServiceDetailActivity, started for a
            // result with request code 100. A null entry does nothing.
            WishBean bean= mDataList.get(position);
            if (bean!=null){
                Bundle bundle=new Bundle();
                bundle.putInt("key_id",bean.getId());
                ISkipActivityUtil.startIntentForResult(getActivity(),mContext, ServiceDetailActivity.class,bundle,100);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // OkGo cancels requests whose tag is this fragment, the tag set in onRefresh.
        OkGo.getInstance().cancelTag(this);
    }
}
