/*
 * Shows the user's props as a paged, pull-to-refresh list loaded from Api.URL_MINE_PROP, with a
 * popup that explains what each prop does. onRefresh works out the page from the pull action,
 * requests it with this fragment as tag, and on success merges the rows into mDataList before
 * notifying the adapter. The view holder binds each ProBean to icons and status tags. The type
 * read from the hosting activity's intent decides whether tapping a row hands the prop back to the
 * caller. One CardDescPopup is built on first demand and reused by every row, and onDestroy
 * dismisses it and cancels pending requests.
 */
package com.dorvotro.application.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import com.dorvotro.application.model.ProBean;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.widgets.basepopup.BasePopupWindow;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.DividerItemDecoration;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的道具
 */
public class UserCardFragment extends BaseListFragment<ProBean> implements ITabFragment {

    /**
     * Page last requested; reset to 1 on pull-to-refresh and moved up by one for each load-more.
     */
    private int page;
    /**
     * Mode taken from the activity intent's "key_type" extra, 0 when absent; only 1 makes a row
     * click return a result.
     */
    private int type;
    /**
     * Popup built lazily and shared by all rows; onDestroy clears it only when it was showing.
     */
    private CardDescPopup cardDescPopup;

    @Override
    protected void initToolBar() {

    }

    @Override
    public void setUpView(View rootView) {
        super.setUpView(rootView);
        recycler.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_f6f6f6));
        recycler.enableLoadMore(true);
    }

    @Override
    public void setUpData() {
        page = 1;
        // Reads the host activity's intent, so setUpData needs the fragment attached to an
        // activity.
        type = getActivity().getIntent().getIntExtra("key_type",0);
        //进入页面直接刷新数据
        if(mDataList ==null){
            // Only the first setUpData call creates the list and starts a refresh; later calls
            // find mDataList set and keep the rows already loaded.
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onRefresh(final int action) {
        //1 为下拉刷新，其余为加载更多
        if (action == PullRecycler.ACTION_PULL_TO_REFRESH) {
            page = 1;
        } else {
            // Example: after a pull page is 1, and two load-mores ask for 2 then 3; if the request
            // for 3 fails, onError drops page back to 2, so the next load-more asks for 3 again.
            page += 1;
        }
        // Tagging the request with this fragment lets onDestroy cancel it through cancelTag.
        OkGo.<BaseBean<List<ProBean>>>get(Api.URL_MINE_PROP)
                .tag(this)
                .params("page", page)
                .execute(new JsonCallback<BaseBean<List<ProBean>>>(mContext) {

                    @Override
                    public void onSuccess(Response<BaseBean<List<ProBean>>> response) {
                        // resultData may be null; the checks below then add nothing, but the
                        // refresh is still finished.
                        List<ProBean> mList = response.body().resultData;
                        // Old rows are cleared only on pull-to-refresh, even when nothing comes
                        // back, so props that are gone leave the screen; load-more appends.
                        if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                            mDataList.clear();
                        }
                        if (mList != null && mList.size() > 0) {
                            mDataList.addAll(mList);
                        }
                        // Runs on every success, including an empty page, so a load-more past the
                        // last page still stops its indicator.
                        adapter.notifyDataSetChanged();
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<ProBean>>> response) {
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
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(null);
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycleview_item_prop, parent, false);
        return new UserPropViewHolder(itemView);
    }

    class UserPropViewHolder extends BaseViewHolder {

        ImageView ivImage;
        ImageView ivStatus;
        TextView tvName;
        TextView tvValidDate;
        TextView tvDesc;

        public UserPropViewHolder(View viewItem) {
            super(viewItem);
            ivImage = viewItem.findViewById(R.id.ivImage);
            ivStatus = viewItem.findViewById(R.id.ivStatus);
            tvName = viewItem.findViewById(R.id.tvName);
            tvValidDate = viewItem.findViewById(R.id.tvValidDate);
            tvDesc = viewItem.findViewById(R.id.tvDesc);
        }

        @Override
        public void onBindViewHolder(int position) {
            final ProBean bean = mDataList.get(position);
            if (bean != null) {
                //标题
                tvName.setText(StringUtils.getText(bean.getPropName()));
                //有效日期
                tvValidDate.setText(StringUtils.getText(bean.getPropTime()));

                //图标
                if(bean.getType()==4){
                    //打赏
                    if(bean.getPropStatus()==0){
                        // Type 4 shows the reward icon while status is 0 and its used form for any
                        // other status; type 5 below does the same with the horn icons.
                        ivImage.setImageResource(R.drawable.ic_reward_big);
                        ivStatus.setVisibility(View.GONE);
                    }else{
                        ivImage.setImageResource(R.drawable.ic_reward_used);
                    }
                }else if(bean.getType()==5){
                    if(bean.getPropStatus()==0){
                        ivImage.setImageResource(R.drawable.ic_horn);
                    }else{
                        ivImage.setImageResource(R.drawable.ic_horn_used);
                    }
                }
                // Reset on every bind because holders are recycled: a row that last showed a used
                // or expired tag would otherwise keep it.
                ivStatus.setVisibility(View.GONE);
                //右上角标签
                if(bean.getPropStatus()==1){
                    // Status 1 gets the used tag, status 2 the expired tag, and any other status
                    // no tag.
                    ivStatus.setVisibility(View.VISIBLE);
                    ivStatus.setImageResource(R.drawable.ic_used);
                }else if(bean.getPropStatus()==2){
                    ivStatus.setVisibility(View.VISIBLE);
                    ivStatus.setImageResource(R.drawable.ic_expired);
                }
                //使用说明

                tvDesc.setText("使用说明");
                // A new listener on each bind captures this row's bean, so the popup explains the
                // tapped prop's type even after the holder is reused.
                tvDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(cardDescPopup==null){
                            // Built on the first tap with the current activity and kept for later
                            // taps.
                            cardDescPopup = new CardDescPopup(getActivity());
                        }
                        cardDescPopup.setType(bean.getType());
                        // The text is switched to the new type first, and the guard keeps an
                        // already open popup from being shown again.
                        if(!cardDescPopup.isShowing())cardDescPopup.showPopupWindow();
                    }
                });

            }
        }

        @Override
        public void onItemClick(View view, int position) {
            // Only in type 1 mode does a click return the item, as RESULT_OK with the bean under
            // "key_bean"; the activity then closes.
            if(type == 1){
                final ProBean bean = mDataList.get(position);
                if(bean!=null){
                    Intent data = new Intent();
                    data.putExtra("key_bean",bean);
                    getActivity().setResult(Activity.RESULT_OK,data);
                    // Finishing right after setResult delivers the bean to the activity that
                    // started this one for a result.
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Popup explaining one prop type; getPopupView assigns its two text views and setType rewrites
     * them before each show.
     */
    public class CardDescPopup extends BasePopupWindow {

        TextView tvTitle;
        TextView tvDesc;

        public CardDescPopup(Activity context) {
            super(context);
        }

        /**
         * Type 5 gets the horn text and every other type, including 4, gets the reward text; it
         * needs tvTitle and tvDesc already assigned by getPopupView.
         */
        private void setType(int type){
            if(type==5){
                tvTitle.setText("小喇叭道具说明");
                tvDesc.setText("使用小喇叭可以确保至少一百位用户能在推荐频道看到这篇文章，每篇文章只可以使用一次小喇叭。目前只有会员可以使用积分兑换。");
            }else{
                tvTitle.setText("打赏道具说明");
                tvDesc.setText("使用打赏道具可以增加100赞，每篇文章不限制打赏道具使用次数。目前只有会员可以使用积分兑换。");
            }
        }

        @Override
        public View getPopupView() {
            View mContentView = getPopupViewById(R.layout.popup_card_desc);
            tvTitle = mContentView.findViewById(R.id.tvTitle);
            // tvDesc holds the description body, bound to R.id.tvDesc.
            tvDesc = mContentView.findViewById(R.id.tvDesc);
            ImageView ivClose = mContentView.findViewById(R.id.ivClose);
            // The close icon is the dismiss path wired in this class, as getClickToDismissView
            // returns null.
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return mContentView;
        }

        @Override
        protected Animation getShowAnimation() {
            return getTranslateAnimation(500, 0, 300);
        }

        @Override
        public View getAnimaView() {
            return null;
        }

        @Override
        protected View getClickToDismissView() {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A popup that exists but is not showing is left as it is.
        if (cardDescPopup != null && cardDescPopup.isShowing()) {
            cardDescPopup.dismiss();
            cardDescPopup = null;
        }
        // Cancelling the requests tagged with this fragment keeps late responses from updating its
        // list, adapter and recycler after destruction.
        OkGo.getInstance().cancelTag(this);
    }
}
