/*
 * Builds a scrollable page of sections for one label id taken from the fragment arguments. One GET
 * request returns banners, hot items, reward items, kol items and countries, and onRefresh
 * flattens them into typed rows of mDataList: 1 banner, 2 hot, 3 reward, 4 kol, and 5 for each
 * country. getItemType passes each row's type to getViewHolder, which picks one of five inner
 * holders. Each holder reads its row from mDataList by adapter position and fills a horizontal
 * LinearLayout with one child view per entry. Child taps open detail screens chosen by the entry's
 * type, and kol follow taps send their own request and update the entry in place.
 */
package com.dorvotro.application.fragment;

import android.content.Context;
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
import com.lzy.okgo.request.GetRequest;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListFragment;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.model.BannerBean;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.CountryItemBean;
import com.dorvotro.application.model.KolBean;
import com.dorvotro.application.model.ServiceBean;
import com.dorvotro.application.model.SquareBean;
import com.dorvotro.application.model.SquareItemBean;
import com.dorvotro.application.ui.CommonWebActivity;
import com.dorvotro.application.ui.RewardDetailActivity;
import com.dorvotro.application.ui.SquareCountryActivity;
import com.dorvotro.application.ui.ServiceDetailActivity;
import com.dorvotro.application.ui.SquareHotActivity;
import com.dorvotro.application.ui.SquareKolActivity;
import com.dorvotro.application.ui.SquareRewardActivity;
import com.dorvotro.application.ui.UserIndexActivity;
import com.dorvotro.application.utils.CleanLeakUtils;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.banner.BannerView;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;

/**
 * The mDataList, recycler, adapter and mContext used unqualified throughout come from
 * BaseListFragment, and every inner holder reads the same mDataList that onRefresh fills.
 */
public class SquareContentFragment extends BaseListFragment<SquareItemBean> implements ITabFragment {

    private BannerView mBannerView;

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Label id sent as the lableId request parameter and passed as key_id to the hot, reward and
     * kol list screens; it stays 0 when the fragment has no arguments.
     */
    private int lableId;

    /**
     * Stores the title under "name" and the id under "id"; setUpView reads only "id" back from
     * these arguments.
     */
    public static Fragment newInstance(String title, int id) {
        Bundle bundle = new Bundle();
        bundle.putString("name", title);
        bundle.putInt("id", id);
        SquareContentFragment fragment = new SquareContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Lazy loading is switched on in onAttach, which Android calls before the fragment creates
        // its view.
        enableLazyLoad();
    }

    @Override
    public void setUpView(View rootView) {
        super.setUpView(rootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            lableId = bundle.getInt("id", 0);
        }
        // The whole page arrives in one response and onRefresh has no paging, so only
        // pull-to-refresh is offered.
        recycler.enableLoadMore(false);
    }

    @Override
    public void setUpData() {
        // The null check makes the first call create the list and start a refresh. Later calls
        // find the list already present and keep the rows that are shown.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mBannerView != null) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBannerView != null) {

        }
    }

    @Override
    public void onRefresh(final int action) {
        // The request is tagged with the fragment. Every section is rebuilt from this one
        // response, which carries the banner, hot, reward, kol and country lists.
        OkGo.<BaseBean<SquareBean>>get(Api.URL_SQUARE_HOME).tag(this)
                .params("lableId", lableId)
                .execute(new JsonCallback<BaseBean<SquareBean>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<SquareBean>> response) {
                        SquareBean squareBean = response.body().resultData;
                        if (squareBean != null) {
                            // action 1 is a pull-to-refresh: replace the current items
                            if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                                mDataList.clear();
                            }
                            // Rows are appended in a fixed order, and an empty or missing list
                            // adds no row. Example: a response with banners, no hot items,
                            // rewards, no kol items and two countries adds banner, reward,
                            // country, country, which is 4 rows with types 1, 3, 5, 5. On an
                            // action other than pull-to-refresh, those 4 rows follow any rows
                            // already in the list.
                            if (squareBean.getBanner() != null && squareBean.getBanner().size() > 0) {
                                SquareItemBean itemBean = new SquareItemBean();
                                itemBean.setType(1);
                                itemBean.setBanner(squareBean.getBanner());
                                mDataList.add(itemBean);
                            }
                            if (squareBean.getHotItem() != null && squareBean.getHotItem().size() > 0) {
                                SquareItemBean itemBean = new SquareItemBean();
                                itemBean.setType(2);
                                itemBean.setHotItem(squareBean.getHotItem());
                                mDataList.add(itemBean);
                            }
                            if (squareBean.getRewardItem() != null && squareBean.getRewardItem().size() > 0) {
                                SquareItemBean itemBean = new SquareItemBean();
                                itemBean.setType(3);
                                itemBean.setRewardItem(squareBean.getRewardItem());
                                mDataList.add(itemBean);
                            }
                            if (squareBean.getKolItem() != null && squareBean.getKolItem().size() > 0) {
                                SquareItemBean itemBean = new SquareItemBean();
                                itemBean.setType(4);
                                itemBean.setKolItem(squareBean.getKolItem());
                                mDataList.add(itemBean);
                            }
                            // Unlike the other sections, each country gets its own row of type 5,
                            // so three countries give three rows that each show one country's
                            // items.
                            if (squareBean.getCountry() != null && squareBean.getCountry().size() > 0) {
                                for (CountryItemBean countryItemBean : squareBean.getCountry()) {
                                    SquareItemBean itemBean = new SquareItemBean();
                                    itemBean.setType(5);
                                    itemBean.setCountry(countryItemBean);
                                    mDataList.add(itemBean);
                                }
                            }
                        }
                        // The adapter is notified and the spinner stopped even when resultData is
                        // null; the list then keeps its previous rows.
                        adapter.notifyDataSetChanged();
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<SquareBean>> response) {
                        super.onError(response);
                        // On failure the rows are left untouched and only the refresh indicator is
                        // stopped, so the list does not stay in a loading state.
                        recycler.onRefreshCompleted();
                    }
                });
    }

    @Override
    protected int getItemType(int position) {
        // The row's own type value is the adapter view type, so getViewHolder must handle every
        // type that onRefresh assigns.
        return mDataList.get(position).getType();
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Types 2 to 5 share one section layout with a title, a more button and a horizontal
        // container. Only the holder class differs, and it decides which child layout and click
        // targets are used.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_square_banner, parent, false);
            return new BannerViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_square, parent, false);
            return new HotViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_square, parent, false);
            return new RewardViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_square, parent, false);
            return new KolViewHolder(view);
        } else {
            // Every type other than 1 to 4 reaches this branch, which covers the type 5 country
            // rows.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_square, parent, false);
            return new CountryViewHolder(view);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The leak helper is given the fragment's context after the base class has finished its
        // own teardown.
        CleanLeakUtils.fixInputMethodManagerLeak(mContext);
    }

    /**
     * Holds the row's BannerView; the fragment-level mBannerView field is a separate reference
     * that this holder does not set.
     */
    class BannerViewHolder extends BaseViewHolder {
        BannerView mBannerView;

        public BannerViewHolder(View viewItem) {
            super(viewItem);
            mBannerView = viewItem.findViewById(R.id.mBannerView);
        }

        @Override
        public void onBindViewHolder(int position) {
            // A fresh Banner list is built on every bind, so a recycled holder shows only the
            // banners of the row now bound.
            final ArrayList<BannerView.Banner> banners = new ArrayList<>();
            final SquareItemBean bean = mDataList.get(position);
            for (BannerBean banner : bean.getBanner()) {
                BannerView.Banner b = new BannerView.Banner(banner.getBannerImage(), banner.getBannerUrl(), banner.getType());
                banners.add(b);
            }
            mBannerView.setUpData(banners, new BannerView.OnBannerItemClickListener() {
                @Override
                public void onBannerClick(int index, BannerView.Banner banner) {
                    // A banner with a null or empty link does nothing when tapped.
                    if (!StringUtils.isNullOrEmpty(banner.linkUrl)) {
                        Bundle bundle = new Bundle();
                        // Banner type 0 opens the link as a web page under key_url. Type 3 opens a
                        // reward detail, and every other type opens a service detail.
                        if (banner.type == 0) {
                            bundle.putString("key_url", banner.linkUrl);
                            ISkipActivityUtil.startIntent(mContext, CommonWebActivity.class, bundle);
                        } else if (banner.type == 3) {
                            // For non-web banners the link text is turned into a numeric id with
                            // StringUtils.toInt and passed under key_id.
                            bundle.putInt("key_id", StringUtils.toInt(banner.linkUrl));
                            ISkipActivityUtil.startIntent(mContext, RewardDetailActivity.class, bundle);
                        } else {
                            bundle.putInt("key_id", StringUtils.toInt(banner.linkUrl));
                            ISkipActivityUtil.startIntent(mContext, ServiceDetailActivity.class, bundle);
                        }
                    }
                }
            });
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }

    class HotViewHolder extends BaseViewHolder {
        private TextView tvName;
        private TextView tvMore;
        private LinearLayout scrollView;

        public HotViewHolder(View viewItem) {
            super(viewItem);
            tvName = viewItem.findViewById(R.id.tvName);
            tvMore = viewItem.findViewById(R.id.tvMore);
            scrollView = viewItem.findViewById(R.id.scrollView);
        }

        /**
         * Binds the type 2 row with a fixed title, a more button that opens the hot list for
         * lableId, and at most seven hot item cards.
         */
        @Override
        public void onBindViewHolder(int position) {
            final SquareItemBean bean = mDataList.get(position);
            tvName.setText("最热");
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_id", lableId);
                    ISkipActivityUtil.startIntent(mContext, SquareHotActivity.class, bundle);
                }
            });
            if (bean != null && bean.getHotItem() != null && bean.getHotItem().size() > 0) {
                // Clearing the container first keeps a recycled holder from stacking new cards
                // after the ones from its previous bind.
                scrollView.removeAllViews();
                int i = 0;
                for (final ServiceBean serviceBean : bean.getHotItem()) {
                    // Only the first seven hot items are shown, and the loop breaks at the eighth.
                    // Example: 10 hot items give 7 cards, with i going 0 to 6 and the item at
                    // index 7 triggering the break.
                    if (i < 7) {
                        View view = LayoutInflater.from(mContext).inflate(R.layout.recycleview_item_square_hot, scrollView, false);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("key_id", serviceBean.getContentId());
                                // Entry type 2 opens the reward detail screen and any other type
                                // opens the service detail screen, both with the item's contentId
                                // as key_id. The reward and country cards use the same routing.
                                if (serviceBean.getType() == 2) {
                                    ISkipActivityUtil.startIntent(mContext, RewardDetailActivity.class, bundle);
                                } else {
                                    ISkipActivityUtil.startIntent(mContext, ServiceDetailActivity.class, bundle);
                                }
                            }
                        });
                        initHotView(view, serviceBean);
                        scrollView.addView(view);
                        i++;
                    } else {
                        break;
                    }

                }
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        /**
         * Fills one inflated hot card from its ServiceBean. Title and user name pass through
         * StringUtils.getText, and the cover and circular avatar are loaded by GlideImgManager.
         */
        private void initHotView(View view, ServiceBean bean) {
            ImageView ivImage = view.findViewById(R.id.ivImage);
            ImageView ivUserPhoto = view.findViewById(R.id.ivUserPhoto);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            TextView tvUserName = view.findViewById(R.id.tvUserName);
            TextView tvPraiseCount = view.findViewById(R.id.tvPraiseCount);
            TextView tvCommentCount = view.findViewById(R.id.tvCommentCount);
            tvTitle.setText(StringUtils.getText(bean.getTitle()));
            tvUserName.setText(StringUtils.getText(bean.getUserName()));
            // The numeric counts are turned into text by string concatenation, so a count of 0 is
            // shown as "0" and never as an empty field.
            tvPraiseCount.setText(bean.getPraiseCount() + "");
            tvCommentCount.setText(bean.getCommentCount() + "");
            GlideImgManager.loadImage(mContext, bean.getImage(), ivImage);
            GlideImgManager.loadCircleImage(mContext, bean.getUserImage(), ivUserPhoto);
        }
    }

    class RewardViewHolder extends BaseViewHolder {
        private TextView tvName;
        private TextView tvMore;
        private LinearLayout scrollView;

        public RewardViewHolder(View viewItem) {
            super(viewItem);
            tvName = viewItem.findViewById(R.id.tvName);
            tvMore = viewItem.findViewById(R.id.tvMore);
            scrollView = viewItem.findViewById(R.id.scrollView);
        }

        /**
         * Binds the type 3 row. Unlike the hot section, every reward item gets a card, with no
         * limit on the count.
         */
        @Override
        public void onBindViewHolder(int position) {
            final SquareItemBean bean = mDataList.get(position);
            tvName.setText("悬赏");
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_id", lableId);
                    ISkipActivityUtil.startIntent(mContext, SquareRewardActivity.class, bundle);
                }
            });
            if (bean != null && bean.getRewardItem() != null && bean.getRewardItem().size() > 0) {
                // The container is cleared before new cards are added, so reusing the holder does
                // not duplicate cards.
                scrollView.removeAllViews();
                for (final ServiceBean serviceBean : bean.getRewardItem()) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.recycleview_item_square_reward, scrollView, false);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("key_id", serviceBean.getContentId());
                            if (serviceBean.getType() == 2) {
                                ISkipActivityUtil.startIntent(mContext, RewardDetailActivity.class, bundle);
                            } else {
                                ISkipActivityUtil.startIntent(mContext, ServiceDetailActivity.class, bundle);
                            }
                        }
                    });
                    initRewardView(view, serviceBean);
                    scrollView.addView(view);
                }
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        /**
         * Builds one reward card with title, user name, price and tags, plus the circular avatar.
         * The ivDel view gets a click listener whose body is empty.
         */
        private void initRewardView(View view, ServiceBean bean) {
            ImageView ivDel = view.findViewById(R.id.ivDel);
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            ImageView ivUserPhoto = view.findViewById(R.id.ivUserPhoto);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            TextView tvPrice = view.findViewById(R.id.tvPrice);
            TextView tvUserName = view.findViewById(R.id.tvUserName);
            TextView tvTag = view.findViewById(R.id.tvTag);
            tvTitle.setText(StringUtils.getText(bean.getTitle()));
            tvUserName.setText(StringUtils.getText(bean.getUserName()));
            tvPrice.setText(bean.getPrice() + "");
            // Tags are joined into one line with the fixed separator. A null or empty tag list
            // sets empty text, so the tag field never stays unset.
            if (bean.getLable() != null && bean.getLable().size() > 0) {
                String lable = StringUtils.join(bean.getLable(), "、");
                tvTag.setText(lable);
            } else {
                tvTag.setText("");
            }
            GlideImgManager.loadCircleImage(mContext, bean.getUserImage(), ivUserPhoto);
        }
    }

    class KolViewHolder extends BaseViewHolder {
        private TextView tvName;
        private TextView tvMore;
        private LinearLayout scrollView;

        public KolViewHolder(View viewItem) {
            super(viewItem);
            tvName = viewItem.findViewById(R.id.tvName);
            tvMore = viewItem.findViewById(R.id.tvMore);
            scrollView = viewItem.findViewById(R.id.scrollView);
        }

        /**
         * Binds the type 4 row. Each kol card opens that user's page, and the more button opens
         * the kol list for lableId.
         */
        @Override
        public void onBindViewHolder(int position) {
            final SquareItemBean bean = mDataList.get(position);
            tvName.setText("达人");
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_id", lableId);
                    ISkipActivityUtil.startIntent(mContext, SquareKolActivity.class, bundle);
                }
            });
            if (bean != null && bean.getKolItem() != null && bean.getKolItem().size() > 0) {
                scrollView.removeAllViews();
                for (final KolBean kolBean : bean.getKolItem()) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.recycleview_item_square_kol, scrollView, false);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            // A kol card passes its kolId as key_id to the user page, so unlike
                            // the service cards its routing does not depend on an item type.
                            bundle.putInt("key_id", kolBean.getKolId());
                            ISkipActivityUtil.startIntent(mContext, UserIndexActivity.class, bundle);
                        }
                    });
                    initKolView(view, kolBean);
                    scrollView.addView(view);
                }
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        public void initKolView(View view, final KolBean bean) {
            ImageView ivImage = view.findViewById(R.id.ivImage);
            TextView tvCountry = view.findViewById(R.id.tvCountry);
            TextView tvUserName = view.findViewById(R.id.tvUserName);
            final TextView tvSubscribe = view.findViewById(R.id.tvSubscribe);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            tvCountry.setText(StringUtils.getText(bean.getKolCountry()));
            tvUserName.setText(StringUtils.getText(bean.getKolName()));
            tvTitle.setText(StringUtils.getText(bean.getKolRemark()));
            // isFollowed 0 and 1 are the two follow states, each with its own label. Any other
            // value blanks the label, and the click handler below then ignores taps.
            if (bean.getIsFollowed() == 0) {
                tvSubscribe.setText("+关注");
            } else if (bean.getIsFollowed() == 1) {
                tvSubscribe.setText("已关注");
            } else {
                tvSubscribe.setText("");
            }
            tvSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only states 0 and 1 send a request; state 0 calls the follow URL and state 1
                    // the unfollow URL, both with the kol's id as userId.
                    if (bean.getIsFollowed() == 0 || bean.getIsFollowed() == 1) {
                        OkGo.<BaseBean<String>>get((bean.getIsFollowed() == 0) ? Api.URL_MINE_FOLLOW : Api.URL_MINE_UNFOLLOW).tag(this)
                                .params("userId", bean.getKolId())
                                .execute(new JsonCallback<BaseBean<String>>(mContext) {
                                    @Override
                                    public void onSuccess(Response<BaseBean<String>> response) {
                                        // On success the state is flipped on the KolBean held
                                        // inside mDataList, so a later rebind of this row shows
                                        // the new label until the next refresh replaces the list.
                                        // Example: a kol with state 0 is tapped, the follow call
                                        // succeeds, and the bean becomes 1 with the followed label
                                        // and toast.
                                        if (bean.getIsFollowed() == 0) {
                                            bean.setIsFollowed(1);
                                            ToastUtils.getInstance().showToast("关注成功");
                                            tvSubscribe.setText("已关注");
                                        } else {
                                            ToastUtils.getInstance().showToast("取消关注成功");
                                            bean.setIsFollowed(0);
                                            tvSubscribe.setText("+关注");
                                        }
                                    }

                                    @Override
                                    public void onError(Response<BaseBean<String>> response) {
                                        // On error the bean and the label keep their old state,
                                        // and JsonCallback's own error handling runs.
                                        super.onError(response);
                                    }
                                });
                    }
                }
            });
            GlideImgManager.loadImage(mContext, bean.getKolImage(), ivImage);
        }
    }

    class CountryViewHolder extends BaseViewHolder {
        private TextView tvName;
        private TextView tvMore;
        private LinearLayout scrollView;

        public CountryViewHolder(View viewItem) {
            super(viewItem);
            tvName = viewItem.findViewById(R.id.tvName);
            tvMore = viewItem.findViewById(R.id.tvMore);
            scrollView = viewItem.findViewById(R.id.scrollView);
        }

        /**
         * Binds one type 5 row, which holds a single country. The title, the more target and the
         * cards all come from that country.
         */
        @Override
        public void onBindViewHolder(int position) {
            final SquareItemBean bean = mDataList.get(position);
            // Rows without a country or its item list are left as they were last bound, including
            // their title and child views.
            if (bean != null && bean.getCountry() != null && bean.getCountry().getCountryItem() != null) {
                tvName.setText(bean.getCountry().getCountryName());
                tvMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // The more button passes both the country id and name, so the country list
                        // screen gets its title without a second lookup.
                        bundle.putInt("key_id", bean.getCountry().getCountryId());
                        bundle.putString("key_name", bean.getCountry().getCountryName());
                        ISkipActivityUtil.startIntent(mContext, SquareCountryActivity.class, bundle);
                    }
                });
                scrollView.removeAllViews();
                // Every item in the country's list becomes a card. An empty list still clears the
                // container and leaves the section with no cards.
                for (final ServiceBean serviceBean : bean.getCountry().getCountryItem()) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.recycleview_item_square_country, scrollView, false);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("key_id", serviceBean.getContentId());
                            if (serviceBean.getType() == 2) {
                                ISkipActivityUtil.startIntent(mContext, RewardDetailActivity.class, bundle);
                            } else {
                                ISkipActivityUtil.startIntent(mContext, ServiceDetailActivity.class, bundle);
                            }
                        }
                    });
                    initCountryView(view, serviceBean);
                    scrollView.addView(view);
                }
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        /**
         * Fills a country card the same way initHotView fills a hot card: text through
         * StringUtils.getText, counts concatenated to strings, and the images loaded through
         * GlideImgManager.
         */
        public void initCountryView(View view, ServiceBean bean) {
            ImageView ivImage = view.findViewById(R.id.ivImage);
            ImageView ivUserPhoto = view.findViewById(R.id.ivUserPhoto);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            TextView tvUserName = view.findViewById(R.id.tvUserName);
            TextView tvPraiseCount = view.findViewById(R.id.tvPraiseCount);
            TextView tvCommentCount = view.findViewById(R.id.tvCommentCount);
            tvTitle.setText(StringUtils.getText(bean.getTitle()));
            tvUserName.setText(StringUtils.getText(bean.getUserName()));
            tvPraiseCount.setText(bean.getPraiseCount() + "");
            tvCommentCount.setText(bean.getCommentCount() + "");
            GlideImgManager.loadImage(mContext, bean.getImage(), ivImage);
            GlideImgManager.loadCircleImage(mContext, bean.getUserImage(), ivUserPhoto);
        }
    }

}
