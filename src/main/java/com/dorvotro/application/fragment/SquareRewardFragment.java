/*
 * Lists one label's reward posts from Api.URL_SQUARE_REWARD, loaded page by page with
 * pull-to-refresh and load-more. Each ServiceBean in a page is wrapped in a ServiceItemBean whose
 * type depends on how many images it has. getItemType hands that type to the list, and
 * getViewHolder turns it into one of three row layouts: a single image, an image grid, or text
 * only. The arguments, lazy loading, page tracking and error rollback follow the same steps as the
 * KOL tab. Tapping any row opens RewardDetailActivity for the post's content id.
 */
package com.dorvotro.application.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * 广场-悬赏
 */
public class SquareRewardFragment extends BaseListFragment<ServiceItemBean> implements ITabFragment{


    /**
     * Label id sent as "lableId"; comes from the "id" argument and stays 0 when there are no
     * arguments.
     */
    private int lableId;
    /**
     * Page of the latest request; 1 after setUpData, moved by onRefresh and restored on error.
     */
    private int pageIndex;

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Stores "name" and "id"; only "id" is read back here.
     */
    public static Fragment newInstance(String tabName, int id){
        Bundle bundle = new Bundle();
        bundle.putString("name", tabName);
        bundle.putInt("id", id);
        SquareRewardFragment fragment = new SquareRewardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Lazy loading is enabled at attach, ahead of view setup.
        enableLazyLoad();
    }

    @Override
    public void setUpView(View view) {
        super.setUpView(view);
        Bundle bundle = getArguments();
        if(bundle != null){
            // 0 when the bundle has no "id".
            lableId = bundle.getInt("id", 0);
        }
        recycler.enableLoadMore(true);
    }

    @Override
    public void setUpData() {
        // The list is created once, paging starts at 1, and only then is the first refresh
        // triggered. A rebuilt view keeps its items and their page.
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
        // Example: after pages 1 and 2, a pull asks for page 1 and a load-more asks for page 3.
        if(action == PullRecycler.ACTION_PULL_TO_REFRESH){
            pageIndex = 1;
        }else{
            pageIndex++;
        }
        // The request is tagged with this fragment and carries the label and page as query
        // parameters.
        OkGo.<BaseBean<List<ServiceBean>>>get(Api.URL_SQUARE_REWARD)
                .tag(this)
                .params("lableId", lableId)
                .params("pageIndex", pageIndex)
                .execute(new JsonCallback<BaseBean<List<ServiceBean>>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<ServiceBean>>> response) {
                        // The response type is ServiceBean while the list holds ServiceItemBean,
                        // so each entry is wrapped below.
                        List<ServiceBean> rewardList = response.body().resultData;
                        // A null or empty page leaves the list untouched, except on
                        // pull-to-refresh, which clears it.
                        if(rewardList != null && rewardList.size() > 0){
                            // Only a pull with rows already shown clears them, so a load-more
                            // appends.
                            if(action == PullRecycler.ACTION_PULL_TO_REFRESH && mDataList.size() > 0){
                                mDataList.clear();
                            }
                            for(ServiceBean serviceBean : rewardList){
                                ServiceItemBean itemBean = new ServiceItemBean();
                                itemBean.setServiceBean(serviceBean);
                                // 2: three or more images, 1: one or two images, 3: no images
                                if (serviceBean.getImageList() != null && serviceBean.getImageList().size() >= 3) {
                                    itemBean.setType(2);
                                } else if (serviceBean.getImageList() != null && serviceBean.getImageList().size() >= 1) {
                                    itemBean.setType(1);
                                } else {
                                    itemBean.setType(3);
                                }
                                // Items are appended in server order, so positions match the
                                // response order within each page.
                                mDataList.add(itemBean);
                            }
                        }else if(action == PullRecycler.ACTION_PULL_TO_REFRESH){
                            mDataList.clear();
                        }
                        // Reached on every success, so the indicator stops even when the page
                        // added nothing.
                        adapter.notifyDataSetChanged();
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<ServiceBean>>> response) {
                        super.onError(response);
                        // A failed load-more is asked for again by the next one.
                        if(action != PullRecycler.ACTION_PULL_TO_REFRESH){
                            // Example: a load-more that asked for page 3 and failed puts pageIndex
                            // back to 2.
                            pageIndex--;
                        }else{
                            // A failed pull puts back the page held before it, not 1, so the next
                            // load-more continues after the rows still shown.
                            pageIndex = lastPageIndex;
                        }
                        recycler.onRefreshCompleted();
                    }
                });
    }


    /**
     * The type set while wrapping drives getViewHolder, so each row's layout follows its image
     * count.
     */
    @Override
    protected int getItemType(int position) {
        return mDataList.get(position).getType();
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;
        // Type 1 uses the single-image layout, type 2 the grid, and any other value, including 3,
        // the text-only layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_square_reward_first, parent, false);
            baseViewHolder = new RewardFirstViewHolder(view);
        }else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_square_reward_second, parent, false);
            baseViewHolder = new RewardSecondViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_square_reward_third, parent, false);
            baseViewHolder = new RewardThirdViewHolder(view);
        }
        return baseViewHolder;
    }

    /**
     * 带一张图片类型的悬赏
     */
    class RewardFirstViewHolder extends BaseViewHolder{
        private TextView tvTitle;
        private TextView tvUserName;
        private TextView tvScore;
        private TextView tvPrice;
        private TextView tvPay;
        private ImageView ivImage;

        public RewardFirstViewHolder(View viewItem) {
            super(viewItem);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvScore = viewItem.findViewById(R.id.tvScore);
            tvPrice = viewItem.findViewById(R.id.tvPrice);
            tvPay = viewItem.findViewById(R.id.tvPay);
            ivImage = viewItem.findViewById(R.id.ivImage);
        }

        @Override
        public void onBindViewHolder(int position) {
            ServiceBean bean = mDataList.get(position).getServiceBean();
            tvTitle.setText(StringUtils.getText(bean.getTitle()));
            tvUserName.setText(StringUtils.getText(bean.getUserName()));
            // The score is printed straight from the number with a 分 suffix.
            tvScore.setText(bean.getCreditScore()+"分");
            // Example: a score of 4.7 gets the icon on the right, while 4.6 or lower gets no icon.
            if(bean.getCreditScore() > 4.6){
                Drawable image =getResources().getDrawable(R.drawable.ic_score);
                // Compound drawables need bounds, so the icon is sized to its minimum width and
                // height.
                image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                tvScore.setCompoundDrawables(null, null, image, null);
            }else{
                // Removing the icon is needed because a recycled row may still carry one from an
                // item above 4.6.
                tvScore.setCompoundDrawables(null, null, null, null);
            }
            // Concatenating with "" turns the number into text.
            tvPrice.setText(""+bean.getPrice());
            // Only 1 shows 已交付; any other value shows 未交付.
            tvPay.setText(bean.getIsPay() == 1 ? "已交付":"未交付");
            // Type 1 is set only when there is at least one image, so index 0 is present for rows
            // of this type.
            GlideImgManager.loadImage(mContext, bean.getImageList().get(0), ivImage);
        }

        @Override
        public void onItemClick(View view, int position) {
            ServiceBean bean = mDataList.get(position).getServiceBean();
            Bundle bundle = new Bundle();
            // The reward's content id goes to the detail screen under "key_id".
            bundle.putInt("key_id", bean.getContentId());
            ISkipActivityUtil.startIntent(mContext, RewardDetailActivity.class, bundle);
        }
    }

    /**
     * 带三张图片类型的悬赏
     */
    class RewardSecondViewHolder extends BaseViewHolder{
        private TextView tvTitle;
        private TextView tvUserName;
        private TextView tvScore;
        private TextView tvPrice;
        private TextView tvPay;
        private GridView gvImages;
        /**
         * The holder owns this list for its whole life; the adapter holds the same reference, so
         * refilling it and notifying is enough.
         */
        private List<String> list;
        private ImageAdapter adapter;

        public RewardSecondViewHolder(View viewItem) {
            super(viewItem);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvScore = viewItem.findViewById(R.id.tvScore);
            tvPrice = viewItem.findViewById(R.id.tvPrice);
            tvPay = viewItem.findViewById(R.id.tvPay);
            gvImages = viewItem.findViewById(R.id.gvImages);
            list = new ArrayList<>();
            // One ImageAdapter per holder, created in the constructor and reused on every bind.
            adapter = new ImageAdapter(mContext, list);
            gvImages.setAdapter(adapter);
        }

        @Override
        public void onBindViewHolder(int position) {
            ServiceBean bean = mDataList.get(position).getServiceBean();
            tvTitle.setText(StringUtils.getText(bean.getTitle()));
            tvUserName.setText(StringUtils.getText(bean.getUserName()));
            tvScore.setText(bean.getCreditScore()+"分");
            if(bean.getCreditScore() > 4.6){
                Drawable image =getResources().getDrawable(R.drawable.ic_score);
                image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                tvScore.setCompoundDrawables(null, null, image, null);
            }else{
                tvScore.setCompoundDrawables(null, null, null, null);
            }
            // a recycled holder still holds the previous item's images
            list.clear();
            if(bean.getImageList() != null && bean.getImageList().size() > 0){
                list.addAll(bean.getImageList());
            }
            // The grid redraws from the refilled list; without this call it would keep showing the
            // old images.
            adapter.notifyDataSetChanged();
            tvPrice.setText(""+bean.getPrice());
            tvPay.setText(bean.getIsPay() == 1 ? "已交付":"未交付");
        }

        @Override
        public void onItemClick(View view, int position) {
            ServiceBean bean = mDataList.get(position).getServiceBean();
            Bundle bundle = new Bundle();
            bundle.putInt("key_id", bean.getContentId());
            ISkipActivityUtil.startIntent(mContext, RewardDetailActivity.class, bundle);
        }

        /**
         * Adapter over the holder's image URLs, one square cell per URL, reusing cells through
         * ImageItemHolder tags.
         */
        class ImageAdapter extends BaseAdapter {
            Context mContext;
            List<String> mList;
            public ImageAdapter(Context context, List<String> list){
                mContext = context;
                mList = list;
            }

            @Override
            public int getCount() {
                // A null list counts as empty.
                return mList != null ? mList.size() : 0;
            }

            @Override
            public String getItem(int position) {
                return mList != null ? mList.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                // Item ids are simply positions.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageItemHolder holder;
                // Only a newly inflated cell is measured and tagged; a reused cell brings its
                // holder in the tag.
                if(convertView == null){
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_image, null);
                    holder = new ImageItemHolder();
                    holder.ivImage = convertView.findViewById(R.id.ivImage);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ivImage.getLayoutParams();
                    // The cell is a third of the screen width minus dp2px(40). Example: a 1080 px
                    // screen with dp2px returning 120 gives (1080 - 120) / 3 = 320 px.
                    params.width = (ViewUtils.getScreenWidth(mContext) - ViewUtils.dp2px(mContext, 40)) / 3;
                    // Height equals width, so cells are square.
                    params.height = params.width;
                    // FIT_XY stretches each image to fill the square, whatever its aspect ratio.
                    holder.ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.ivImage.setLayoutParams(params);
                    convertView.setTag(holder);
                }else {
                    holder = (ImageItemHolder) convertView.getTag();
                }

                String url = mList.get(position);
                // An empty URL skips the load, leaving a reused cell's previous image in place.
                if(!StringUtils.isNullOrEmpty(url)){
                    GlideImgManager.loadImage(mContext, url, holder.ivImage);
                }
                return convertView;
            }
        }
    }

    /**
     * 不带图片类型的悬赏
     */
    class RewardThirdViewHolder extends BaseViewHolder{
        private TextView tvTitle;
        private TextView tvUserName;
        private TextView tvScore;
        private TextView tvPrice;
        private TextView tvPay;

        public RewardThirdViewHolder(View viewItem) {
            super(viewItem);
            tvTitle = viewItem.findViewById(R.id.tvTitle);
            tvUserName = viewItem.findViewById(R.id.tvUserName);
            tvScore = viewItem.findViewById(R.id.tvScore);
            tvPrice = viewItem.findViewById(R.id.tvPrice);
            tvPay = viewItem.findViewById(R.id.tvPay);
        }

        @Override
        public void onBindViewHolder(int position) {
            ServiceBean bean = mDataList.get(position).getServiceBean();
            tvTitle.setText(StringUtils.getText(bean.getTitle()));
            tvUserName.setText(StringUtils.getText(bean.getUserName()));
            tvScore.setText(bean.getCreditScore()+"分");
            // Same score rule as the other holders: above 4.6 shows the icon, otherwise it is
            // cleared.
            if(bean.getCreditScore() > 4.6){
                Drawable image =getResources().getDrawable(R.drawable.ic_score);
                image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                tvScore.setCompoundDrawables(null, null, image, null);
            }else{
                tvScore.setCompoundDrawables(null, null, null, null);
            }
            tvPrice.setText(""+bean.getPrice());
            // 1 shows 已交付, anything else 未交付.
            tvPay.setText(bean.getIsPay() == 1 ? "已交付":"未交付");
        }

        @Override
        public void onItemClick(View view, int position) {
            ServiceBean bean = mDataList.get(position).getServiceBean();
            Bundle bundle = new Bundle();
            // Opens the same detail screen as the image rows, keyed by content id.
            bundle.putInt("key_id", bean.getContentId());
            ISkipActivityUtil.startIntent(mContext, RewardDetailActivity.class, bundle);
        }
    }

    /**
     * Per-cell holder for the image grid, kept in the cell's tag to skip repeated view lookups.
     */
    private static class ImageItemHolder{
        private ImageView ivImage;
    }
}
