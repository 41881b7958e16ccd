/*
 * Shows one label's KOL entries in a two-column grid, fetched page by page from Api.URL_SQUARE_KOL
 * with OkGo. newInstance stores the label id in the arguments, and setUpView copies it into
 * lableId and turns on load-more. setUpData builds mDataList once and starts the first refresh.
 * Each onRefresh moves pageIndex and requests that page, and its callback merges the result into
 * mDataList, which KolViewHolder reads for binding and clicks. Tapping a cell opens
 * UserIndexActivity for that KOL.
 */
package com.dorvotro.application.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListFragment;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.KolBean;
import com.dorvotro.application.ui.UserIndexActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.DividerItemDecoration;
import com.dorvotro.application.widgets.pull.PullRecycler;
import com.dorvotro.application.widgets.pull.layoutmanager.ILayoutManager;
import com.dorvotro.application.widgets.pull.layoutmanager.MyGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 广场-KOL
 */
public class SquareKolFragment extends BaseListFragment<KolBean> implements ITabFragment{

    /**
     * Label id sent as "lableId" on every request; read from the "id" argument in setUpView and
     * left at 0 when there are no arguments.
     */
    private int lableId;
    /**
     * Page of the latest request. setUpData sets it to 1, onRefresh moves it before each request,
     * and onError restores it.
     */
    private int pageIndex;

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Puts the tab name under "name" and the label id under "id"; only "id" is read back in this
     * class.
     */
    public static Fragment newInstance(String tabName, int id){
        Bundle bundle = new Bundle();
        bundle.putString("name", tabName);
        bundle.putInt("id", id);
        SquareKolFragment kolFragment = new SquareKolFragment();
        kolFragment.setArguments(bundle);
        return kolFragment;
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Lazy loading is switched on at attach time, before setUpView and setUpData run.
        enableLazyLoad();
    }

    @Override
    public void setUpView(View view) {
        super.setUpView(view);
        Bundle bundle = getArguments();
        if(bundle != null){
            // A bundle without "id" gives the default 0.
            lableId = bundle.getInt("id", 0);
        }
        recycler.enableLoadMore(true);
    }

    @Override
    public void setUpData() {
        // The list is created only once, paging starts at 1 and the first refresh is triggered
        // only then. A rebuilt view keeps the loaded items and their page and makes no new request.
        if(mDataList == null){
            pageIndex = 1;
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        // action 1 = pull to refresh, otherwise load more
        // A failed refresh goes back to the page of the rows still shown.
        final int lastPageIndex = pageIndex;
        // Example: showing pages 1 to 3, a pull sends page 1 while a load-more sends page 4.
        if(action == PullRecycler.ACTION_PULL_TO_REFRESH){
            pageIndex = 1;
        }else{
            pageIndex++;
        }
        // The request is tagged with this fragment, and the label and page go out as query
        // parameters.
        OkGo.<BaseBean<List<KolBean>>>get(Api.URL_SQUARE_KOL)
                .tag(this)
                .params("lableId", lableId)
                .params("pageIndex", pageIndex)
                .execute(new JsonCallback<BaseBean<List<KolBean>>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<KolBean>>> response) {
                        List<KolBean> kolList = response.body().resultData;
                        // A null or empty page leaves the list untouched, but a pull that returns
                        // nothing clears the old items.
                        if(kolList != null && kolList.size() > 0){
                            // Clearing happens only on a pull, so a load-more appends after the
                            // rows already shown.
                            if(action == PullRecycler.ACTION_PULL_TO_REFRESH && mDataList.size() > 0){
                                mDataList.clear();
                            }
                            mDataList.addAll(kolList);
                        }else if(action == PullRecycler.ACTION_PULL_TO_REFRESH){
                            mDataList.clear();
                        }
                        // Both branches end here, so the whole adapter is redrawn and the refresh
                        // indicator stops even when nothing changed.
                        adapter.notifyDataSetChanged();
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<KolBean>>> response) {
                        super.onError(response);
                        // A failed load-more is asked for again by the next one.
                        if(action != PullRecycler.ACTION_PULL_TO_REFRESH){
                            // Example: a load-more that asked for page 4 and failed sets pageIndex
                            // back to 3.
                            pageIndex--;
                        }else{
                            // Example: a pull from page 3 sent page 1; on failure pageIndex goes
                            // back to 3, matching the rows still on screen.
                            pageIndex = lastPageIndex;
                        }
                        recycler.onRefreshCompleted();
                    }
                });
    }

    @Override
    protected ILayoutManager getLayoutManager() {
        // Two cells per row.
        return new MyGridLayoutManager(mContext, 2);
    }
    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        // The divider is built with null.
        return new DividerItemDecoration(null);
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_kol, parent, false);
        return new KolViewHolder(view);
    }




    /**
     * Binds one KolBean from mDataList by adapter position.
     */
    class KolViewHolder extends BaseViewHolder{
        private ImageView ivImage;
        private TextView tvCountry;
        private TextView tvUserName;
        private TextView tvSubscribe;
        private TextView tvTitle;

        public KolViewHolder(View viewItem) {
            super(viewItem);
            ivImage = viewItem.findViewById(R.id.ivImage);
            tvCountry = viewItem.findViewById(R.id.tvCountry);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvSubscribe = viewItem.findViewById(R.id.tvSubscribe);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
        }

        @Override
        public void onBindViewHolder(int position) {
            KolBean bean = mDataList.get(position);
            // A null bean leaves the recycled cell showing its previous content.
            if(bean != null){
                tvCountry.setText(StringUtils.getText(bean.getKolCountry()));
                tvUserName.setText(StringUtils.getText(bean.getKolName()));
                tvTitle.setText(StringUtils.getText(bean.getKolRemark()));
                // 0 shows 未关注, 1 shows 已关注, and any other value clears the text.
                if(bean.getIsFollowed() == 0){
                    tvSubscribe.setText("未关注");
                }else if(bean.getIsFollowed() == 1){
                    tvSubscribe.setText("已关注");
                }else{
                    tvSubscribe.setText("");
                }
                // With an empty URL no load is made, so the ImageView keeps whatever it showed
                // before.
                if(!StringUtils.isNullOrEmpty(bean.getKolImage())){
                    GlideImgManager.loadImage(mContext, bean.getKolImage(), ivImage);
                }
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            // Unlike binding, this reads the bean without a null check before taking its id.
            KolBean bean = mDataList.get(position);
            Bundle bundle = new Bundle();
            // The KOL id goes to the profile screen under "key_id".
            bundle.putInt("key_id", bean.getKolId());
            ISkipActivityUtil.startIntent(mContext, UserIndexActivity.class, bundle);
        }
    }
}
