/*
 * Builds a shopping home screen from one index request. onCreateView looks up the views and hides
 * the activity, brand, factory and hot sections; setUpData, which needs those views in place, then
 * fetches the unread-notice state and the index data. The index success callback fills, in turn,
 * the ad banner, a rolling news ticker, a paged category grid, three card lists and a hot product
 * grid, and shows each section only when its list has entries. Category paging is shared state:
 * dataList holds every category, GridViewAdapter slices it into pages of item_grid_num, and
 * ViewPagerAdapter shows one GridView per page, so a tap maps back through
 * page*item_grid_num+position. Taps open other screens with ids in a Bundle, the unread icon is
 * refreshed whenever the fragment is shown again, and onDestroy stops the ticker and cancels
 * requests tagged with this fragment.
 */
package com.dorvotro.application.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseFragment;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.CategoryBean;
import com.dorvotro.application.model.HomeBean;
import com.dorvotro.application.ui.MainActivity;
import com.dorvotro.application.ui.MessageDetailActivity;
import com.dorvotro.application.ui.MessageListActivity;
import com.dorvotro.application.ui.ProductInfoActivity;
import com.dorvotro.application.ui.SearchProductActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.GridViewForScrollView;
import com.dorvotro.application.widgets.banner.BannerView;
import com.dorvotro.application.widgets.banner.DotView;
import com.xiaosu.view.text.DataSetAdapter;
import com.xiaosu.view.text.VerticalRollingTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeNewFragment extends BaseFragment implements ITabFragment, View.OnClickListener {

    /**
     * Every category from the latest index response, in server order. Grid pages hold slices of it
     * and category taps index back into it, so its contents and order must not change while those
     * pages are shown.
     */
    private List<CategoryBean> dataList;

    BannerView mBannerView;
    VerticalRollingTextView tvTitle;
    ImageView ivMore;
    EditText etKeyWords;
    ImageView ivMessage;
    TextView tvMessage;
    ViewPager vpCategory;
    LinearLayout llActivity;
    LinearLayout llBrand;
    LinearLayout llFactory;
    LinearLayout llHot;
    GridViewForScrollView gvItems;
    DotView mDotView;

    /**
     * Both the page count and the tap index are computed from this value, so it must match what
     * GridViewAdapter used when slicing; with 10 per page and 5 columns, a full page is two rows.
     */
    public static int item_grid_num = 10;                //一组最多数量
    public static int number_columns = 5;                //列数

    /**
     * Created once in onCreateView and attached empty; setUpData replaces its pages through add.
     */
    ViewPagerAdapter mAdapter;
    /**
     * GridView pages built for the current categories, emptied before each rebuild and copied into
     * mAdapter by add.
     */
    private List<GridView> gridList = new ArrayList<>();

    /**
     * Lets the tab host reach this instance as a Fragment.
     */
    @Override
    public Fragment getFragment() {
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against a
        // container here.
        View view = inflater.inflate(R.layout.fragment_home_new, null);

        vpCategory = view.findViewById(R.id.vpCategory);
        mDotView = view.findViewById(R.id.mDotView);
        mAdapter = new ViewPagerAdapter();
        vpCategory.setAdapter(mAdapter);

        dataList = new ArrayList<>();
        mBannerView = view.findViewById(R.id.mBannerView);
        tvTitle = view.findViewById(R.id.tvTitle);
        ivMore = view.findViewById(R.id.ivMore);
        etKeyWords = view.findViewById(R.id.etKeyWords);
        ivMessage = view.findViewById(R.id.ivMessage);
        tvMessage = view.findViewById(R.id.tvMessage);
        llActivity = view.findViewById(R.id.llActivity);
        // The activity, brand, factory and hot sections start hidden and are shown by setUpData
        // only when the response has entries for them, so an empty or missing list leaves that
        // section invisible.
        llActivity.setVisibility(View.GONE);
        llBrand = view.findViewById(R.id.llBrand);
        llBrand.setVisibility(View.GONE);
        llFactory = view.findViewById(R.id.llFactory);
        llFactory.setVisibility(View.GONE);
        llHot = view.findViewById(R.id.llHot);
        gvItems = view.findViewById(R.id.gvItems);
        llHot.setVisibility(View.GONE);
        // ivMore, ivMessage and tvMessage share onClick, which tells them apart by view id.
        ivMore.setOnClickListener(this);
        ivMessage.setOnClickListener(this);
        tvMessage.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initToolBar() {
    }

    @Override
    public void setUpView(View view) {

    }

    @Override
    public void setUpData() {
        // The unread-notice request is sent alongside the index request; each updates different
        // views, so their replies may arrive in either order.
        getUnReadNotict();
        // Both requests are tagged with this fragment so onDestroy can cancel them with one
        // cancelTag call.
        OkGo.<BaseBean<HomeBean>>get(Api.URL_MALL_INDEX)
                .tag(this)
                .execute(new JsonCallback<BaseBean<HomeBean>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<HomeBean>> response) {
                        // The banner is made visible even when the response has no ads or no data
                        // at all.
                        mBannerView.setVisibility(View.VISIBLE);
                        final HomeBean bean = response.body().data;
                        // Banners are built only when ads are present; with none, the banner view
                        // is given no data here.
                        if (bean != null && bean.getAds() != null && bean.getAds().size() > 0) {
                            ArrayList<BannerView.Banner> banners = new ArrayList<>();
                            for (HomeBean.AdBean adBean : bean.getAds()) {
                                // Each ad's source id is turned into text and carried in the
                                // banner's link field with the source type alongside; the click
                                // handler below parses it back to an int.
                                BannerView.Banner entity = new BannerView.Banner(adBean.getImg(), adBean.getSourceid() + "", adBean.getSourcetype());
                                banners.add(entity);
                            }
                            mBannerView.setUpData(banners, new BannerView.OnBannerItemClickListener() {
                                @Override
                                public void onBannerClick(int index, BannerView.Banner banner) {
                                    // Type 1 opens the product screen with the id as key_id, type
                                    // 2 opens the search screen with it as key_activityid, and any
                                    // other type or an empty link does nothing; for example a link
                                    // "37" with type 1 opens product 37.
                                    if (!StringUtils.isNullOrEmpty(banner.linkUrl)) {
                                        Bundle bundle = new Bundle();
                                        if (banner.type == 1) {
                                            // toInt is given 0 as its fallback here, and the id >
                                            // 0 check decides whether any screen is opened.
                                            int id = StringUtils.toInt(banner.linkUrl, 0);
                                            if (id > 0) {
                                                bundle.putInt("key_id", id);
                                                ISkipActivityUtil.startIntent(getContext(), ProductInfoActivity.class, bundle);
                                            }
                                        } else if (banner.type == 2) {
                                            int id = StringUtils.toInt(banner.linkUrl, 0);
                                            if (id > 0) {
                                                bundle.putInt("key_activityid", StringUtils.toInt(banner.linkUrl));
                                                ISkipActivityUtil.startIntent(getContext(), SearchProductActivity.class, bundle);
                                            }
                                        }
                                    }
                                }
                            });
                        }

                        // Everything after the banner reads the data object, so a null payload
                        // stops here and the other sections keep their current state.
                        if (bean == null) {
                            return;
                        }

                        // Titles and ids are collected into two lists in the same order, so the
                        // ticker's item index picks the matching news id; for titles [A, B] and
                        // ids [5, 9], tapping B opens news 9 with key_type 1.
                        if (bean.getNews() != null && bean.getNews().size() > 0) {
                            List<String> news = new ArrayList<>();
                            final List<Integer> ids = new ArrayList<>();
                            for (HomeBean.NewsBean newsBean : bean.getNews()) {
                                news.add(newsBean.getTitle());
                                ids.add(newsBean.getId());
                            }
                            tvTitle.setDataSetAdapter(new DataSetAdapter<String>(news) {
                                @Override
                                protected String text(String title) {
                                    return title;
                                }
                            });
                            tvTitle.setOnItemClickListener(new VerticalRollingTextView.OnItemClickListener() {
                                @Override
                                public void onItemClick(VerticalRollingTextView view, int index) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("key_id", ids.get(index));
                                    bundle.putInt("key_type", 1);
                                    ISkipActivityUtil.startIntent(getContext(), MessageDetailActivity.class, bundle);
                                }
                            });
                            // Starts the rolling animation; onDestroy stops it if it is still
                            // running.
                            tvTitle.run();
                        }

                        // Both lists are emptied before rebuilding so a repeated load does not
                        // append a second copy of the categories or pages.
                        if (dataList.size() > 0) {
                            dataList.clear();
                        }
                        if (gridList.size() > 0) {
                            gridList.clear();
                        }

                        if (bean.getCategorys() != null && bean.getCategorys().size() > 0) {
                            dataList.addAll(bean.getCategorys());
                            // Page count is the category count divided by item_grid_num, rounded
                            // up: 23 categories give 23/10 = 2 with remainder 3, so 3 pages, while
                            // 20 give exactly 2.
                            int items = dataList.size() % item_grid_num == 0 ? dataList.size() / item_grid_num : dataList.size() / item_grid_num + 1;
                            // Dots are reset to the first page with one dot per page.
                            mDotView.notifyDataChanged(0, items);

                            for (int i = 0; i < items; i++) {
                                GridView gridView = new GridView(getContext());
                                // Each page gets its own adapter holding only the slice for page
                                // i, and the adapter keeps i so a tap can be mapped back to
                                // dataList.
                                GridViewAdapter adapter = new GridViewAdapter(dataList, i);
                                gridView.setNumColumns(number_columns);
                                gridView.setVerticalSpacing(ViewUtils.dp2px(getContext(), 8));
                                gridView.setAdapter(adapter);
                                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView< ?> parent, View view, int position, long id)
                                    {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("key_id", 1);

                                        //当前页的位置换算为总列表中的位置
                                        int index=((GridViewAdapter) parent.getAdapter()).getPage()*item_grid_num+position;
                                        // With 10 per page, tapping position 4 on page 1, the
                                        // second page, gives index 14, the fifteenth category.
                                        int categoryid=dataList.get(index).getId();

                                        bundle.putInt("key_categoryid",categoryid);
                                        // The chosen category id travels to MainActivity as
                                        // key_categoryid, alongside key_id.
                                        ISkipActivityUtil.startIntent(getContext(), MainActivity.class, bundle);
                                    }
                                });

                                gridList.add(gridView);
                            }

                            // The pager copies the page list and reloads, so clearing gridList on
                            // the next load does not empty the pager's own list.
                            mAdapter.add(gridList);

                            // Captured as a final copy so the listener below can read it; each
                            // load installs a new listener carrying that load's count.
                            final int pageCount=items;
                            vpCategory.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                    // The modulo keeps the dot index within 0..pageCount-1; a
                                    // position already in range passes through, so position 2 of 3
                                    // pages lights dot 2.
                                    mDotView.notifyDataChanged(position %pageCount, pageCount);
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });

                        }

                        // Activities, brands and factories are each inflated from the same card
                        // layout into their own section, one card per entry appended in list
                        // order.
                        if (bean.getActivitys() != null && bean.getActivitys().size() > 0) {
                            llActivity.setVisibility(View.VISIBLE);
                            for (final HomeBean.ActivitysBean activitysBean : bean.getActivitys()) {
                                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_activity, llActivity, false);
                                ImageView ivActivity = view.findViewById(R.id.ivActivity);
                                TextView tvActivityName = view.findViewById(R.id.tvActivityName);
                                TextView tvActivityInfo = view.findViewById(R.id.tvActivityInfo);
                                // The card image spans the screen less 40dp at a 34:13 ratio in
                                // integer pixels: on a 1080-pixel screen where 40dp is 120 pixels,
                                // width is 960 and height 960*13/34 = 367.
                                int width = ViewUtils.getScreenWidth(getContext()) - ViewUtils.dp2px(getContext(), 40);
                                int height = width * 13 / 34;
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                                ivActivity.setLayoutParams(params);
                                // The same size is passed to the loader so the image is requested
                                // at the view's dimensions.
                                GlideImgManager.loadImage(getContext(), activitysBean.getImg(), ivActivity, width, height);
                                tvActivityName.setText(activitysBean.getName());
                                tvActivityInfo.setText(activitysBean.getBrief());
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        // An activity card opens the search screen with
                                        // key_activityid; the brand cards below use key_brandid
                                        // and the factory cards key_factoryid, each with the
                                        // entry's own id.
                                        bundle.putInt("key_activityid", activitysBean.getId());
                                        ISkipActivityUtil.startIntent(getContext(), SearchProductActivity.class, bundle);
                                    }
                                });
                                llActivity.addView(view);
                            }
                        }

                        // Same card build as for activities, with the tap keyed as a brand.
                        if (bean.getBrands() != null && bean.getBrands().size() > 0) {
                            llBrand.setVisibility(View.VISIBLE);
                            for (final HomeBean.BrandsBean brandBean : bean.getBrands()) {
                                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_activity, llBrand, false);
                                ImageView ivActivity = view.findViewById(R.id.ivActivity);
                                TextView tvActivityName = view.findViewById(R.id.tvActivityName);
                                TextView tvActivityInfo = view.findViewById(R.id.tvActivityInfo);
                                int width = ViewUtils.getScreenWidth(getContext()) - ViewUtils.dp2px(getContext(), 40);
                                int height = width * 13 / 34;
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                                ivActivity.setLayoutParams(params);
                                GlideImgManager.loadImage(getContext(), brandBean.getImg(), ivActivity, width, height);
                                tvActivityName.setText(brandBean.getName());
                                tvActivityInfo.setText(brandBean.getBrief());
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("key_brandid", brandBean.getId());
                                        ISkipActivityUtil.startIntent(getContext(), SearchProductActivity.class, bundle);
                                    }
                                });
                                llBrand.addView(view);
                            }
                        }

                        // Same card build again, with the tap keyed as a factory.
                        if (bean.getFactorys() != null && bean.getFactorys().size() > 0) {
                            llFactory.setVisibility(View.VISIBLE);
                            for (final HomeBean.FactorysBean factoryBean : bean.getFactorys()) {
                                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_activity, llFactory, false);
                                ImageView ivActivity = view.findViewById(R.id.ivActivity);
                                TextView tvActivityName = view.findViewById(R.id.tvActivityName);
                                TextView tvActivityInfo = view.findViewById(R.id.tvActivityInfo);
                                int width = ViewUtils.getScreenWidth(getContext()) - ViewUtils.dp2px(getContext(), 40);
                                int height = width * 13 / 34;
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                                ivActivity.setLayoutParams(params);
                                GlideImgManager.loadImage(getContext(), factoryBean.getImg(), ivActivity, width, height);
                                tvActivityName.setText(factoryBean.getName());
                                tvActivityInfo.setText(factoryBean.getBrief());
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("key_factoryid", factoryBean.getId());
                                        ISkipActivityUtil.startIntent(getContext(), SearchProductActivity.class, bundle);
                                    }
                                });
                                llFactory.addView(view);
                            }
                        }

                        // The hot grid adapter keeps the response's item list itself, and the tap
                        // handler reads that same list by position, so a tap at position 3 opens
                        // the product with the fourth item's id.
                        if (bean.getItems() != null && bean.getItems().size() > 0) {
                            llHot.setVisibility(View.VISIBLE);
                            GridViewItemAdapter gridViewAdapter = new GridViewItemAdapter(getContext(), bean.getItems());
                            gvItems.setAdapter(gridViewAdapter);
                            gvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("key_id", bean.getItems().get(position).getId());
                                    ISkipActivityUtil.startIntent(getContext(), ProductInfoActivity.class, bundle);
                                }
                            });
                            // Asks the grid to redraw its cells from the adapter just set.
                            gridViewAdapter.notifyDataSetChanged();
                        }

                    }
                });
    }

    /**
     * Adapter for one category page: the constructor copies at most item_grid_num entries from the
     * full list, starting at page*item_grid_num, so getCount is the page's own size and positions
     * are local to the page.
     */
    class GridViewAdapter extends BaseAdapter {
        private List<CategoryBean> dataList = new ArrayList<>();
        private int page;

        GridViewAdapter(List<CategoryBean> data, int page) {

            int start = page * item_grid_num;
            // For page 2 of 23 categories, start is 20 and end is 30, and the loop stops at size
            // 23, so the last page holds 3 entries; a start past the size copies nothing.
            int end = start +item_grid_num;
            int i = start;

            this.page = page;

            //从page*item_grid_num开始，超出data.size()时跳出循环
            for (; i < data.size() && i < end; i++) {
                dataList.add(data.get(i));
            }

        }

        /**
         * Read by the page's tap handler to turn a local position into an index in the full
         * category list.
         */
        public int getPage() {
            return page;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The local position serves as the item id; it is not a category id.
            return i;
        }

        @Override
        public View getView(int i, View itemView, ViewGroup viewGroup) {
            ViewHolder mHolder = null;
            // A new cell's views are looked up once and stored in its tag; a recycled cell takes
            // them back from the tag, so every cell created here must get that tag.
            if (itemView == null) {
                mHolder = new ViewHolder();
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gridview_item_category, viewGroup, false);
                mHolder.iv_img = itemView.findViewById(R.id.ivCategory);
                mHolder.tv_text = itemView.findViewById(R.id.tvCategory);
                itemView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) itemView.getTag();
            }
            final CategoryBean bean = dataList.get(i);
            // A null entry leaves a recycled cell showing whatever it held before.
            if (bean != null) {
                GlideImgManager.loadImage(HomeNewFragment.this.getContext(), bean.getIcon(), mHolder.iv_img);
                mHolder.tv_text.setText(bean.getName());
            }
            return itemView;
        }

        private class ViewHolder {
            private ImageView iv_img;
            private TextView tv_text;
        }
    }

    /**
     * Pager whose pages are the GridViews themselves: instantiateItem returns the view as the page
     * key, which isViewFromObject relies on by comparing identity.
     */
    class ViewPagerAdapter extends PagerAdapter {

        private List<GridView> gridList = new ArrayList<>();

        /**
         * Replaces the pages with a copy of the given list and tells the pager to reload.
         */
        void add(List<GridView> data) {
            if (gridList.size() > 0) {
                gridList.clear();
            }
            gridList.addAll(data);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return gridList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager treat every existing page as removed on
            // notifyDataSetChanged, so new GridViews replace the old ones instead of stale pages
            // staying on screen.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same GridView instance is added to the container and returned as the key;
            // destroyItem removes that view again, so the page can be re-added when it comes back
            // into range.
            container.addView(gridList.get(position));
            return gridList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Adapter for the hot product grid; it holds the list passed in rather than a copy, so changes
     * to that list show after notifyDataSetChanged.
     */
    private class GridViewItemAdapter extends BaseAdapter {
        private Context mContext;
        private List<HomeBean.ItemsBean> mList;

        public GridViewItemAdapter(Context context, List<HomeBean.ItemsBean> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public HomeBean.ItemsBean getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            // Cells are recycled the same way as category cells, with the looked-up views kept in
            // the cell's tag.
            ViewHolder mHolder = null;
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_product, parent, false);

                mHolder.ivProduct = convertView.findViewById(R.id.ivProduct);
                mHolder.tvName = convertView.findViewById(R.id.tvName);
                mHolder.tvPrice = convertView.findViewById(R.id.tvPrice);
                mHolder.tvBuy = convertView.findViewById(R.id.tvBuy);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            HomeBean.ItemsBean bean = mList.get(position);
            if (bean != null) {
                // Two cells per row share the screen width less 60dp: on a 1080-pixel screen where
                // 60dp is 180 pixels, width is 900/2 = 450 and height 450*21/32 = 295.
                int width = (ViewUtils.getScreenWidth(mContext) - ViewUtils.dp2px(mContext, 60)) / 2;
                int height = width * 21 / 32;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                mHolder.ivProduct.setLayoutParams(params);
                GlideImgManager.loadImage(HomeNewFragment.this.getContext(), bean.getImg(), mHolder.ivProduct, width, height);
                mHolder.tvName.setText(bean.getName());
                // The price follows the currency sign exactly as the model's value converts to
                // text.
                mHolder.tvPrice.setText("￥" + bean.getPrice());
                mHolder.tvBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView ivProduct;
            private TextView tvName;
            private TextView tvPrice;
            private TextView tvBuy;
        }
    }

    /**
     * ivMore opens the message list with key_type 1, while ivMessage and tvMessage both open it
     * with key_type 2; any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMore:
                Bundle bundle = new Bundle();
                bundle.putInt("key_type", 1);
                ISkipActivityUtil.startIntent(getContext(), MessageListActivity.class, bundle);
                break;
            case R.id.ivMessage:
            case R.id.tvMessage:
                Bundle bundleType = new Bundle();
                bundleType.putInt("key_type", 2);
                ISkipActivityUtil.startIntent(getContext(), MessageListActivity.class, bundleType);
                break;
        }
    }

    /**
     * Posts for the unread-notice state and swaps the message icon to match; on failure the base
     * callback's handling runs first, then a toast follows when the error is a CustomExcepiton.
     */
    private void getUnReadNotict() {
        OkGo.<BaseBean<String>>post(Api.URL_MINE_UNREADNOTICE)
                .tag(this)
                .execute(new JsonCallback<BaseBean< String>>(getContext()) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        // Unread status arrives as a string. "0" or none selects the no-unread
                        // icon, and any other value selects the unread icon.
                        if (response.body().data == null || response.body().data.equals("0")) {
                            ivMessage.setImageResource(R.drawable.ic_home_unmessage);
                        } else {
                            ivMessage.setImageResource(R.drawable.ic_home_message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        // Only a CustomExcepiton supplies a message for the toast; other errors
                        // get just the base handling.
                        if (response.getException() instanceof CustomExcepiton) {
                            ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                        }
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-checks unread notices whenever the fragment goes from hidden to shown; becoming
        // hidden sends nothing.
        if (!hidden) {
            getUnReadNotict();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ticker is started only when news arrived, so it is stopped only if it exists and is
        // running.
        if (tvTitle != null && tvTitle.isRunning()) {
            tvTitle.stop();
        }
        // Cancels any request still pending under this fragment's tag, which both the index and
        // unread requests were sent with.
        OkGo.getInstance().cancelTag(this);
    }
}
