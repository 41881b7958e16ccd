/*
 * Lists one label's posts page by page, fetched from the server with that label's id and shown in
 * three row layouts chosen by image count. newInstance stores the id in the fragment arguments,
 * and setUpView reads it back and turns on load-more. The first setUpData creates the list and
 * calls recycler.setRefreshing(). onRefresh moves pageIndex, requests that page, wraps each post
 * in a ServiceItemBean whose type selects the view holder, and appends to or replaces mDataList.
 * Each holder binds text, hot and top badges and images from that shared list, and a tap opens a
 * detail screen chosen by the post's own type.
 */
package com.dorvotro.application.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.dorvotro.application.model.ServiceBean;
import com.dorvotro.application.model.ServiceItemBean;
import com.dorvotro.application.ui.RewardDetailActivity;
import com.dorvotro.application.ui.ServiceDetailActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.GridViewForScrollView;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 广场-热门
 */
public class SquareHotFragment extends BaseListFragment<ServiceItemBean> implements ITabFragment {

    /**
     * Page last requested; starts at 1, moves before each request and is put back when the request
     * fails.
     */
    private int pageIndex;
    /**
     * Label id sent as the lableId parameter; stays 0 when there are no arguments or no "id" key.
     */
    private int lableId;

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * The name is stored, but setUpView reads back only the id.
     */
    public static Fragment newInstance(String name, int id) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putInt("id", id);
        Fragment fragment = new SquareHotFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Turned on at attach, which comes before setUpView runs.
        enableLazyLoad();
    }

    @Override
    public void setUpView(View rootView) {
        super.setUpView(rootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            lableId = bundle.getInt("id", 0);
        }
        // Lets the list request pages beyond the first.
        recycler.enableLoadMore(true);
    }

    @Override
    public void setUpData() {
        // Only the first call creates the list, starts paging at 1 and starts a refresh. Later
        // calls leave the loaded data and its page as they are.
        if (mDataList == null) {
            pageIndex = 1;
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        // action 1 is pull-to-refresh, anything else loads the next page
        // A failed refresh goes back to the page of the rows still shown.
        final int lastPageIndex = pageIndex;
        // From page 3, a load-more asks for page 4 and a pull asks for page 1; lastPageIndex holds
        // 3 in both cases.
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            pageIndex = 1;
        } else {
            ++pageIndex;
        }
        // Tagged with this fragment so its requests can be cancelled by tag.
        OkGo.<BaseBean<List<ServiceBean>>>get(Api.URL_SQUARE_HOT)
                .tag(this)
                .params("lableId", lableId)
                .params("pageIndex", pageIndex)
                .execute(new JsonCallback<BaseBean<List<ServiceBean>>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<ServiceBean>>> response) {
                        List<ServiceBean> beanList = response.body().resultData;
                        if (beanList != null && beanList.size() > 0) {
                            // Old items are cleared when a refresh returns data; a refresh with an
                            // empty result clears them below.
                            if (action == PullRecycler.ACTION_PULL_TO_REFRESH && mDataList.size() > 0) {
                                mDataList.clear();
                            }
                            for (ServiceBean bean : beanList) {
                                ServiceItemBean serviceItemBean = new ServiceItemBean();
                                serviceItemBean.setServiceBean(bean);
                                // Row type by image count: 3 or more images gives type 2 (image
                                // grid), 1 or 2 gives type 1 (single image), and a null or empty
                                // list gives type 3 (text only). For example, 4 images give type 2
                                // and 1 image gives type 1.
                                if (bean.getImageList() != null && bean.getImageList().size() >= 3)
                                    serviceItemBean.setType(2);
                                else if (bean.getImageList() != null && bean.getImageList().size() >= 1)
                                    serviceItemBean.setType(1);
                                else
                                    serviceItemBean.setType(3);
                                mDataList.add(serviceItemBean);
                            }
                        } else if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                            mDataList.clear();
                        }
                        // The adapter is notified in every success case, including a load-more
                        // that adds nothing.
                        adapter.notifyDataSetChanged();
                        // The recycler leaves its loading state on success and on error alike.
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<ServiceBean>>> response) {
                        super.onError(response);
                        // A failed load-more is asked for again by the next one.
                        if (action != PullRecycler.ACTION_PULL_TO_REFRESH) {
                            pageIndex--;
                        } else {
                            // A failed pull returns pageIndex from 1 to the page held before, e.g.
                            // 3, so a following load-more asks for 4 and stays in step with the
                            // rows still shown.
                            pageIndex = lastPageIndex;
                        }
                        recycler.onRefreshCompleted();
                    }
                });
    }

    @Override
    protected int getItemType(int position) {
        // The type stored in onSuccess serves as the RecyclerView view type that getViewHolder
        // switches on.
        return mDataList.get(position).getType();
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        // Type 1 gets the single-image row, type 2 the image-grid row, and any other type (3) the
        // text-only row.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_square_hot_first, parent, false);
            baseViewHolder = new HotFirstViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_square_hot_second, parent, false);
            baseViewHolder = new HotSecondViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_square_hot_third, parent, false);
            baseViewHolder = new HotThirdViewHolder(itemView);
        }
        return baseViewHolder;
    }

    @SuppressWarnings("AlibabaUndefineMagicConstant")
    class HotFirstViewHolder extends BaseViewHolder {

        private TextView tvTitle, tvUserName, tvCreateTime;
        private ImageView ivImage, ivHot, ivUp;

        public HotFirstViewHolder(final View viewItem) {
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
            ServiceBean bean = mDataList.get(position).getServiceBean();

            tvTitle.setText(StringUtils.getText(bean.getTitle()));
            tvUserName.setText(StringUtils.getText(bean.getUserName()));
            tvCreateTime.setText(StringUtils.getText(bean.getCreateTime()));
            // Each badge shows only when its flag equals 1; any other value hides it.
            ivHot.setVisibility(bean.getIsHot() == 1 ? View.VISIBLE : View.GONE);
            ivUp.setVisibility(bean.getIsTop() == 1 ? View.VISIBLE : View.GONE);
            // Only rows typed 1 reach this holder, and type 1 requires a non-null list with at
            // least one image, so index 0 exists.
            GlideImgManager.loadImage(mContext, bean.getImageList().get(0), ivImage);
        }

        @Override
        public void onItemClick(View view, int position) {
            ServiceBean bean = mDataList.get(position).getServiceBean();

            Bundle bundle = new Bundle();
            bundle.putInt("key_id", bean.getContentId());
            // The post's own type decides the screen, not the row type: type 1 opens
            // ServiceDetailActivity and any other value opens RewardDetailActivity, each given the
            // content id under key_id.
            if (bean.getType() == 1)
                ISkipActivityUtil.startIntent(mContext, ServiceDetailActivity.class, bundle);
            else
                ISkipActivityUtil.startIntent(mContext, RewardDetailActivity.class, bundle);
        }
    }

    @SuppressWarnings("AlibabaUndefineMagicConstant")
    class HotSecondViewHolder extends BaseViewHolder {

        private TextView tvTitle, tvUserName, tvCreateTime;
        private ImageView ivHot, ivUp;
        private ImageAdapter adapter;
        private List<String> list;
        private GridViewForScrollView gvImages;

        public HotSecondViewHolder(final View viewItem) {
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
            final ServiceBean bean = mDataList.get(position).getServiceBean();

            // Each bind makes a fresh copy of the image list and a new ImageAdapter, so a recycled
            // row shows only this post's images. Type 2 guarantees the list is non-null with at
            // least three entries.
            list = new ArrayList<>();
            list.addAll(bean.getImageList());
            adapter = new ImageAdapter(mContext, list);
            gvImages.setAdapter(adapter);
            // A tap on any image in the grid opens the same detail screen as a tap elsewhere on
            // the row; the tapped image's position is not used.
            gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_id", bean.getContentId());
                    if (bean.getType() == 1)
                        ISkipActivityUtil.startIntent(mContext, ServiceDetailActivity.class, bundle);
                    else
                        ISkipActivityUtil.startIntent(mContext, RewardDetailActivity.class, bundle);
                }
            });

            tvTitle.setText(StringUtils.getText(bean.getTitle()));
            tvUserName.setText(StringUtils.getText(bean.getUserName()));
            tvCreateTime.setText(StringUtils.getText(bean.getCreateTime()));
            ivHot.setVisibility(bean.getIsHot() == 1 ? View.VISIBLE : View.GONE);
            ivUp.setVisibility(bean.getIsTop() == 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onItemClick(View view, int position) {
            ServiceBean bean = mDataList.get(position).getServiceBean();

            Bundle bundle = new Bundle();
            bundle.putInt("key_id", bean.getContentId());
            if (bean.getType() == 1)
                ISkipActivityUtil.startIntent(mContext, ServiceDetailActivity.class, bundle);
            else
                ISkipActivityUtil.startIntent(mContext, RewardDetailActivity.class, bundle);
        }
    }

    /**
     * Text-only row for posts without images; binds the same text and badges as the other rows but
     * loads no picture.
     */
    @SuppressWarnings("AlibabaUndefineMagicConstant")
    class HotThirdViewHolder extends BaseViewHolder {

        private TextView tvTitle, tvUserName, tvCreateTime;
        private ImageView ivHot, ivUp;

        public HotThirdViewHolder(final View viewItem) {
            super(viewItem);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvCreateTime = viewItem.findViewById(R.id.tvCreateTime);
            ivHot = viewItem.findViewById(R.id.ivHot);
            ivUp = viewItem.findViewById(R.id.ivUp);
        }

        @Override
        public void onBindViewHolder(int position) {
            ServiceBean bean = mDataList.get(position).getServiceBean();

            tvTitle.setText(StringUtils.getText(bean.getTitle()));
            tvUserName.setText(StringUtils.getText(bean.getUserName()));
            tvCreateTime.setText(StringUtils.getText(bean.getCreateTime()));
            ivHot.setVisibility(bean.getIsHot() == 1 ? View.VISIBLE : View.GONE);
            ivUp.setVisibility(bean.getIsTop() == 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onItemClick(View view, int position) {
            ServiceBean bean = mDataList.get(position).getServiceBean();

            Bundle bundle = new Bundle();
            bundle.putInt("key_id", bean.getContentId());
            if (bean.getType() == 1)
                ISkipActivityUtil.startIntent(mContext, ServiceDetailActivity.class, bundle);
            else
                ISkipActivityUtil.startIntent(mContext, RewardDetailActivity.class, bundle);
        }
    }

    /**
     * Adapter for the image grid inside a type 2 row; a null list shows as an empty grid.
     */
    public static class ImageAdapter extends BaseAdapter {

        Context mContext;
        List<String> mList;

        public ImageAdapter(Context context, List<String> list) {
            this.mContext = context;
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public String getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageViewHolder holder;
            // Size and scale type are set only when a cell view is first inflated; recycled cells
            // keep them.
            if (convertView == null) {
                holder = new ImageViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_image, null);
                holder.ivImage = convertView.findViewById(R.id.ivImage);
                // The cast requires the image view in gridview_item_image to sit inside a
                // LinearLayout.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.ivImage.getLayoutParams();
                // Three cells share the screen width minus 28dp, at an 11:8 width-to-height ratio.
                // For example, on a 1080px screen where dp2px(28) gives 84: (1080 − 84) / 3 =
                // 332px wide, and 332 × 8 / 11 = 241px high with integer division.
                linearParams.width = (ViewUtils.getScreenWidth(mContext) - ViewUtils.dp2px(mContext, 28)) / 3;
                linearParams.height = linearParams.width * 8 / 11;
                holder.ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.ivImage.setLayoutParams(linearParams);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }
            String image = getItem(position);
            // Null or empty entries start no image load.
            if (!StringUtils.isNullOrEmpty(image))
                GlideImgManager.loadImage(mContext, image, holder.ivImage);
            return convertView;
        }
    }

    /**
     * Holds the image view of one grid cell, stored in the cell's view tag so a recycled cell
     * skips findViewById.
     */
    private static class ImageViewHolder {
        private ImageView ivImage;
    }
}
