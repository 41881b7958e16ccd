/*
 * Lets the user pick a country from one unpaged list fetched from the server. The current
 * country's name arrives in the "key_name" extra and is shown as the title, and the row with the
 * same name gets a check mark. Tapping a row returns that country's id and name with RESULT_OK and
 * closes the screen, which is how SquareCountryActivity receives the new country.
 */
package com.dorvotro.application.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.CountryItemBean;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.widgets.pull.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家选择
 */
public class SquareCountrySelectActivity extends BaseListActivity<CountryItemBean> {

    /**国家id*/
    private int countryId;

    private String countryName;

    @Override
    protected void setUpTitle() {
        // Read here rather than in setUpData; countryName is later compared by each row to mark
        // the current country.
        countryName = getIntent().getStringExtra("key_name");
        countryId = getIntent().getIntExtra("key_id", 0);
        if(StringUtils.isNullOrEmpty(countryName)) return;
        // No click listener is passed, so this title only shows the name and icon.
        setUpTitle(countryName, R.drawable.ic_pullup, null);
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        LinearLayout llHeader = findViewById(R.id.llHeader);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llHeader.getLayoutParams();
        lp.height = ViewUtils.dp2px(this, 1);
        llHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.color_dddddd));
        llHeader.setLayoutParams(lp);

        // Load-more is off because the server sends the whole country list in one response.
        recycler.enableLoadMore(false);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        // Only the first setup creates the list and starts the load.
        if(mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        // No parameters are sent and the action is ignored: every refresh fetches the full list
        // again.
        GetRequest<BaseBean<List<CountryItemBean>>> request = OkGo.<BaseBean<List<CountryItemBean>>>get(Api.URL_SQUARE_COUNTRY_SELECT).tag(this);
        request.execute(new JsonCallback<BaseBean<List<CountryItemBean>>>(this) {

            @Override
            public void onSuccess(Response<BaseBean<List<CountryItemBean>>> response) {
                List<CountryItemBean> list = response.body().resultData;
                // A null or empty response keeps the rows already shown; a non-empty one replaces
                // them all.
                if(list != null && list.size() > 0) {
                    if(mDataList.size() >= 0) {
                        mDataList.clear();
                    }
                    mDataList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                recycler.onRefreshCompleted();
            }

            @Override
            public void onError(Response<BaseBean<List<CountryItemBean>>> response) {
                super.onError(response);
                recycler.onRefreshCompleted();
            }
        });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_square_countryselect, parent, false);
        return new CountryViewHoldeer(itemView);
    }

    /**国家列表项*/
    class CountryViewHoldeer extends BaseViewHolder {

        private TextView tvCountry;

        public CountryViewHoldeer(View itemView) {
            super(itemView);
            tvCountry = itemView.findViewById(R.id.tvCountry);
        }

        @Override
        public void onBindViewHolder(int position) {
            CountryItemBean bean = mDataList.get(position);
            if(bean == null) return;
            tvCountry.setText(bean.getCountryName());
            // The match is by name, not id, so the check mark follows the name passed in the
            // intent.
            if(bean.getCountryName().equals(countryName)) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_checked);
                // setCompoundDrawables draws with the drawable's own bounds, so they must be set
                // first or the icon has no size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvCountry.setCompoundDrawables(null, null, drawable, null);
            } else {
                // Cleared for other rows because a recycled holder may still carry the check mark.
                tvCountry.setCompoundDrawables(null, null, null, null);
            }
        }

        @Override
        public void onItemClick(View v, int position) {
            CountryItemBean bean = mDataList.get(position);
            if(bean == null) return;
            Intent intent = new Intent();
            // These keys are the ones SquareCountryActivity reads in onActivityResult.
            intent.putExtra("key_id", bean.getCountryId());
            intent.putExtra("key_name", bean.getCountryName());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the list request if it is still running when the screen closes.
        OkGo.getInstance().cancelTag(this);
    }
}
